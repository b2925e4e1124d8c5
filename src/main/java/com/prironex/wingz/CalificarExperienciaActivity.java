/*
 * Shows a web page inside the app with JavaScript enabled, and closes with an upward slide from
 * either the toolbar button or the back key.
 */
package com.prironex.wingz;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class CalificarExperienciaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar_experiencia);

        ImageButton butAtrasCrearCuenta = findViewById(R.id.butAtrasCrearCuenta);
        butAtrasCrearCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        // Iniciar direccion en el webView
        WebView myWebView = findViewById(R.id.webView);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript and windows opened by scripts are allowed so the page's own scripts can run
        // inside the WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.loadUrl("https://encuesta.example/app/#/datos_tienda/");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }
}
