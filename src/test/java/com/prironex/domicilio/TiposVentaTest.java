package com.prironex.domicilio;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.prironex.wingz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import servidor.Catalogo;

public class TiposVentaTest extends PruebaPedido {

    @Test
    public void nuestrosProductosMuestraLosTiposDeVentaDelServicio() {
        Dialog d = tiposDeVenta(inicio());
        assertEquals("Domicilio", ((Button) d.findViewById(R.id.butDomicilio)).getText().toString());
        assertEquals("Para llevar", ((Button) d.findViewById(R.id.butLlevar)).getText().toString());
        assertEquals("En el restaurante", ((Button) d.findViewById(R.id.butMesa)).getText().toString());
    }

    @Test
    public void losTiposQueNoSeOfrecenSeOcultan() {
        List<Catalogo.TipoVenta> todos = servidor.catalogo.tiposVenta;
        try {
            servidor.catalogo.tiposVenta = new ArrayList<>(todos.subList(0, 1));
            Dialog d = tiposDeVenta(inicio());
            assertEquals(View.VISIBLE, d.findViewById(R.id.butDomicilio).getVisibility());
            assertEquals(View.GONE, d.findViewById(R.id.butSinFilas).getVisibility());

            servidor.catalogo.tiposVenta = new ArrayList<>(todos.subList(2, 3));
            d = tiposDeVenta(inicio());
            assertEquals(View.GONE, d.findViewById(R.id.butDomicilio).getVisibility());
            assertEquals(View.VISIBLE, d.findViewById(R.id.butSinFilas).getVisibility());
            assertEquals(View.GONE, d.findViewById(R.id.butLlevar).getVisibility());
            assertEquals(View.VISIBLE, d.findViewById(R.id.butMesa).getVisibility());

            servidor.catalogo.tiposVenta = new ArrayList<>();
            clic(inicio(), R.id.butNuevoPedido);
            dialogo("no hay restaurantes disponibles");
        } finally {
            servidor.catalogo.tiposVenta = todos;
        }
    }
}
