/*
 * Builds one row per current order from JsonPedidosActuales, showing its number, date, restaurant,
 * city, phone and address, with the surcharge and total formatted as money by
 * Utilidades.convertirDinero. Each row also holds its own ListView that draws the order's events
 * as a timeline. getView turns every event into a TimelineRow and hands the rows to a
 * TimelineViewAdapter. It then calls Utilidades.setListViewHeightBasedOnChildren on that inner
 * list.
 */
package com.prironex.wingz.Clases;

import ClasesJson.JsonPedidosActuales;

import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TimeLineView.TimelineRow;
import com.TimeLineView.TimelineViewAdapter;
import com.prironex.wingz.R;

import java.util.ArrayList;

public class PedidosActualesList extends BaseAdapter
{
    private Context context;
    private ArrayList<JsonPedidosActuales.PedidosActualesInfo> pedidos;
    private LayoutInflater inflater;

    public PedidosActualesList(Context context, ArrayList<JsonPedidosActuales.PedidosActualesInfo> pedidos)
    {
        this.context = context;
        this.pedidos = pedidos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return pedidos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        // Every call inflates a fresh row, so each order's inner timeline list and its adapter are
        // also rebuilt on each call.
        View itemView = inflater.inflate(R.layout.list_pedidos_actuales, viewGroup, false);

        ((TextView) itemView.findViewById(R.id.txtNumePedido)).setText(String.valueOf(pedidos.get(position).getNumero()));
        ((TextView) itemView.findViewById(R.id.txtFecha)).setText(pedidos.get(position).getFecha());
        ((TextView) itemView.findViewById(R.id.txtRestaurante)).setText(pedidos.get(position).getRestaurante());
        ((TextView) itemView.findViewById(R.id.txtCiudad)).setText(pedidos.get(position).getCiudad());
        ((TextView) itemView.findViewById(R.id.txtTelefono)).setText(pedidos.get(position).getTelefono());
        ((TextView) itemView.findViewById(R.id.txtDireccion)).setText(pedidos.get(position).getDireccion());
        ((TextView) itemView.findViewById(R.id.txtDomicilio)).setText(Utilidades.convertirDinero(pedidos.get(position).getRecargo()));
        ((TextView) itemView.findViewById(R.id.txtTotal)).setText(Utilidades.convertirDinero(pedidos.get(position).getTotal()));

        ListView listViewEventos = (ListView) itemView.findViewById(R.id.listViewEventos);
        ArrayList<TimelineRow> timelineRows = new ArrayList<>();

        // An order with no events gives an empty row list and so an empty timeline.
        for (int i=0; i<pedidos.get(position).getEventos().size(); i++)
        {
            // Each event becomes a row keyed by its index, carrying the event's time and name;
            // every row gets a light grey line of size 3 below it.
            TimelineRow timelineRow = new TimelineRow(i, null, pedidos.get(position).getEventos().get(i).getTiempo(), pedidos.get(position).getEventos().get(i).getNombre());
            timelineRow.setBellowLineColor(Color.LTGRAY);
            timelineRow.setBellowLineSize(3);

            // The last event is the current state of the order
            if (i == pedidos.get(position).getEventos().size()-1)
            {
                // With three events, rows 0 and 1 get grey markers of size 10 and row 2 gets a
                // green one of size 15.
                timelineRow.setBackgroundColor(Color.argb(255, 27, 198, 33));
                timelineRow.setBackgroundSize(15);
            }
            else
            {
                timelineRow.setBackgroundColor(Color.argb(255, 120,120,120));
                timelineRow.setBackgroundSize(10);
            }

            timelineRows.add(timelineRow);
        }

        TimelineViewAdapter timelineViewAdapter = new TimelineViewAdapter(context, 0, timelineRows, false);
        listViewEventos.setAdapter(timelineViewAdapter);

        // Runs after setAdapter, so the helper is given a list whose adapter already holds all of
        // this order's events.
        Utilidades.setListViewHeightBasedOnChildren(listViewEventos);

        return itemView;
    }
}
