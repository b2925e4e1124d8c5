package com.prironex.domicilio.Clases;

import ClasesJson.jsonProductos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prironex.wingz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * List adapter for products: image, name, price and an add button in the given colour. The add
 * button calls the host activity's butAgregarProductoClick (android:onClick in list_productos)
 * with the row position as its tag, so the context must be that activity.
 */
public class ProductosList extends BaseAdapter {

	/*Coleccion de productos*/
	private ArrayList<jsonProductos.ProductosInfo> productos;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	/* Color (valor ARGB, no id de recurso) del boton agregar */
	private int color;
	
	private DisplayImageOptions options;
	
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
	
	public ProductosList(Context context,ArrayList<jsonProductos.ProductosInfo> producto, int color) {
		this.context = context;
        this.productos = producto;
        this.color = color;
        inflater = LayoutInflater.from(context);
        
        options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		return productos.size();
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
		
		View view = inflater.inflate(R.layout.list_productos, parent, false);
		
		final ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.ImagenPromocion);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressProducto);
		holder.progressBar.setIndeterminate(false);
		
		TextView txtNombreProducto = (TextView) view.findViewById(R.id.txtNombreProducto);
		txtNombreProducto.setText(productos.get(position).getNombre());
		
		TextView txtPrecioProducto = (TextView) view.findViewById(R.id.txtPrecioProducto);
		txtPrecioProducto.setText(Utilidades.convertirDinero(productos.get(position).getPrecio()));
		
		// The activity's butAgregarProductoClick reads the position back from the tag.
		ImageButton butAgregarProducto = (ImageButton) view.findViewById(R.id.butAgregarProducto);
		butAgregarProducto.setTag(position);
		butAgregarProducto.setBackgroundColor(color);
		
		// The image name is relative to the products folder of the server.
		ImageLoader.getInstance().displayImage(Constantes.dominioURL + "/product/" + productos.get(position).getImagen(), holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageView.setAlpha(0f);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setAlpha(0f);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setAlpha(1f);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
		
		return view;
	}
}
