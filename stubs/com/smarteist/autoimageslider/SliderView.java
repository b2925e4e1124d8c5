// Stand-in for the image slider view: shows its adapter's pages one at a time, with a row of dots.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the current page's view and, at the bottom, one dot per page. Each page's holder is made
 * and bound the first time the page is shown and kept for later turns. The auto cycle turns the
 * page every scrollTimeInSec seconds while the view is attached.
 */
public class SliderView extends FrameLayout {

    private final FrameLayout paginas;
    private final LinearLayout indicador;
    private final Map<Integer, SliderViewAdapter.ViewHolder> holders = new HashMap<>();

    private SliderViewAdapter adapter;
    private int paginaActual;
    private int autoCycleDirection;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private DrawController.ClickListener indicatorClickListener;

    private final Runnable turnarPagina = new Runnable() {
        @Override
        public void run() {
            int count = adapter != null ? adapter.getCount() : 0;
            if (count > 0) {
                int siguiente = autoCycleDirection == 0 ? paginaActual + 1 : paginaActual - 1;
                setCurrentPagePosition((siguiente + count) % count);
            }
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paginas = new FrameLayout(context);
        addView(paginas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicador = new LinearLayout(context);
        indicador.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicador, lp);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        holders.clear();
        paginas.removeAllViews();
        indicador.removeAllViews();
        paginaActual = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int posicion = i;
            View punto = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(4);
            lp.rightMargin = dp(4);
            punto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorClickListener != null) {
                        indicatorClickListener.onIndicatorClicked(posicion);
                    }
                }
            });
            indicador.addView(punto, lp);
        }
        if (adapter.getCount() > 0) {
            setCurrentPagePosition(0);
        }
    }

    @SuppressWarnings("unchecked")
    public void setCurrentPagePosition(int position) {
        SliderViewAdapter.ViewHolder holder = holders.get(position);
        if (holder == null) {
            holder = adapter.onCreateViewHolder(paginas);
            adapter.onBindViewHolder(holder, position);
            holders.put(position, holder);
        }
        paginaActual = position;
        paginas.removeAllViews();
        paginas.addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < indicador.getChildCount(); i++) {
            GradientDrawable circulo = new GradientDrawable();
            circulo.setShape(GradientDrawable.OVAL);
            circulo.setColor(i == position ? Color.WHITE : Color.argb(120, 255, 255, 255));
            indicador.getChildAt(i).setBackground(circulo);
        }
    }

    /**
     * The body is empty, so the chosen animation is ignored and the dots only change colour. The
     * library's SliderView applies the chosen indicator animation to its dots.
     */
    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    /**
     * The body is empty, so pages swap at once with no transition. The library's SliderView turns
     * the chosen animation into a page transformer for each page turn.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /** 0 turns to the next page, any other value to the previous one. */
    public void setAutoCycleDirection(int direction) {
        // The library also has a back-and-forth direction with value 2. Here that value, like any
        // non-zero one, just cycles backward.
        autoCycleDirection = direction;
    }

    public void setScrollTimeInSec(int time) {
        scrollTimeInSec = time;
    }

    public void startAutoCycle() {
        autoCycle = true;
        removeCallbacks(turnarPagina);
        postDelayed(turnarPagina, scrollTimeInSec * 1000L);
    }

    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
        indicatorClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            removeCallbacks(turnarPagina);
            postDelayed(turnarPagina, scrollTimeInSec * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnarPagina);
        super.onDetachedFromWindow();
    }

    private int dp(int valor) {
        return Math.round(valor * getResources().getDisplayMetrics().density);
    }
}
