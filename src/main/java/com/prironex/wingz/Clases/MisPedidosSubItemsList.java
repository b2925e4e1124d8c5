/*
 * Feeds a ListView with the sub-items of one order detail from jsonDetallePedido. Each row shows
 * the quantity, the name, the getSabo text and a price passed through Utilidades.convertirDinero.
 * The adapter holds the caller's list, so that list's size sets the row count.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonDetallePedido;

import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class MisPedidosSubItemsList extends BaseAdapter
{
    private ArrayList<jsonDetallePedido.subI> subI;
    private Context context;
    private LayoutInflater inflater;

    public MisPedidosSubItemsList(Context context, ArrayList<jsonDetallePedido.subI> subI)
    {
        this.context = context;
        this.subI = subI;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return subI.size();
    }

    @Override
    public Object getItem(int position)
    {
        // No row object is exposed; getItem is null for every position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        // A new row is inflated per call and convertView goes unused; passing the parent with
        // attachToRoot false gives the row its layout params without attaching it here.
        final View itemView = inflater.inflate(R.layout.list_mis_pedidos_sub_items, viewGroup, false);

        ((TextView) itemView.findViewById(R.id.txtCantidadSubItems)).setText(String.valueOf(subI.get(position).getCant()));
        ((TextView) itemView.findViewById(R.id.txtNombreSubItems)).setText(subI.get(position).getNomb());
        ((TextView) itemView.findViewById(R.id.txtSaborSubItems)).setText(subI.get(position).getSabo());
        ((TextView) itemView.findViewById(R.id.txtPrecio)).setText(Utilidades.convertirDinero(subI.get(position).getPrec()));

        return itemView;
    }

}
