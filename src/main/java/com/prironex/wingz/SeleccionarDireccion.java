package com.prironex.wingz;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Lista todas las direcciones del cliente, agrupadas por ciudad, para escoger la del domicilio:
 * es DireccionesActivity sin ciudad, en modo selección. La dirección escogida la devuelve
 * DireccionesItemList.seleccionarDireccion al que llamó.
 */
public class SeleccionarDireccion extends DireccionesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        seleccionar = true;
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txtTituloDirecciones)).setText("Selecciona la dirección");
    }
}
