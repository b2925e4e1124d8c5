/*
 * Shows a screen whose web view loads a fixed remote page, with JavaScript enabled and allowed to
 * open windows on its own. Both ways out, the on-screen back arrow and the back key, close the
 * activity with the same pair of exit animations.
 */
package com.prironex.wingz;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class PoliticasActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_politicas);

        ImageButton butAtras = findViewById(R.id.butAtrasCrearCuenta);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The override must come right after finish so that this closing uses these
                // animations instead of the default ones.
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
            }
        });


        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl("https://app.example/terminosycondiciones");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, so the override below applies to that
        // closing, just as with the back arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
    }
}
