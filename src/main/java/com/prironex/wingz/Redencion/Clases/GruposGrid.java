package com.prironex.wingz.Redencion.Clases;

import ClasesJson.jsonRedenciones;

import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.List;

/**
 * Grid of the groups of a redemption. Each cell shows the group's description and the value paid
 * with it; the cell position is the group's index in the list.
 */
public class GruposGrid extends BaseAdapter {

	/*Coleccion de grupos de la redencion*/
	private List<jsonRedenciones.Grupos> grupos;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	public GruposGrid(Context context,List<jsonRedenciones.Grupos> grupos) {
		this.context = context;
        this.grupos = grupos;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return grupos.size();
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
		
		View view = inflater.inflate(R.layout.grid_grupos, parent, false);
		
		TextView txtNombreGrupo = (TextView) view.findViewById(R.id.txtNombreGrupo);
		txtNombreGrupo.setText(grupos.get(position).getDescripcion());

		TextView txtValorGrupo = (TextView) view.findViewById(R.id.txtValorGrupo);
		txtValorGrupo.setText(Utilidades.convertirDinero(grupos.get(position).getValoPago()));
		
		return view;
	}
}
