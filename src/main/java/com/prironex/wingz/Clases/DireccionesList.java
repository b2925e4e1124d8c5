/*
 * Adapter that groups addresses by city. Each row shows a city name and fills a nested ListView
 * with a DireccionesItemList for that city's addresses. The city name and the seleccionar flag are
 * passed down, so edit, delete and selection all happen in the nested adapter.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonDirecciones;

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

/*Esta lista es para mostrar las direcciones*/
public class DireccionesList extends BaseAdapter {

    private Context context;
    private ArrayList<jsonDirecciones.ciudDire> direcciones;
    private LayoutInflater inflater;
    /**
     * Not used here; only forwarded to each nested DireccionesItemList.
     */
    private boolean seleccionar;

    public DireccionesList(Context c, ArrayList<jsonDirecciones.ciudDire> direcci, boolean selec) {
        context = c;
        direcciones = direcci;
        seleccionar = selec;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return direcciones.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // Inflated fresh on each call, so every row gets its own nested list.
        view = inflater.inflate(R.layout.list_grupo_direcciones, parent, false);



        TextView txtCiudad = (TextView) view.findViewById(R.id.txtCiudad);
        txtCiudad.setText(direcciones.get(position).getNombre());


        ListView listViewDirecciones = (ListView) view.findViewById(R.id.listViewDirecciones);
        // A new inner adapter is built each time the row is drawn. It shares this city's address
        // list and name.
        DireccionesItemList direccionesItemList = new DireccionesItemList(context, direcciones.get(position).getDire(), direcciones.get(position).getNombre(), seleccionar);
        listViewDirecciones.setAdapter(direccionesItemList);
        // Runs after setAdapter, so the helper sees this city's rows when it sets the nested
        // list's height.
        Utilidades.setListViewHeightBasedOnChildren(listViewDirecciones);


        return view;
    }

}
