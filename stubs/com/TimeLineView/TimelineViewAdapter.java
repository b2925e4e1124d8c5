// Stand-in for the timeline list's adapter: each row is built in code, a dot and line beside the texts.
package com.TimeLineView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the rows in the given order, or by date (rows without a date last) when orderTheList is
 * true. The last row draws no line below its dot.
 */
public class TimelineViewAdapter extends ArrayAdapter<TimelineRow> {

    public TimelineViewAdapter(Context context, int resource, ArrayList<TimelineRow> objects, boolean orderTheList) {
        super(context, resource, objects);
        if (orderTheList) {
            Collections.sort(objects, new Comparator<TimelineRow>() {
                @Override
                public int compare(TimelineRow a, TimelineRow b) {
                    if (a.date == null || b.date == null) {
                        return a.date == null ? (b.date == null ? 0 : 1) : -1;
                    }
                    return a.date.compareTo(b.date);
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineRow fila = getItem(position);
        Context context = getContext();
        float densidad = context.getResources().getDisplayMetrics().density;

        LinearLayout vista = new LinearLayout(context);
        vista.setOrientation(LinearLayout.HORIZONTAL);

        // Column of fixed width holding the dot and, below it, the line to the next row.
        LinearLayout marca = new LinearLayout(context);
        marca.setOrientation(LinearLayout.VERTICAL);
        marca.setGravity(Gravity.CENTER_HORIZONTAL);
        int diametro = Math.round(fila.backgroundSize * densidad);
        GradientDrawable circulo = new GradientDrawable();
        circulo.setShape(GradientDrawable.OVAL);
        circulo.setColor(fila.backgroundColor);
        View punto = new View(context);
        punto.setBackground(circulo);
        marca.addView(punto, new LinearLayout.LayoutParams(diametro, diametro));
        View linea = new View(context);
        linea.setBackgroundColor(fila.bellowLineColor);
        linea.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        marca.addView(linea, new LinearLayout.LayoutParams(Math.round(fila.bellowLineSize * densidad), Math.round(24 * densidad)));
        vista.addView(marca, new LinearLayout.LayoutParams(Math.round(32 * densidad), ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout textos = new LinearLayout(context);
        textos.setOrientation(LinearLayout.VERTICAL);
        TextView titulo = new TextView(context);
        titulo.setText(fila.title);
        titulo.setTypeface(Typeface.DEFAULT_BOLD);
        titulo.setTextColor(Color.DKGRAY);
        textos.addView(titulo);
        TextView descripcion = new TextView(context);
        descripcion.setText(fila.description);
        descripcion.setTextColor(Color.GRAY);
        textos.addView(descripcion);
        vista.addView(textos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        return vista;
    }
}
