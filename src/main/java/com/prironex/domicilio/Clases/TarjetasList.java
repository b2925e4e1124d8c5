/*
 * Turns a list of gateway card records into rows that show a brand logo, a masked number and the
 * holder name, and wires each row to one of two flows fixed at construction. With selection on,
 * the row itself is clickable: seleccionarTarjeta opens an installment picker, and the choice
 * becomes the hosting activity's result before that activity finishes. With selection off, the
 * delete button opens a confirmation dialog, and only a confirmed answer reaches the listener. The
 * adapter never removes a card from its own list; what follows a deletion is up to the listener.
 */
package com.prironex.domicilio.Clases;

import ClasesJson.jsonRedebanGetCards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.R;

import java.util.List;

/**
 * List adapter for the user's saved cards. In selection mode a tap asks for the number of
 * installments and returns Token, NumeroTarjeta and NumeroCuotas to the calling activity, which
 * then finishes. Otherwise each row offers to delete its card through OnEliminarTarjetaClickListener.
 */
public class TarjetasList extends BaseAdapter {

	/**
	 * Receives the card whose deletion the user confirmed. It is called only from the confirm
	 * button of the dialog built in getView, never when the user answers no.
	 */
	public interface OnEliminarTarjetaClickListener {
		void onItemClick(jsonRedebanGetCards.Cards item);
	}

	/*Coleccion de tarjetas*/
	private List<jsonRedebanGetCards.Cards> tarjetas;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Set once in the constructor and read by every getView call. The if unboxes it, so passing
	 * null throws when the first row is built.
	 */
	private Boolean seleccionaTarjeta;
	
	/**
	 * Used only when seleccionaTarjeta is false; in selection mode it is never called.
	 */
	private OnEliminarTarjetaClickListener eliminarListener;
	
	/**
	 * The context hosts both dialogs and is cast to Activity when a card is picked, so it has to
	 * be the activity that shows the list.
	 */
	public TarjetasList(Context context, Boolean seleccionaTarjeta, List<jsonRedebanGetCards.Cards> tarjetas, OnEliminarTarjetaClickListener eliminarListener) {
		this.context = context;
		this.seleccionaTarjeta = seleccionaTarjeta;
        this.tarjetas = tarjetas;
        this.eliminarListener = eliminarListener;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return tarjetas.size();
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
		
		View view = inflater.inflate(R.layout.list_tarjetas, parent, false);
		
		// Final so that the click listeners created below keep this row's card; each row gets
		// listeners bound to its own card.
		final jsonRedebanGetCards.Cards tarjeta = tarjetas.get(position);
		
		// The type is the gateway's brand code; any other code shows unknown_cc.
		ImageView imagenTarjeta = (ImageView) view.findViewById(R.id.ImagenTarjeta);
		// The literal is on the left of equals, so a card with a null type falls through to
		// unknown_cc instead of throwing.
		if ("vi".equals(tarjeta.getType())) {
			imagenTarjeta.setImageResource(R.drawable.visa);
		} else if ("mc".equals(tarjeta.getType())) {
			imagenTarjeta.setImageResource(R.drawable.master_card);
		} else if ("di".equals(tarjeta.getType())) {
			imagenTarjeta.setImageResource(R.drawable.diners_club);
		} else if ("ax".equals(tarjeta.getType())) {
			imagenTarjeta.setImageResource(R.drawable.amex);
		} else {
			imagenTarjeta.setImageResource(R.drawable.unknown_cc);
		}
		
		// The gateway sends only the last four digits.
		TextView txtNumeroTarjeta = (TextView) view.findViewById(R.id.txtNumeroTarjeta);
		txtNumeroTarjeta.setText("**** " + tarjeta.getNumber());
		
		TextView txtNombreTitular = (TextView) view.findViewById(R.id.txtNombreTitular);
		txtNombreTitular.setText(tarjeta.getHolder_name());
		
		ImageButton butBorrar = (ImageButton) view.findViewById(R.id.butBorrar);
		
		// In selection mode a tap on the row means pick, so the delete button is hidden and gets
		// no listener.
		if (seleccionaTarjeta) {
			butBorrar.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seleccionarTarjeta(tarjeta);
				}
			});
		} else {
			butBorrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
					pDialog.setTitleText("Eliminar tarjeta");
					pDialog.setContentText("¿Esta seguro de eliminar la tarjeta terminada en " + tarjeta.getNumber() + "?");
					pDialog.setCancelText("No");
					pDialog.setConfirmText("Si");
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// The dialog is dismissed before the listener runs, so anything the
							// listener shows next is not hidden behind it.
							sDialog.dismissWithAnimation();
							eliminarListener.onItemClick(tarjeta);
						}
					});
					pDialog.show();
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Asks for the number of installments (1 to 36) and returns the card with it to the caller.
	 */
	private void seleccionarTarjeta(final jsonRedebanGetCards.Cards tarjeta) {
		// Builds the labels "1" to "36": index i holds i + 1, so the dialog's which value 0 maps
		// to one installment and 35 maps to thirty-six.
		final int limiteCuotas = 36;
		final String[] cantidades = new String[limiteCuotas];
		for (int i = 0; i < limiteCuotas; i++) {
			cantidades[i] = String.valueOf(i + 1);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Número de cuotas");
		builder.setItems(cantidades, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// NumeroCuotas is sent as the chosen label String, not as an int, so the receiver
				// reads it with getStringExtra. Finishing the activity after setResult hands this
				// intent back to the activity that started it for a result.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Token", tarjeta.getToken());
				returnIntent.putExtra("NumeroTarjeta", tarjeta.getNumber());
				returnIntent.putExtra("NumeroCuotas", cantidades[which]);
				((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
			}
		});
		// Dismissing the picker without a choice leaves the activity open and sets no result.
		builder.show();
	}
}
