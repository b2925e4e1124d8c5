package com.prironex.domicilio.Clases;

import ClasesUtilidades.BadgeView;
import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.prironex.domicilio.CarritoActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Adapter for cart lines. When carrito is true it also recalculates the order totals, writes them
 * into the hosting screen and allows product lines to be deleted. Otherwise the rows are display
 * only.
 */
public class DiviListCarrito extends BaseAdapter implements MiApp.CalcularTotalesTaskWithDelegate.CalcularTotalesDelegate {

	private static class ViewHolder {
        ImageView imageView;
    }
	
	private ViewGroup parent;
	/**
	 * This is set after a deletion so that the next totals callback refreshes the list once the
	 * new values are in.
	 */
	private boolean vBorroItem = false;
	private boolean carrito;
	
	/*Coleccion de Items carrito*/
	private ArrayList<ItemsCarrito> itemsCarrito;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	private ImageButton butCarrito;
	
	private BadgeView badgeView;
	
	public DiviListCarrito(Context context, ArrayList<ItemsCarrito> itemCarrito, boolean carritoVerdadero) {
		this.context = context;
		this.itemsCarrito = itemCarrito;
		this.carrito = carritoVerdadero;
        inflater = LayoutInflater.from(context);
		
		// A true flag requires context to be a CarritoActivity, otherwise the cast throws
		// ClassCastException. badgeView is created only here. Totals are requested only when
		// carrito is true, so the callback never runs without it.
		if(carritoVerdadero){
			butCarrito = (ImageButton)((CarritoActivity)context).findViewById(R.id.butCarrito);
			badgeView = new BadgeView(context, butCarrito);
		}
	}
	
