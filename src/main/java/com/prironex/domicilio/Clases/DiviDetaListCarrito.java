/*
 * Adapts the sub-lines of one cart line to nested rows, showing each sub-line's name, a quantity
 * only when it is above one, and a flavour label that disappears when blank. DiviListCarrito
 * creates one instance per cart row and sets it on that row's inner ListView.
 */
package com.prironex.domicilio.Clases;

import ClasesUtilidades.ItemsCarrito;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class DiviDetaListCarrito extends BaseAdapter {

	/* Almacena la referencia del contexto */
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * The sub-lines of one cart line, read by position in getView.
	 */
	private ArrayList<ItemsCarrito.SubItemsCarrito> subItemsCarrito;
	
	public DiviDetaListCarrito(Context context, ArrayList<ItemsCarrito.SubItemsCarrito> subItemsCarrito) {
		this.context = context;
		this.subItemsCarrito = subItemsCarrito;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return subItemsCarrito.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the visibility changes below never leak to
		// another position.
		View view = inflater.inflate(R.layout.list_divi_deta_carrito, parent, false);
		/*obtengo el nombre del producto*/
		TextView txtNombreProducto = (TextView) view.findViewById(R.id.txtNombreDiviDetaCarrito);
		txtNombreProducto.setText(subItemsCarrito.get(position).Nombre);
		/*obtengo la cantidad del producto y se agrega al textview!*/
		TextView txtDiviCantidade = (TextView) view.findViewById(R.id.txtCantidadDiviDetaCarrito);
		// Quantities of 1 or less leave the field blank, e.g. 3 shows "3" while 1 shows nothing.
		if(subItemsCarrito.get(position).DiviDetaCant > 1){
			txtDiviCantidade.setText(String.valueOf(subItemsCarrito.get(position).DiviDetaCant));
		}else{
			txtDiviCantidade.setText("");
		}
		/*obtengo el nombre del sabor*/
		TextView txtSaborProducto = (TextView) view.findViewById(R.id.txtSaborDiviDetaCarrito);

		// isEmpty is called directly, so NombreSabor must be non-null; a blank flavour is set to
		// GONE so the label takes no space in the row.
		if(!subItemsCarrito.get(position).NombreSabor.isEmpty()){
			txtSaborProducto.setText(subItemsCarrito.get(position).NombreSabor);
			txtSaborProducto.setVisibility(View.VISIBLE);
		}else{
			txtSaborProducto.setText("");
			txtSaborProducto.setVisibility(View.GONE);
		}		
		return view;
	}
}
