/*
 * Keeps app-wide ordering state in the Application subclass, so it is shared by any code that gets
 * this Application instance: the logged-in user, the chosen zone, point of sale and cities, the
 * cart, address and phone ids, coordinates and the tax result. It also builds Gson request bodies
 * for schedule checks, loads the sale-type image into a dialog, and warns when the cart already
 * holds a redemption. CalcularTotalesTaskWithDelegate computes order totals. On the background
 * thread it posts any cart discount to the server to get its value. On the UI thread it sums the
 * cart, applies that discount and the delivery charge, subtracts coupon and bonus values, and
 * hands a ValoresPedido to the delegate. The delegate must be set before the task finishes, or the
 * totals are never computed.
 */
package com.prironex.wingz;

import ClasesJson.JsonCalcImpu;
import ClasesJson.JsonRedencionesExpresion;
import ClasesJson.jsonCiudades;
import ClasesJson.jsonCiudadesM;
import ClasesJson.jsonCiudadesP;
import ClasesJson.jsonHorarioAtencion;
import ClasesJson.jsonInicioSesion;
import ClasesJson.jsonPuntoDeVentaAtencion;
import ClasesJson.jsonPuntosVentas2;
import ClasesJson.jsonZona;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.Utilidades;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prironex.sweetalert.SweetAlertDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MiApp extends Application {
	// ... Variable Global que contendrá el usuario logeado
	private jsonInicioSesion.IdentificacionResult usuarioLogin = null;
	public jsonZona.ZonaVentInfo ZonaSeleccionada;
	public jsonPuntosVentas2.PuntosDeVentas2Info puntosDeVentaSeleccionado;
	private jsonCiudadesP.CiudadesPInfo ciudadPSeleccionada = null;
	private jsonCiudadesM.CiudadesMInfo ciudadMSeleccionada = null;
	private jsonCiudades.CiudadesInfo ciudadSeleccionada = null;
	private JsonCalcImpu.jsonCalcImpuResult CalcImpuResult = null;
	private Drawable imagenTemp = null;
	public Utilidades.TipoVenta tipoVenta;
	/**
	 * Cart lines scanned by TieneRedencion; the totals task reads whatever list the caller places
	 * in ValoresCalcularTotales.
	 */
	public ArrayList<ItemsCarrito> ItemsCarrito = new ArrayList<ItemsCarrito>();
	/**
	 * Zero means no address, phone or zone has been chosen yet.
	 */
	public int DireccionId = 0;
	public int TelefonoId = 0;
	public int ZonaId = 0;
	public String Direccion = "";
	public String codigoPedido; 
	public boolean RedencionesActivas = false;
	/**
	 * Coordinates are kept as text and start as "0" until a location is stored.
	 */
	public String Longitud = "0";
	public String Latitud = "0";
	
	// ... Propiedad
	public jsonInicioSesion.IdentificacionResult getUsuarioLogin() {
		return usuarioLogin;
	}

	public void setUsuarioLogin(jsonInicioSesion.IdentificacionResult UsuarioLogin) {
		this.usuarioLogin = UsuarioLogin;
	}	
	
	public jsonCiudadesP.CiudadesPInfo getciudadPSeleccionada() {
		return ciudadPSeleccionada;
	}

	public void setciudadPSeleccionada(jsonCiudadesP.CiudadesPInfo ciudadPSeleccionada) {
		this.ciudadPSeleccionada = ciudadPSeleccionada;
	}
	
	public jsonCiudadesM.CiudadesMInfo getciudadMSeleccionada() {
		return ciudadMSeleccionada;
	}

	public void setciudadMSeleccionada(jsonCiudadesM.CiudadesMInfo ciudadMSeleccionada) {
		this.ciudadMSeleccionada = ciudadMSeleccionada;
	}	
	
	
	public jsonCiudades.CiudadesInfo getciudadSeleccionada() {
		return ciudadSeleccionada;
	}

	public void setciudadSeleccionada(jsonCiudades.CiudadesInfo ciudadSeleccionada) {
		this.ciudadSeleccionada = ciudadSeleccionada;
	}
	
	public JsonCalcImpu.jsonCalcImpuResult getCalcImpuResult() {
		return CalcImpuResult;
	}

	public void setCalcImpuResult(JsonCalcImpu.jsonCalcImpuResult CalcImp) {
		this.CalcImpuResult = CalcImp;
	}	
	
	public Drawable getImagenTemp() {
		return imagenTemp;
	}

	public void setImagenTemp(Drawable imagenTemp) {
		this.imagenTemp = imagenTemp;
	}

	/**
	 * Only builds the JSON body for a city schedule check, wrapping the city id and VtvId in a
	 * jsonCiudadAtencion; nothing is sent here.
	 */
	public String jsonValidarHorarioCiudad(String CiudadP, String VtvId){
        
		Gson gson = new Gson();
		
        jsonHorarioAtencion.jsonCiudadAtencion wb = new jsonHorarioAtencion.jsonCiudadAtencion();
        jsonHorarioAtencion.CiudadAtencion Pt = new jsonHorarioAtencion.CiudadAtencion();
        Pt.CiudId = CiudadP;
        Pt.VtvId = VtvId;
        wb.ptCiudadAtencion = Pt;
        return gson.toJson(wb);
        
    }
	
	/**
	 * Builds the JSON body for a point-of-sale schedule check from VbrId alone and returns it
	 * without sending it.
	 */
	public String jsonValidarPuntoDeVentaAtencion(String VbrId){
        
		Gson gson = new Gson();
		
        jsonPuntoDeVentaAtencion.jsonCiudadAtencion wb = new jsonPuntoDeVentaAtencion.jsonCiudadAtencion();
        jsonPuntoDeVentaAtencion.PuntoDeVentaAtencion Pt = new jsonPuntoDeVentaAtencion.PuntoDeVentaAtencion();
        Pt.VbrId = VbrId;
        wb.ptPuntoDeVentaAtencion= Pt;
        return gson.toJson(wb);
        
    }
	
	/**
	 * Groups the image view and progress bar so the anonymous loader listeners can reach both
	 * through one final local.
	 */
	class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
	
	/**
	 * The dialog must contain views with ids imagenQR and progressImagen, because findViewById
	 * returns null otherwise and the first call on the progress bar would throw.
	 */
	public void cargarImagenTipoVenta(Dialog DialogTipoVenta)
	{
     // ... Imagen del tipo de venta
         final ViewHolder holder = new ViewHolder();
         holder.imageView = ((ImageView)DialogTipoVenta.findViewById(R.id.imagenQR));
         holder.progressBar = ((ProgressBar)DialogTipoVenta.findViewById(R.id.progressImagen));
     // ... Poner el indicador de progreso en modo determinado
         holder.progressBar.setIndeterminate(false);
         // Caches the image in memory and on disk, and decodes it as RGB_565, which uses 2 bytes
         // per pixel instead of the 4 of ARGB_8888.
         DisplayImageOptions options = new DisplayImageOptions.Builder()
                 .cacheInMemory(true)
                 .cacheOnDisk(true)
                 .considerExifParams(true)
                 .bitmapConfig(Bitmap.Config.RGB_565)
                 .build();
      
         ImageLoader.getInstance().displayImage(Constantes.dominioURL + "/tipovent/Personaje.png", holder.imageView, options, new SimpleImageLoadingListener() {
             @Override
             public void onLoadingStarted(String url, View view) {
                 holder.progressBar.setProgress(0);
                 holder.progressBar.setVisibility(View.VISIBLE);
                 // The image stays fully transparent while loading and after a failure, so only a
                 // completed load makes it visible.
                 holder.imageView.setAlpha((float)0);
             }
             @Override
             public void onLoadingFailed(String url, View view, FailReason failReason) {
                 holder.progressBar.setVisibility(View.GONE);
                 holder.imageView.setAlpha((float)0);
             }

             @Override
             public void onLoadingComplete(String url, View view, Bitmap bmp)
             {
                 holder.progressBar.setVisibility(View.GONE);
                 holder.imageView.setAlpha((float) 1);
             }
       
         }, new ImageLoadingProgressListener() {
             @Override
             public void onProgressUpdate(String imageUri, View view, int current, int total) {
                 // Converts bytes read into a percentage; for example, 512 of 2048 gives round(100
                 // * 512 / 2048) = 25.
                 holder.progressBar.setProgress(Math.round(100.0f * current / total));
             }
         });

	}
	
	/**
	 * Returns true at the first bono, descuento, convenio, cupon or regalo line and shows one
	 * informational dialog, even when several such lines exist; an empty cart or a cart of plain
	 * products returns false with no dialog.
	 */
	public boolean TieneRedencion(Context context){
		
		for(int i=0; i<ItemsCarrito.size(); i++){
			ItemsCarrito it = ItemsCarrito.get(i);
			if(it.tipoItem==Utilidades.TipoItemCarrito.bono || it.tipoItem==Utilidades.TipoItemCarrito.descuento
					|| it.tipoItem==Utilidades.TipoItemCarrito.convenio 
					|| it.tipoItem==Utilidades.TipoItemCarrito.cupon
					|| it.tipoItem==Utilidades.TipoItemCarrito.regalo){	
				
				SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
		        
	            pDialog
		            .setTitleText("Información")
		            .setContentText("Ya tienes una redención agregada.")
		            .setConfirmText("Ok")
		            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
		
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                	sDialog.dismissWithAnimation();
		                }
		            })
		            .show();
	            
	            return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Result handed to the delegate. It is Serializable, so it can travel through Java
	 * serialization; domicilio is whole units while the money totals are doubles.
	 */
	public static class ValoresPedido implements Serializable {
		
		public double subTotal = 0;
		public double total = 0;
		public int domicilio = 0;
		public int totalItems = 0;
		public double totalDescuento = 0;
		public double valorCuponBono = 0;
		public String textoRegalo="";
	}		
	
	public static class ValoresCalcularTotales {
		public ArrayList<ItemsCarrito> itemsCarrito;
		/**
		 * RecaMini and RecaMaxi bound the delivery charge, and RecaPorc is the delivery percentage
		 * applied to the subtotal.
		 */
		public int RecaMini = 0;
		public int RecaMaxi = 0;
		public int RecaPorc = 0;
		public Utilidades.TipoVenta tipoVenta;
	}
	
	/**
	 * Fields copied from the parameters in doInBackground are read again in onPostExecute;
	 * AsyncTask guarantees that writes in the background step are visible on the UI thread.
	 */
	public static final class CalcularTotalesTaskWithDelegate extends AsyncTask<ValoresCalcularTotales, String, String> {
		public interface CalcularTotalesDelegate {
			void onTaskCalcularTotales(ValoresPedido valoresPedido);
		}
		
		private ArrayList<ItemsCarrito> itemsCarrito;
		/**
		 * Sums accumulate with += into this single instance, which is sound because an AsyncTask
		 * instance can be executed only once.
		 */
		private ValoresPedido valoresPedido = new ValoresPedido();
		private int RecaMini = 0;
		private int RecaMaxi = 0;
		private int RecaPorc = 0;
		private Utilidades.TipoVenta tipoVenta;
        private Gson gson = new Gson();
        public CalcularTotalesDelegate delegate = null;
        /**
         * Set by the background step for any discount line, then reset and reused in onPostExecute
         * to mean a percentage discount.
         */
        private boolean vTieneDescuento = false;
        HttpURLConnection urlConnection;

		/*
		 * ... Si el carrito tiene un descuento, se consulta su valor en el servidor
		 */
		@Override
		protected final String doInBackground(ValoresCalcularTotales... params) {
			StringBuilder result = new StringBuilder();
			
			// Only the first parameter is read, so execute must be called with at least one
			// ValoresCalcularTotales.
			itemsCarrito = params[0].itemsCarrito;
			tipoVenta = params[0].tipoVenta;
			RecaMini = params[0].RecaMini;
			RecaMaxi = params[0].RecaMaxi;
			RecaPorc = params[0].RecaPorc;
			String vRedTipo="";
			String vRedCodi1="";
			String vRedCodi2="";
			int vRedValTota=0;
			// The last descuento line wins if several exist. Product lines add their PrecioTotal
			// to the total sent to the server; for example, lines of 12000 and 8000 send Total
			// 20000.
			if(itemsCarrito!=null){
				for (int j = 0; j < itemsCarrito.size(); j++) {
					if(itemsCarrito.get(j).tipoItem==Utilidades.TipoItemCarrito.descuento){
						vTieneDescuento=true;
						vRedTipo=itemsCarrito.get(j).codigoTipo;
						vRedCodi1=itemsCarrito.get(j).codigo1;
						vRedCodi2=itemsCarrito.get(j).codigo2;
					}else if(itemsCarrito.get(j).tipoItem==Utilidades.TipoItemCarrito.producto 
							|| itemsCarrito.get(j).tipoItem==Utilidades.TipoItemCarrito.productoRedencion){
						vRedValTota+=itemsCarrito.get(j).PrecioTotal;
					}
					
				}
			}
			if(vTieneDescuento)
			{
				try {

					// Posts the discount codes and product total as JSON, and reads the whole
					// reply into result line by line.
					URL url = new URL(Constantes.dominioValidarURL + "/Srv.svc/Redenciones/Expresion");
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setRequestProperty("Accept", "application/json");
					JsonRedencionesExpresion.RedencionesExpresion redencionesExpresion = new JsonRedencionesExpresion.RedencionesExpresion();
					redencionesExpresion.Tipo = vRedTipo;
					redencionesExpresion.Codigo1 = vRedCodi1;
					redencionesExpresion.Codigo2 = vRedCodi2;
					redencionesExpresion.Total = vRedValTota;

					// ... Write Data
					OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
					wr.write(gson.toJson(redencionesExpresion));
					wr.flush();

					// ... Execute HTTP Post Request
					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

					BufferedReader br = new BufferedReader(new InputStreamReader(in));

					String inputLine;
					while ((inputLine = br.readLine()) != null) {
						result.append(inputLine);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Empty when the cart has no discount line or the request failed before any reply line
			// was read.
			return result.toString();
		}

		/*
		 * ... Evento que devuelve el resultado de la tarea en segundo plano al listener
		 */
        @Override
        protected void onPostExecute(String result) {
        	// With no delegate the result is dropped and no totals are computed.
        	if (delegate == null) {
        		return;
        	}

            JsonRedencionesExpresion.RedencionesExpresionResult red=null;
            // The result is empty when there is no discount or the request failed
            // (exceptions are only printed). In that case red stays null and no discount is
            // applied.
            if(!result.isEmpty()){
                red = gson.fromJson(result, JsonRedencionesExpresion.RedencionesExpresionResult.class);
            }
            
            /*
             * ... Calcular totales
             */
            double valorCuponBono = 0;
            double totalDescuento = 0;
            int vPosDescu=0;
            // Set again below only by a percentage discount; the background step set it for any.
            vTieneDescuento=false;
            if(itemsCarrito!=null){
				for (int j = 0; j < itemsCarrito.size(); j++) {
					
					// Product lines add their price to the subtotal and their DiviCant to the item
					// count; every other line counts as one item.
					if (itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.producto || itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.productoRedencion) {
						valoresPedido.subTotal += (double)itemsCarrito.get(j).PrecioTotal;
						valoresPedido.totalItems += itemsCarrito.get(j).DiviCant;
					}else if (itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.regalo || itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.cupon || itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.convenio) {
						// Gift, coupon and agreement lines expect redencion to be set, and they
						// add their Valor only when its VmpId is nonzero.
						if(itemsCarrito.get(j).redencion.getVmpId()!=0){
							valorCuponBono += itemsCarrito.get(j).Valor;
						}
						valoresPedido.totalItems++;
					}else if (itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.bono) {

						if(itemsCarrito.get(j).redencion.getVmpId()!=0){
							// Bonus lines subtract the redemption's remaining balance rather than
							// the line's Valor.
							valorCuponBono += itemsCarrito.get(j).redencion.getSaldo();
						}
						valoresPedido.totalItems++;
					}else if (itemsCarrito.get(j).tipoItem == Utilidades.TipoItemCarrito.descuento) {

						// Only a "POR" discount is treated as a percentage, and the position of
						// the last such line is remembered to receive the server value.
						if(itemsCarrito.get(j).redencion.getTipoDesc().equals("POR")){
							vTieneDescuento=true;
							vPosDescu=j;
						}
						valoresPedido.totalItems++;
					}else {
						valoresPedido.totalItems++;
					}
					// textoRegalo ends as the Nombre of the last line carrying a redencion,
					// whatever its kind.
					if(itemsCarrito.get(j).redencion!=null) valoresPedido.textoRegalo=itemsCarrito.get(j).Nombre;
				}
            }
            
            if(vTieneDescuento && red!=null){

            	// Codigo 1 means the server accepted the discount, and Valor is used as a
            	// fraction: with subtotal 50000 and Valor 0.1, totalDescuento is 5000 and subtotal
            	// becomes 45000. The value is also written onto the caller's cart line.
            	if(red.getCodigo()==1){
                	itemsCarrito.get(vPosDescu).Valor=red.getValor();
                	totalDescuento = (valoresPedido.subTotal * red.getValor());
                	valoresPedido.subTotal-=totalDescuento;
            	}
            }
			
			// Delivery applies only to Domicilio sales with a positive discounted subtotal. For
			// example, RecaPorc 8 on 45650 rounds to 3652, drops to the lower hundred as 3600, and
			// is then clamped between RecaMini and RecaMaxi.
			if ((valoresPedido.subTotal > 0) && (tipoVenta == Utilidades.TipoVenta.Domicilio)) {
				double valorDom = (double) Math.round((RecaPorc / 100.0) * valoresPedido.subTotal);
				valorDom = valorDom - (valorDom % 100.0);
				if (valorDom < RecaMini) {
					valorDom = RecaMini;
				}else if (valorDom > RecaMaxi) {
					valorDom = RecaMaxi;
				}
				
				valoresPedido.domicilio = (int) valorDom;
			} else {
				valoresPedido.domicilio = 0;
			}
			// Coupon and bonus values may exceed the order; for example, 45000 + 3600 - 50000
			// gives -1400, which is floored to 0.
			valoresPedido.total = (valoresPedido.subTotal + (double)valoresPedido.domicilio) - valorCuponBono;		
			
			if(valoresPedido.total<0){
				valoresPedido.total=0;
			}
			valoresPedido.totalDescuento=totalDescuento;
			valoresPedido.valorCuponBono=valorCuponBono;
            /*
             * ... Evento Asignar la estimación al modelo y devolverlo al llamador
             */
            delegate.onTaskCalcularTotales(valoresPedido);
			
        }
	}	
}
