/*
 * Adapts a list of M city entries to list rows, using the same row layout and name field as
 * CiudadesList and CiudadesPList, so the three lists look alike.
 */
package com.prironex.domicilio.Clases;

import ClasesJson.jsonCiudadesM;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class CiudadesMList extends BaseAdapter {

	/*Coleccion de ciudades*/
	private ArrayList<jsonCiudadesM.CiudadesMInfo> ciudadesM;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Stores the caller's list by reference; getCount and getView read it directly on each call.
	 */
	public CiudadesMList(Context context,ArrayList<jsonCiudadesM.CiudadesMInfo> ciudad) {
		this.context = context;
        this.ciudadesM = ciudad;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The row count follows the list size, so an empty list shows no rows.
		return ciudadesM.size();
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
		
		// Each call inflates a new row instead of reusing convertView, so no text from another
		// position can remain.
		View view = inflater.inflate(R.layout.list_ciudades, parent, false);
		
		/*obtengo el campo nombre Ciudad*/
		TextView textElement= (TextView) view.findViewById(R.id.txtNombreCiudad);
		
		/*obtengo el nombre de la ciudad y lo appendeo al textElement*/
		textElement.setText(ciudadesM.get(position).getNombre());
		
		return view;
	}
}
