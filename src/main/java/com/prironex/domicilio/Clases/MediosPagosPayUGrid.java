package com.prironex.domicilio.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prironex.wingz.R;

import java.util.ArrayList;

/**
 * Grid of the card brands that PayU accepts. Each entry is a payment method description from
 * PayU, and it chooses the logo, as the clave does in MediosPagosGrid.
 */
public class MediosPagosPayUGrid extends BaseAdapter {

	/*Descripciones de los medios de pago de PayU, sin repetir*/
	private ArrayList<String> mediosPagos;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	
	public MediosPagosPayUGrid(Context context,ArrayList<String> mediosPagos) {
		this.context = context;
        this.mediosPagos = mediosPagos;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mediosPagos.size();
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
		
		View view = inflater.inflate(R.layout.grid_medios_pagos, parent, false);
		
		// Matching ignores case, like IngresarTarjetaActivity's brand check. Any other
		// description shows unknown_cc.
		ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
		String descripcion = mediosPagos.get(position).toUpperCase();
		if(descripcion.equals("VISA")){
			imagenTarjeta.setImageResource(R.drawable.visa);
		}else if(descripcion.equals("MASTERCARD")){
			imagenTarjeta.setImageResource(R.drawable.master_card);
		}else if (descripcion.equals("DINERS")){
			imagenTarjeta.setImageResource(R.drawable.diners_club);
		}else if (descripcion.equals("AMEX")){
			imagenTarjeta.setImageResource(R.drawable.amex);
		}else{
			imagenTarjeta.setImageResource(R.drawable.unknown_cc);
		}

		return view;
	}
}
