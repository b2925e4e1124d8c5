/*
 * Feeds a ListView with one row per past order from jsonMisPedidos. Each row shows the order
 * number, date, city name and a total passed through Utilidades.convertirDinero. The adapter keeps
 * the caller's list itself, so getCount follows that list's size.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonMisPedidos;

import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class MisPedidosList extends BaseAdapter
{
    private ArrayList<jsonMisPedidos.ordenesInfo> misPedidos;
    private Context context;
    private LayoutInflater inflater;

    public MisPedidosList(Context context, ArrayList<jsonMisPedidos.ordenesInfo> misPedidos)
    {
        this.context = context;
        this.misPedidos = misPedidos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return misPedidos.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No row object is exposed; every position yields null.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row shares id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        // Inflates a new row on every call instead of reusing convertView; attachToRoot false lets
        // the ListView add the row itself.
        final View itemView = inflater.inflate(R.layout.list_mis_pedidos, viewGroup, false);

        ((TextView) itemView.findViewById(R.id.txtNumeroPedido)).setText(String.valueOf(misPedidos.get(position).getNume()));
        ((TextView) itemView.findViewById(R.id.txtFechaPedido)).setText(misPedidos.get(position).getFech());
        ((TextView) itemView.findViewById(R.id.txtCiudadPedido)).setText(misPedidos.get(position).getCiudNomb());
        ((TextView) itemView.findViewById(R.id.txtPrecioPedido)).setText(Utilidades.convertirDinero(misPedidos.get(position).getTota()));

        return itemView;
    }

}
