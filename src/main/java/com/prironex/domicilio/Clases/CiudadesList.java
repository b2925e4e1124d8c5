/*
 * Adapts a list of city entries to plain list rows, each showing only the entry's name.
 */
package com.prironex.domicilio.Clases;

import ClasesJson.jsonCiudades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class CiudadesList extends BaseAdapter {

	/*Coleccion de ciudades*/
	private ArrayList<jsonCiudades.CiudadesInfo> ciudades;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Stores the caller's list by reference, so rows reflect what that list holds when they are
	 * requested.
	 */
	public CiudadesList(Context context,ArrayList<jsonCiudades.CiudadesInfo> ciudad) {
		this.context = context;
        this.ciudades = ciudad;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The row count is the list size; an empty list shows no rows.
		return ciudades.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, so nothing from a previous position remains in it.
		View view = inflater.inflate(R.layout.list_ciudades, parent, false);
		
		/*obtengo el campo nombre Ciudad*/
		TextView textElement= (TextView) view.findViewById(R.id.txtNombreCiudad);
		
		/*obtengo el nombre de la ciudad y lo appendeo al textElement*/
		textElement.setText(ciudades.get(position).getNombre());
		
		return view;
	}
}