	@Override
	public int getCount() {
		return itemsCarrito.size();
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
	public View getView(final int positionDivi, View convertView, final ViewGroup vg) {
		
			// A new row is inflated on each call, so the rowView captured by the delete listener
			// always refers to this row.
			convertView = inflater.inflate(R.layout.list_divi_carrito, vg, false);
			final View rowView = convertView;
		if(carrito){
			// Every row that is bound starts another totals calculation. Each callback overwrites
			// the same summary fields.
			calcularTotales(vg);
		}
		
		/*obtengo el nombre del producto*/
		if(itemsCarrito.size() > 0){
			TextView txtNombreProducto = (TextView) convertView.findViewById(R.id.txtNombreDiviCarritoProducto);
			txtNombreProducto.setText(itemsCarrito.get(positionDivi).Nombre);
		}
		/*obtengo la cantidad del producto y se agrega al textview!*/
		TextView txtDiviCantidade = (TextView) convertView.findViewById(R.id.txtDiviCantidadCarrito);
		//Solo poner cantidad mayor a 1
		if(itemsCarrito.size() > 0 && itemsCarrito.get(positionDivi).DiviCant > 1){
			txtDiviCantidade.setText(String.valueOf(itemsCarrito.get(positionDivi).DiviCant));
		}else{
			txtDiviCantidade.setText("");
		}
		
		if(itemsCarrito.size() > 0){
			
			TextView txtTotalProducto = (TextView) convertView.findViewById(R.id.txtTotalDiviCarrito);
			
			TextView txtSaborProducto = (TextView) convertView.findViewById(R.id.txtSaborDiviCarrito);
			txtSaborProducto.setText(itemsCarrito.get(positionDivi).NombreSabor);
			
			//Muestro el total del servicio
			if(itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.productoRedencion || itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.producto){
				// Products and redemption products show PrecioTotal. Bono, convenio, cupon and
				// regalo show Valor as money. Descuento shows Valor as a percent or a plain
				// number. Any other type leaves the field as inflated.
				txtTotalProducto.setText(Utilidades.convertirDinero(itemsCarrito.get(positionDivi).PrecioTotal));
			}else if(itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.bono || itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.convenio || itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.cupon || itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.regalo){
				//Muestro el valor como dinero.
				txtTotalProducto.setText(Utilidades.convertirDinero(itemsCarrito.get(positionDivi).Valor));
			}else if(itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.descuento){
				// Descuento items need a non-null redencion. A "POR" discount stores a fraction,
				// so Valor 0.25 displays "25.0 %".
				if(itemsCarrito.get(positionDivi).redencion.getTipoDesc().equals("POR")){
					txtTotalProducto.setText(String.valueOf(itemsCarrito.get(positionDivi).Valor * 100.0) + " %");
				}else{
					txtTotalProducto.setText(String.valueOf(itemsCarrito.get(positionDivi).Valor));
				}
			}
		}
		
		/*Tomo la imagen del producto para asignarsela a la celda!*/
		if(itemsCarrito.size() > 0 && itemsCarrito.get(positionDivi).ImagenProducto != null){
			
			// A drawable already attached to the item takes precedence over loading from a URL.
			ImageView imageViewCarrito = (ImageView) convertView.findViewById(R.id.imageViewCarrito);
			imageViewCarrito.setImageDrawable(itemsCarrito.get(positionDivi).ImagenProducto);
		}else if (itemsCarrito.size() > 0 && itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.productoRedencion){
			
			// Redemption products without a drawable load from dominioURL + "/product/" +
			// urlImagen. The null placeholders and alpha 0 keep the view blank until the image
			// arrives or fails.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(null)
					.showImageForEmptyUri(null)
					.showImageOnFail(null)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			final ImageView imageViewCarrito = (ImageView) convertView.findViewById(R.id.imageViewCarrito);
			ImageLoader.getInstance().displayImage(Constantes.dominioURL+"/product/" + itemsCarrito.get(positionDivi).urlImagen, imageViewCarrito, options, new SimpleImageLoadingListener() {
	            @Override
	            public void onLoadingStarted(String imageUri, View view) {
	            	imageViewCarrito.setAlpha(0f);
	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            	imageViewCarrito.setAlpha(0f);
	            }

	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
	            	imageViewCarrito.setAlpha(1f);
	            }
	        }, null);
		}
		
		/*Creo el custom list para repintar todo!*/
		ListView subItemsFavoritos = (ListView) convertView.findViewById(R.id.listViewDiviDetaCarritoProductos);
		
		// The nested list gets an adapter only when SubItem is non-null.
		if(itemsCarrito.size() > 0 && itemsCarrito.get(positionDivi).SubItem != null)
			subItemsFavoritos.setAdapter(new DiviDetaListCarrito(context,itemsCarrito.get(positionDivi).SubItem));
		
		ImageButton butBorrarCarrito = (ImageButton) convertView.findViewById(R.id.butBorrarCarrito);
		if(carrito){
			// Only plain product lines can be deleted. Every other item type, and every line in
			// read-only mode, has its button hidden.
			if(itemsCarrito.size() > 0 &&  itemsCarrito.get(positionDivi).tipoItem == Utilidades.TipoItemCarrito.producto){
				final ItemsCarrito itemFila = itemsCarrito.get(positionDivi);
				Utilidades.imageButtonColorAzul(butBorrarCarrito).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {			
						/*Borra el item del carrito con animacion*/
						deleteCell(rowView,itemFila,vg);
					}	
				});
			}else{
				butBorrarCarrito.setVisibility(View.GONE);
			}
		}else{
			butBorrarCarrito.setVisibility(View.GONE);
		}
		// This runs after the adapter is set so that the height helper sees this row's sub-items.
		Utilidades.setListViewHeightBasedOnChildren2(subItemsFavoritos);
		return convertView;
	}
	
	/*Calculo los totales de los items del carrito*/
	private void calcularTotales(ViewGroup parent){
		/*desabilito el boton de confirmar pedido*/
		Button butConfirmarPedido = (Button)parent.getRootView().findViewById(R.id.butConfirmarPedido);
		// Confirm stays disabled until onTaskCalcularTotales re-enables it, so the order cannot be
		// confirmed while totals are pending. The null check covers screens without the button.
		if(butConfirmarPedido != null){
			butConfirmarPedido.setEnabled(false);
		}
		
		/*Obtengo el Padre! para poder actualizar todos los valores finales, incluyendo el total!!*/
		this.parent = parent;
		MiApp.ValoresCalcularTotales datosCalculo = new MiApp.ValoresCalcularTotales();
		// Totals are computed over MiApp.ItemsCarrito and the current sale type from the
		// application object.
		datosCalculo.itemsCarrito = ((MiApp) context.getApplicationContext()).ItemsCarrito;
		datosCalculo.tipoVenta = ((MiApp) context.getApplicationContext()).tipoVenta;
		
		/*Segun el tipo de venta tomo los recargos de la zona o del punto de venta.*/
		if(((MiApp) FacebookSdk.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio && ((MiApp) FacebookSdk.getApplicationContext()).ZonaSeleccionada != null){
			// Domicilio uses the selected zone's surcharges. Llevar and Mesa use the selected
			// point of sale, which must be non-null. Any other sale type, or Domicilio with no
			// zone selected, leaves the Reca fields at their defaults.
			datosCalculo.RecaMaxi = ((MiApp) FacebookSdk.getApplicationContext()).ZonaSeleccionada.getRecaMaxi();
			datosCalculo.RecaMini = ((MiApp) FacebookSdk.getApplicationContext()).ZonaSeleccionada.getRecaMini();
			datosCalculo.RecaPorc = ((MiApp) FacebookSdk.getApplicationContext()).ZonaSeleccionada.getRecaPorc();
		}else if(((MiApp) FacebookSdk.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) FacebookSdk.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa){
			datosCalculo.RecaMaxi = ((MiApp) FacebookSdk.getApplicationContext()).puntosDeVentaSeleccionado.getRecaMaxi();
			datosCalculo.RecaMini = ((MiApp) FacebookSdk.getApplicationContext()).puntosDeVentaSeleccionado.getRecaMini();
			datosCalculo.RecaPorc = ((MiApp) FacebookSdk.getApplicationContext()).puntosDeVentaSeleccionado.getRecaPorc();
		}
		
		//Envio a calcular los totales de los items
		MiApp.CalcularTotalesTaskWithDelegate taskCalcularTotales = new MiApp.CalcularTotalesTaskWithDelegate();
		taskCalcularTotales.execute(datosCalculo);
		// The delegate is assigned after execute, so the task must read it only when delivering
		// its result.
		taskCalcularTotales.delegate = this;
	}
	

	/**
	 * Receives the computed totals and writes them into views found from the root of the last
	 * parent passed to calcularTotales.
	 */
	@Override
	public void onTaskCalcularTotales(MiApp.ValoresPedido valoresPedido) {

		/*Obtengo los campos de totales para reemplazarlos por los actualizados!*/
		
		TextView txtSubTotalCarrito = (TextView) parent.getRootView().findViewById(R.id.txtSubTotalCarrito);
		TextView txtDomicilioCarrito = (TextView) parent.getRootView().findViewById(R.id.txtDomicilioCarrito);
		TextView txtTotalCarrito = (TextView) parent.getRootView().findViewById(R.id.txtTotalCarrito);
		TextView txtTotalCarrito2 = (TextView) parent.getRootView().findViewById(R.id.txtTotalCarrito2);
		
		RelativeLayout relativeLayoutredencion = (RelativeLayout) parent.getRootView().findViewById(R.id.relativeLayoutredencion);
		RelativeLayout relativeLayoutTextos = (RelativeLayout) parent.getRootView().findViewById(R.id.relativeLayoutTextos);
		
		TextView txtTotalRedencion = (TextView) parent.getRootView().findViewById(R.id.txtTotalRedencion);
		TextView txtTotalRedencionDesc = (TextView) parent.getRootView().findViewById(R.id.txtTotalRedencionDesc);
		
		//valores del regalo
		if(valoresPedido.totalDescuento > 0 || valoresPedido.valorCuponBono > 0){
			//Envio el texto del regalo.
			txtTotalRedencionDesc.setText(valoresPedido.textoRegalo);
			//Si la redencion tiene un total lo agrego
			if(valoresPedido.totalDescuento > 0){
				txtTotalRedencion.setText(Utilidades.convertirDinero(valoresPedido.totalDescuento));
			}
			//Si el pedido esta cupon con bono agrego el total
			if(valoresPedido.valorCuponBono > 0){
				txtTotalRedencion.setText(Utilidades.convertirDinero(valoresPedido.valorCuponBono));
			}
		}else{
			relativeLayoutredencion.setVisibility(View.GONE);
			//Convierte 160dp a pixeles para el alto del layout
			int heightMargin = (int) ((160 * context.getResources().getDisplayMetrics().density) + 0.5f);
			relativeLayoutTextos.getLayoutParams().height = heightMargin;
		}
		
		//Si el total de los items es cero toca cancelar e irnos al home
		if(valoresPedido.totalItems == 0){
			//Obtengo el toolbar superior para invocarlo y que me regrese al home
			RelativeLayout toolBarCarrito = (RelativeLayout) parent.getRootView().findViewById(R.id.toolBarCarrito);
			//Lo invoco para que me regrese al home.
			toolBarCarrito.performClick();
			// With no items left the toolbar click returns home. Leaving here skips the totals,
			// the badge and re-enabling confirm.
			return;
		}else{
			txtSubTotalCarrito.setText(Utilidades.convertirDinero(valoresPedido.subTotal));
			txtDomicilioCarrito.setText(Utilidades.convertirDinero(valoresPedido.domicilio));
			txtTotalCarrito2.setText(Utilidades.convertirDinero(valoresPedido.total));
			
			//Guardo el total del pedido en el tag
			txtTotalCarrito2.setTag(R.id.precioTotal, valoresPedido.total);
			// This copies the already formatted amount, giving "Total: " followed by the money
			// string.
			txtTotalCarrito.setText("Total: " + txtTotalCarrito2.getText());
			
	        badgeView.setText(String.valueOf(valoresPedido.totalItems));
	        badgeView.show();
	        
	        Button butConfirmarPedido = (Button)parent.getRootView().findViewById(R.id.butConfirmarPedido);
			if(butConfirmarPedido != null){
				butConfirmarPedido.setEnabled(true);
			}
		}
		/*Si se borro actualiza la vista!*/
		if(vBorroItem == true){
			// The flag is cleared before notifying. The redraw starts another totals task, and
			// that callback must not notify again.
			vBorroItem = false;
			try{
				this.notifyDataSetChanged();
			}catch(Exception ex){}
		}
	}
	
	/**
	 * The row is collapsed first. When the animation ends, the line the row showed is removed
	 * from this adapter's list (wherever an earlier deletion has moved it), the deletion is
	 * flagged and totals are recalculated.
	 */
	private void deleteCell(View v, final ItemsCarrito item,final ViewGroup groupParent){
		Utilidades.animacionCollapse(v,new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				try{
					itemsCarrito.remove(item);
					vBorroItem = true;
					
					//Calcular los totales de los items 
					calcularTotales(groupParent);
					notifyDataSetChanged();
				}catch(Exception ex){
				}
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}
		});
	}
}
