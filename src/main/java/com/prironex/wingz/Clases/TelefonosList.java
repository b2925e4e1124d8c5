/*
 * Groups phones by city: each row shows a city name and holds its own ListView, fed by a
 * TelefonosItemList built from that city's phones, with the seleccionar flag passed through
 * unchanged.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonTelefonos;

import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class TelefonosList extends BaseAdapter
{
    private ArrayList<jsonTelefonos.ciudTele> telefonos;
    private Context context;
    private LayoutInflater inflater;
    private boolean seleccionar;

    public TelefonosList(Context context, ArrayList<jsonTelefonos.ciudTele> telefonos, boolean seleccionar)
    {
        this.context = context;
        this.telefonos = telefonos;
        this.seleccionar = seleccionar;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return telefonos.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        // Every call inflates a new group row, so the inner list and its adapter are recreated
        // whenever the row is redrawn.
        final View itemView = inflater.inflate(R.layout.list_grupo_telefonos, viewGroup, false);

        ((TextView) itemView.findViewById(R.id.txtCiudad)).setText(telefonos.get(position).getNombre());

        ListView listViewTelefonos = (ListView) itemView.findViewById(R.id.listViewTelefonos);
        // The city name goes along so the edit screen is told which city the phone belongs to; the
        // inner adapter finds this ListView by the same listViewTelefonos id.
        listViewTelefonos.setAdapter(new TelefonosItemList(context, telefonos.get(position).getTele(), telefonos.get(position).getNombre(), seleccionar));
        Utilidades.setListViewHeightBasedOnChildren(listViewTelefonos);

        return itemView;
    }

}
