package ClasesUtilidades;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Contador (por ejemplo los productos del carrito) en la esquina superior derecha de una vista.
 * La vista objetivo se envuelve en un FrameLayout que ocupa su lugar; una nueva insignia sobre
 * la misma vista reemplaza a la anterior. Queda oculta hasta show().
 */
public class BadgeView extends TextView {

    /** Contenedor que pone la insignia sobre la vista objetivo. */
    private static class ContenedorBadge extends FrameLayout {
        ContenedorBadge(Context context) {
            super(context);
        }
    }

    public BadgeView(Context context, View target) {
        super(context);

        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth(18 * dp);
        setPadding(5 * dp, dp, 5 * dp, dp);
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(Color.RED);
        fondo.setCornerRadius(9 * dp);
        setBackground(fondo);
        setVisibility(View.GONE);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);

        ViewGroup padre = (ViewGroup) target.getParent();
        if (padre instanceof ContenedorBadge) {
            for (int i = padre.getChildCount() - 1; i >= 0; i--) {
                if (padre.getChildAt(i) instanceof BadgeView) {
                    padre.removeViewAt(i);
                }
            }
            padre.addView(this, lp);
        } else {
            ViewGroup.LayoutParams lpTarget = target.getLayoutParams();
            int indice = padre.indexOfChild(target);
            padre.removeView(target);

            ContenedorBadge contenedor = new ContenedorBadge(context);
            padre.addView(contenedor, indice, lpTarget);
            contenedor.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contenedor.addView(this, lp);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
