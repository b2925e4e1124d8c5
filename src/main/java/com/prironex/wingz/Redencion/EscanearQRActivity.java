/*
 * Opens a camera scanner limited to QR codes and hands the first decoded text back to its caller.
 * The decode callback and the back button both finish the activity, setting RESULT_OK with the
 * "Codigo" extra or RESULT_CANCELED. onResume and onPause start and stop the scanner's camera, so
 * it runs only while this screen is in front.
 */
package com.prironex.wingz.Redencion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.prironex.wingz.R;

import java.util.Collections;

/**
 * Lee el código QR de una promoción con la cámara y lo devuelve en el extra "Codigo" con
 * RESULT_OK. RedimirPromocionActivity pide el permiso de la cámara antes de abrirla.
 */
public class EscanearQRActivity extends Activity {

    private DecoratedBarcodeView barcodeScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escanear_qr);

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtrasEscanearQR);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        barcodeScanner = (DecoratedBarcodeView) findViewById(R.id.barcodeScanner);
        // The decoder factory accepts only QR_CODE, so other barcode formats in view are ignored.
        barcodeScanner.setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        // Se lee un solo código: el primero que se reconoce vuelve a la pantalla de redención.
        barcodeScanner.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Codigo", result.getText());
                // The result is set before finish so the caller's onActivityResult receives the
                // code.
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here, not in onCreate, so it also restarts when the activity
        // returns from the background.
        barcodeScanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScanner.pause();
    }

    @Override
    public void onBackPressed() {
        // The system back path leaves the activity's default RESULT_CANCELED, matching the
        // on-screen back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }
}
