/*
 * Runs the PSE bank-debit step of checkout by opening the payment page from the launching intent
 * in a WebView. The screen ends either as a placed order or as an abandoned payment. A redirect to
 * the expected response URL leads to finalizarPedido, as does backing out from a page that shows
 * the approval text and that URL. finalizarPedido resets the shared cart and order state in MiApp
 * and offers to jump to MainActivity. Any other back-out goes through mensajeCancelarPago, which
 * asks for confirmation and gives the shared order code a new random value.
 */
package com.prironex.domicilio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;

import java.util.UUID;

public class DebitoPSEActivity extends AppCompatActivity {

    private WebView webView;

    /**
     * Filled from the launching intent's extras: vUrlEnviPSE is the page opened first, vUrlRespPSE
     * is the address that marks a finished payment, and vNumeroOrden is only shown to the user.
     */
    private String vUrlEnviPSE = "";
    private String vUrlRespPSE = "";
    private String vNumeroOrden = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debito_pse);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // String.valueOf turns an absent extra into the text "null", so the empty check
            // further down catches only a missing bundle or an empty value.
            vUrlEnviPSE = String.valueOf(extras.get("UrlEnviPSE"));
            vUrlRespPSE = String.valueOf(extras.get("UrlRespPSE"));
            vNumeroOrden = String.valueOf(extras.get("NumeroOrden"));
        }

        ImageButton butAtrasPSE = findViewById(R.id.butAtrasPSE);
        butAtrasPSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelarPago();

            }
        });

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed both by the payment pages and by cancelarPago, which reads the DOM
        // through evaluateJavascript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient());
        // Loading the URL here and returning true keeps every navigation inside this WebView. The
        // order is finalized only when the link equals vUrlRespPSE exactly, so the same address
        // with an added query string would not match.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                if (vUrlRespPSE.equals(url)) {
                    finalizarPedido(vNumeroOrden);
                }
                return true;
            }
        });

        if (!vUrlEnviPSE.isEmpty()) {
            webView.loadUrl(vUrlEnviPSE);
        } else {
            // Skipping the dialog while the activity is finishing avoids attaching a window to an
            // activity that is going away.
            if (!isFinishing()) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.setTitleText("Información");
                sweetAlertDialog.setContentText("No se puedo redireccionar al establecimiento de pago.");
                sweetAlertDialog.setConfirmText("Aceptar");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        DebitoPSEActivity.this.finish();
                        DebitoPSEActivity.this.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                    }
                });
                sweetAlertDialog.show();
            }
        }

    }

    /**
     * The hardware back key takes the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        cancelarPago();
    }

    public void cancelarPago() {
        // evaluateJavascript exists from API 19 (KitKat), so older devices go straight to the
        // cancel prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.evaluateJavascript("(function() { return ('<html>'+document.documentElement.outerHTML+'</html>'); })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String html) {

                    // The payment counts as done only when the page shows the approval text and
                    // its markup also contains vUrlRespPSE with "/actualizado" removed. For a
                    // response URL of base + "/actualizado", the markup must contain base; every
                    // other page leads to the cancel prompt.
                    if (html.contains("Transacción Aprobada")) {
                        if (html.contains(vUrlRespPSE.replace("/actualizado", ""))) {
                            finalizarPedido(vNumeroOrden);
                        } else {
                            mensajeCancelarPago();
                        }
                    } else {
                        mensajeCancelarPago();
                    }

                }
            });

        } else {
            mensajeCancelarPago();
        }
    }

    /**
     * Asks before leaving an unfinished payment; confirming replaces the app-wide codigoPedido
     * with a new random UUID before closing the screen.
     */
    public void mensajeCancelarPago() {
        if (!isFinishing()) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(DebitoPSEActivity.this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Cancelar pago");
            sweetAlertDialog.setContentText("¿Seguro no quiere continuar con el pago?");
            sweetAlertDialog.setCancelText("Cancelar");
            sweetAlertDialog.setConfirmText("Si");
            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    ((MiApp) getApplicationContext()).codigoPedido = UUID.randomUUID().toString();
                    sDialog.dismissWithAnimation();
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                }

            });
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        }
    }

    /**
     * Reached from a matching redirect or from cancelarPago on an approved page. The shared cart,
     * order code and coordinates in MiApp are reset before the isFinishing check, so they are
     * cleared even when no dialog appears.
     */
    public void finalizarPedido(String numeroOrden) {

        ((MiApp) getApplicationContext()).ItemsCarrito.clear();
        ((MiApp) getApplicationContext()).codigoPedido = "";
        ((MiApp) getApplicationContext()).Longitud = "0";
        ((MiApp) getApplicationContext()).Latitud = "0";

        if (!isFinishing()) {
            final SweetAlertDialog alert = new SweetAlertDialog(DebitoPSEActivity.this, SweetAlertDialog.SUCCESS_TYPE);
            alert.setCancelable(false);
            alert.setTitleText("Pedido enviado con exito");
            alert.setContentText("Número de pedido " + "\n\n" + numeroOrden);
            alert.setConfirmText("Ver pedidos actuales");
            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alert.dismiss();
                    Intent intent = new Intent(DebitoPSEActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
                    // MainActivity, this one included, and PedidosActuales is passed as true.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PedidosActuales", true);
                    startActivity(intent);
                }
            });
            alert.show();
        }
    }

}
