/*
 * Adapts a list of category entries to grid cells. Each cell shows the entry's name on a colored
 * strip and, when the entry has an image reference, loads that image asynchronously through the
 * shared Universal Image Loader instance while a progress bar tracks the download. The constructor
 * builds one set of display options that every image request reuses. getView reads the list by
 * position on each call, so the grid shows whatever the passed list holds when cells are drawn.
 */
package com.prironex.domicilio.Clases;

import ClasesJson.jsonCategorias;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class CategoriasGrid extends BaseAdapter {

	/*Coleccion de categorias*/
	private ArrayList<jsonCategorias.CategoriasInfo> categorias;
	
	/* Almacena la referencia del contexto */
	private Context context;
	
	private LayoutInflater inflater;
	
	 /**
	  * Passed to every displayImage call: images are cached in memory and on disk, EXIF
	  * orientation is honoured, and bitmaps decode as RGB_565 at two bytes per pixel instead of
	  * four.
	  */
	 private DisplayImageOptions options;
	 
	 /**
	  * Groups one cell's image and progress bar so the loader callbacks, which run after getView
	  * has returned, can still reach them through a final reference.
	  */
	 static class ViewHolder {
	        ImageView imageView;
	        ProgressBar progressBar;
	    }
	 
	/**
	 * Keeps the caller's list by reference; getCount and getView read it directly.
	 */
	public CategoriasGrid(Context context,ArrayList<jsonCategorias.CategoriasInfo> categoria) {
		this.context = context;
        this.categorias = categoria;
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
		return categorias.size();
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
		
		// A new cell is inflated on each call, so no image, color or progress state carries over
		// from another position.
		View view = inflater.inflate(R.layout.grid_categorias, parent, false);
		
		final ViewHolder holder = new ViewHolder();
		
		holder.imageView = (ImageView) view.findViewById(R.id.ImagenTarjeta);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.gridProgressCategoria);
        // Determinate mode lets onProgressUpdate show a value from 0 to the bar's default maximum
        // of 100.
        holder.progressBar.setIndeterminate(false);
        
		/*obtengo el campo nombre Categoria*/
		TextView textElement= (TextView) view.findViewById(R.id.txtNombreCategoria);
		
		/*obtengo el nombre de la categoria y lo appendeo al textElement*/
		textElement.setText(categorias.get(position).getNombre());
		
		view.setPadding(2,2,2,2);
		
		// The stored color is a hex string without the leading hash, so one is prepended; for
		// example 3366cc becomes #3366cc. A value Color.parseColor cannot read makes it throw.
		// Entries with no color get a fixed default.
		if(categorias.get(position).getColor() != null)
			textElement.setBackgroundColor(Color.parseColor("#" + categorias.get(position).getColor()));
		else
			textElement.setBackgroundColor(Color.parseColor("#403a8e"));
		
		// With no image, the bar is removed and the image made fully transparent, so only the name
		// strip is visible.
		if(categorias.get(position).getImagen() == null){
			holder.progressBar.setVisibility(View.GONE);
		    holder.imageView.setAlpha(0f);
		}else{
			// The image stays transparent until the bitmap arrives; a failed load leaves the cell
			// looking like one with no image.
			ImageLoader.getInstance().displayImage(categorias.get(position).getImagen(), holder.imageView, options, new SimpleImageLoadingListener() {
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
	                // Turns bytes read into a percentage, e.g. current 512 of total 2048 gives
	                // round(25.0) = 25.
	                holder.progressBar.setProgress(Math.round(100.0f * current / total));
	            }
	        });
		}
		
		return view;
	}
}
