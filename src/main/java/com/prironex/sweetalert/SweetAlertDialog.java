/*
 * Builds an alert dialog whose whole view tree is made in the constructor: an optional icon, a
 * title, a hidden content line and a row holding the cancel and confirm buttons. The setters
 * change those views and return this, so calls can chain, and they work before or after show().
 * The button handlers read confirmListener and cancelListener at the moment of the press, so
 * whichever listener was set last before the tap is the one that runs.
 */
package com.prironex.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Diálogo de alerta de la app: un icono según el tipo, título, contenido y los botones
 * confirmar y cancelar. Sus vistas se arman en código.
 *
 * Sin listener, confirmar y cancelar cierran el diálogo; un listener reemplaza ese cierre.
 * El botón cancelar sólo aparece cuando se le da texto (setCancelText).
 */
public class SweetAlertDialog extends Dialog {

    /**
     * Alert types passed to the constructor. Only NORMAL_TYPE leaves out the icon, and any value
     * other than ERROR_TYPE or SUCCESS_TYPE draws the warning icon.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * Views created once in the constructor; the setters and getters only touch these references.
     */
    private final TextView txtTitulo;
    private final TextView txtContenido;
    private final Button butConfirmar;
    private final Button butCancelar;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // requestWindowFeature has to run before setContentView, so it comes first. The
        // transparent window background lets the rounded corners of raiz's white drawable show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // dp is the pixel size of one density-independent pixel, truncated to int, and every size
        // below is a multiple of it. At density 2.0, dp is 2 and the 20 * dp padding is 40 px. At
        // 1.5 the cast gives 1, so that same padding is 20 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        LinearLayout raiz = new LinearLayout(context);
        raiz.setOrientation(LinearLayout.VERTICAL);
        raiz.setGravity(Gravity.CENTER_HORIZONTAL);
        raiz.setPadding(20 * dp, 20 * dp, 20 * dp, 16 * dp);
        // The 280 dp minimum width keeps short alerts from shrinking to the width of their text.
        raiz.setMinimumWidth(280 * dp);
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(Color.WHITE);
        fondo.setCornerRadius(8 * dp);
        raiz.setBackground(fondo);

        // The colour is picked once per branch and used for both the symbol and the 3 dp ring, so
        // text and outline always match.
        if (alertType != NORMAL_TYPE) {
            TextView icono = new TextView(context);
            int color;
            if (alertType == ERROR_TYPE) {
                icono.setText("\u2715");
                color = Color.parseColor("#F27474");
            } else if (alertType == SUCCESS_TYPE) {
                icono.setText("\u2713");
                color = Color.parseColor("#A5DC86");
            } else {
                icono.setText("!");
                color = Color.parseColor("#F8BB86");
            }
            icono.setTextColor(color);
            icono.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            icono.setTypeface(Typeface.DEFAULT_BOLD);
            icono.setGravity(Gravity.CENTER);
            GradientDrawable circulo = new GradientDrawable();
            circulo.setShape(GradientDrawable.OVAL);
            circulo.setStroke(3 * dp, color);
            icono.setBackground(circulo);
            // The icon is a fixed 56 dp square, which makes the OVAL ring a circle.
            LinearLayout.LayoutParams lpIcono = new LinearLayout.LayoutParams(56 * dp, 56 * dp);
            lpIcono.bottomMargin = 12 * dp;
            raiz.addView(icono, lpIcono);
        }

        txtTitulo = new TextView(context);
        txtTitulo.setTextColor(Color.parseColor("#575757"));
        txtTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        txtTitulo.setGravity(Gravity.CENTER);
        raiz.addView(txtTitulo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        txtContenido = new TextView(context);
        txtContenido.setTextColor(Color.parseColor("#797979"));
        txtContenido.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        txtContenido.setGravity(Gravity.CENTER);
        // Content starts hidden and shows only once setContentText gets non-null text.
        txtContenido.setVisibility(View.GONE);
        LinearLayout.LayoutParams lpContenido = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpContenido.topMargin = 8 * dp;
        raiz.addView(txtContenido, lpContenido);

        LinearLayout botones = new LinearLayout(context);
        botones.setOrientation(LinearLayout.HORIZONTAL);
        botones.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpBotones = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpBotones.topMargin = 16 * dp;
        raiz.addView(botones, lpBotones);

        // Cancel is added to the row before confirm, so when visible it sits to the left. It
        // starts GONE, and only setCancelText makes it visible.
        butCancelar = crearBoton(context, "Cancelar", Color.parseColor("#D0D0D0"), dp);
        butCancelar.setVisibility(View.GONE);
        butCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this dialog and can close it with dismissWithAnimation if
                // it wants the dialog gone.
                if (cancelListener != null) {
                    cancelListener.onClick(SweetAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        botones.addView(butCancelar);

        butConfirmar = crearBoton(context, "OK", Color.parseColor("#AEDEF4"), dp);
        butConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        botones.addView(butConfirmar);

        setContentView(raiz);
    }

    /**
     * Shared by both buttons: white text on a rounded fill of the given colour. The 6 dp side
     * margins leave 12 dp between the two buttons.
     */
    private static Button crearBoton(Context context, String texto, int color, int dp) {
        Button boton = new Button(context);
        boton.setText(texto);
        boton.setAllCaps(false);
        boton.setTextColor(Color.WHITE);
        GradientDrawable fondo = new GradientDrawable();
        fondo.setColor(color);
        fondo.setCornerRadius(5 * dp);
        boton.setBackground(fondo);
        boton.setPadding(20 * dp, 8 * dp, 20 * dp, 8 * dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 6 * dp;
        lp.rightMargin = 6 * dp;
        boton.setLayoutParams(lp);
        return boton;
    }

    public SweetAlertDialog setTitleText(String text) {
        txtTitulo.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        txtContenido.setText(text);
        // Passing null hides the content line again, while an empty string still shows it as an
        // empty row.
        txtContenido.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        butConfirmar.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        butCancelar.setText(text);
        // Visibility is only ever set to VISIBLE here, so once shown the cancel button stays
        // visible for this dialog.
        butCancelar.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Cierra el diálogo con la animación de salida de su ventana. */
    public void dismissWithAnimation() {
        dismiss();
    }

    public String getTitleText() {
        // Reads the text back from the view, so it reflects the last setTitleText call, or the
        // view's initial empty text before any call.
        return txtTitulo.getText().toString();
    }

    public String getContentText() {
        return txtContenido.getText().toString();
    }

    public Button getConfirmButton() {
        return butConfirmar;
    }

    /**
     * Returned even while GONE. performClick on it runs the same handler as a tap.
     */
    public Button getCancelButton() {
        return butCancelar;
    }
}
