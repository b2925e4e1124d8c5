/*
 * Adapts a list of payment method entries to grid cells that each show a card brand logo chosen
 * from the entry's key. The key is compared case-insensitively against four known brands, and any
 * other key falls back to a generic card image, so every entry yields a cell with some logo.
 */
package com.prironex.domicilio.Clases;

import ClasesJson.JsonCalcImpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prironex.wingz.R;

import java.util.List;

public class MediosPagosGrid extends BaseAdapter {

	/*Coleccion de medios de pago, la clave indica la imagen de la tarjeta*/
	private List<JsonCalcImpu.ValoresItems> valoresItems;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	
	/**
	 * Holds the caller's list by reference; one cell is produced per element.
	 */
	public MediosPagosGrid(Context context,List<JsonCalcImpu.ValoresItems> valoresItems) {
		this.context = context;
        this.valoresItems = valoresItems;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return valoresItems.size();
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
		
		// Inflated fresh per call; every branch below sets its drawable on the same ImagenTarjeta
		// view.
		View view = inflater.inflate(R.layout.grid_medios_pagos, parent, false);
		
		// The key is upper-cased before each comparison, so "visa" or "Visa" both match VISA; a
		// null key throws before any branch is chosen.
		if(valoresItems.get(position).getClave().toUpperCase().equals("VISA")){
			ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
			imagenTarjeta.setImageResource(R.drawable.visa);
		}else if(valoresItems.get(position).getClave().toUpperCase().equals("MASTERCARD")){
			ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
			imagenTarjeta.setImageResource(R.drawable.master_card);
		}else if (valoresItems.get(position).getClave().toUpperCase().equals("DINERS")){
			ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
			imagenTarjeta.setImageResource(R.drawable.diners_club);
		}else if (valoresItems.get(position).getClave().toUpperCase().equals("AMEX")){
			ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
			imagenTarjeta.setImageResource(R.drawable.amex);
		}else{
			// Any key outside the four brands gets the generic card image.
			ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
			imagenTarjeta.setImageResource(R.drawable.unknown_cc);
		}

		return view;
	}
}
