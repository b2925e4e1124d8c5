package com.prironex.restaurantes.Clases;

import ClasesJson.jsonPuntosVentas2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

/**
 * List adapter for the sales points of a city: name, address and opening hours of each one.
 */
public class Ciudad2List extends BaseAdapter {

	/*Coleccion de puntos de venta*/
	private ArrayList<jsonPuntosVentas2.PuntosDeVentas2Info> puntosVenta;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	public Ciudad2List(Context context,ArrayList<jsonPuntosVentas2.PuntosDeVentas2Info> puntos) {
		this.context = context;
        this.puntosVenta = puntos;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return puntosVenta.size();
	}

	/**
	 * Callers index the list passed in by position.
	 */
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
		
		View view = inflater.inflate(R.layout.list_puntos_venta, parent, false);
		
		TextView txtNombrePunto = (TextView) view.findViewById(R.id.txtNombrePunto);
		txtNombrePunto.setText(puntosVenta.get(position).getNombre());

		TextView txtDireccionPunto = (TextView) view.findViewById(R.id.txtDireccionPunto);
		txtDireccionPunto.setText(puntosVenta.get(position).getDireccion());

		// Same hours text as the point's detail dialog: "{abre} hasta {cierra}", lower-cased.
		TextView txtHorarioPunto = (TextView) view.findViewById(R.id.txtHorarioPunto);
		txtHorarioPunto.setText(puntosVenta.get(position).getAbreAlas().toLowerCase() + " hasta " + puntosVenta.get(position).getCierraAlas().toLowerCase());
		
		return view;
	}
}
