/*
 * Collects the payer's address, phone and email as one step in the checkout chain. onCreate copies
 * the order and card details from the incoming extras into fields. The Siguiente button checks the
 * three inputs in order, stopping at the first failure, then forwards every copied value plus the
 * payer data to FinalizarPedidoActivity with request code 200. onActivityResult closes this screen
 * when that activity returns RESULT_CANCELED, so a cancellation travels back along the chain.
 */
package com.prironex.domicilio;

import ClasesUtilidades.Utilidades;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;

public class DatosPagadorActivity extends AppCompatActivity {

    private EditText txtDireccion, txtTelefono, txtEmail ;
    /**
     * Filled with getInt, which yields 0 when the extra is absent.
     */
    public int DireccionId;
    public int TelefonoId,ZonaId;
    /**
     * The card fields start as "" and keep that value only when the intent carries no extras at
     * all.
     */
    private String direccion, telefono, formaPago, tipoPagoId,observacion,numeroTarjetaCredito = "",mes = "",año = "",cvv = "",nombreTitular = "",tipoTarjetaCredito = "";
    private MiApp.ValoresPedido valoresPedido;
    /**
     * Defaults to 1, but getInt overwrites it with 0 if extras exist without NumeroCuotas.
     */
    private int numeroCuotas = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_pagador);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // String.valueOf on a missing key produces the text "null", whereas the getString
            // calls below yield a real null.
            direccion = String.valueOf(extras.get("Direccion"));
            telefono = String.valueOf(extras.get("Telefono"));
            formaPago = String.valueOf(extras.get("FormaPago"));
            tipoPagoId = String.valueOf(extras.get("TipoPagoId"));
            observacion = String.valueOf(extras.get("Observacion"));
            ZonaId = extras.getInt("ZonaId");
            TelefonoId = extras.getInt("TelefonoId");
            DireccionId = extras.getInt("DireccionId");
            nombreTitular = extras.getString("NombreTitular");
            // Spaces are stripped, so "1234 5678" is forwarded as "12345678".
            numeroTarjetaCredito = String.valueOf(extras.get("NumeroTarjetaCredito")).replace(" ","");
            mes = extras.getString("Mes");
            año = extras.getString("Año");
            cvv = String.valueOf(extras.get("CVV"));
            tipoTarjetaCredito = extras.getString("TipoTarjetaCredito");
            numeroCuotas = extras.getInt("NumeroCuotas");
            // The order totals computed earlier are passed on unchanged to the next screen.
            valoresPedido = (MiApp.ValoresPedido) extras.getSerializable("ValoresPedido");
        }

        txtDireccion = findViewById(R.id.txtDireccion);
        txtTelefono = findViewById(R.id.txtCelular);
        txtEmail = findViewById(R.id.txtEmail);

        ImageButton butAtras = findViewById(R.id.butAtras);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_left);
            }
        });

        Button butSiguiente = Utilidades.imageButtonColorVerde((Button) findViewById(R.id.butSiguiente));
        butSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the previous errors so that only the current failure is flagged.
                txtDireccion.setError(null);
                txtTelefono.setError(null);

                if (txtDireccion.getText().toString().isEmpty()){
                    txtDireccion.setError("Por favor ingresé una dirección.");
                    txtDireccion.requestFocus();
                    return;
                }

                // At least six characters are required: "12345" is rejected and "123456" passes.
                if (txtTelefono.getText().toString().length() <= 5){
                    txtTelefono.setError("Por favor ingresé un telefono válido.");
                    txtTelefono.requestFocus();
                    return;
                }

                if (!Utilidades.esEmail(txtEmail.getText().toString())){
                    txtEmail.setError("Por favor ingresé un email valida.");
                    txtEmail.requestFocus();
                    return;
                }

                Utilidades.ocultarTeclado(DatosPagadorActivity.this);

                Intent i = new Intent(DatosPagadorActivity.this, FinalizarPedidoActivity.class);
                i.putExtra("Direccion", direccion);
                i.putExtra("Telefono", telefono);
                // Celular is read straight from the incoming intent rather than from a stored
                // field.
                i.putExtra("Celular", getIntent().getStringExtra("Celular"));
                i.putExtra("FormaPago", formaPago);
                i.putExtra("TipoPagoId", tipoPagoId);
                i.putExtra("Observacion", observacion);
                i.putExtra("DireccionId", DireccionId);
                i.putExtra("TelefonoId", TelefonoId);
                i.putExtra("ZonaId", ZonaId);

                i.putExtra("NombreTitular", nombreTitular);
                i.putExtra("NumeroTarjetaCredito", numeroTarjetaCredito);
                i.putExtra("NumeroCuotas", numeroCuotas);
                i.putExtra("Mes", mes);
                i.putExtra("Año", String.valueOf(año));
                i.putExtra("CVV", cvv);
                i.putExtra("TipoTarjetaCredito", tipoTarjetaCredito);

                i.putExtra("DireccionPagador", txtDireccion.getText().toString());
                i.putExtra("TelefonoPagador", txtTelefono.getText().toString());
                i.putExtra("EmailPagador", txtEmail.getText().toString());

                i.putExtra("ValoresPedido", valoresPedido);
                // Request code 200 is the one matched in onActivityResult.
                startActivityForResult(i,200);
                overridePendingTransition(R.anim.activity_open_translate_left,R.anim.activity_close_scale);

            }
        });

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // Only a cancellation closes this screen; any other result leaves the payer form open.
            if(resultCode == RESULT_CANCELED){
                finish();
            }
        }
    }

}
