/*
 * Supplies the pages of an image slider built on SliderViewAdapter, one page per
 * jsonRotador.RotadorInfo entry. onCreateViewHolder inflates the page layout and wraps it in
 * SliderAdapterVH, which looks up the page's views once. onBindViewHolder hides the shadow and GIF
 * views, then loads the entry's getImagen value with Glide into the background image.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonRotador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prironex.wingz.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

public class SliderAdapterRotador extends SliderViewAdapter<SliderAdapterRotador.SliderAdapterVH>
{
    private Context context;
    private ArrayList<jsonRotador.RotadorInfo> rotadorInfo;

    /**
     * The holder made by the latest onCreateViewHolder call; it is overwritten on each call and
     * stays null until the first one.
     */
    private SliderAdapterVH sliderAdapterVH;

    public SliderAdapterRotador(Context context, ArrayList<jsonRotador.RotadorInfo> rotadorInfo)
    {
        this.context = context;
        this.rotadorInfo = rotadorInfo;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent)
    {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied here.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        sliderAdapterVH = new SliderAdapterVH(inflate);
        return sliderAdapterVH;
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position)
    {
        viewHolder.flShadowContainer.setVisibility(View.GONE);
        viewHolder.imageGifContainer.setVisibility(View.GONE);

        // Glide is tied to the item view, and fitCenter scales the whole image to fit inside the
        // background ImageView.
        Glide.with(viewHolder.itemView)
                .load(rotadorInfo.get(position).getImagen())
                .fitCenter()
                .into(viewHolder.imageViewBackground);
    }

    @Override
    public int getCount()
    {
        return rotadorInfo.size();
    }

    public SliderAdapterVH getSliderAdapterVH()
    {
        return sliderAdapterVH;
    }

    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder
    {
        public View itemView;
        ImageView imageGifContainer;
        ImageView imageViewBackground;
        TextView textViewDescription;
        FrameLayout flShadowContainer;

        /**
         * Looks up each child view once when the holder is made, so binding needs no further
         * searches.
         */
        SliderAdapterVH(View itemView)
        {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            flShadowContainer = itemView.findViewById(R.id.fl_shadow_container);
            this.itemView = itemView;
        }
    }
}
