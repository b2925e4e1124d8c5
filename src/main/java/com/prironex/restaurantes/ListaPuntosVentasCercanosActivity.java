/*
 * Reads a serialized list of nearby sales points from the Lista extra and shows it through the
 * nested adapter. A tap opens ComoLlegarActivity with the tapped point's coordinates and name. The
 * activity and its adapter share one list object, so a tapped position indexes the same entry its
 * row was built from. Both the header button and the system back key close the screen with the
 * same animation.
 */
package com.prironex.restaurantes;

import ClasesJson.jsonPuntoVentaCercanos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.wingz.R;

import java.util.ArrayList;

/**
 * Los puntos de venta cercanos que encontró MapaCercanosActivity, como lista. Tocar uno abre el
 * camino hasta él, como el botón "Cómo llegar" del mapa.
 */
public class ListaPuntosVentasCercanosActivity extends AppCompatActivity {

    /**
     * Starts empty, so a missing extra gives the adapter an empty list rather than null.
     */
    private ArrayList<jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo> puntosVenta = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_puntos_ventas_cercanos);

        Bundle extras = getIntent().getExtras();
        // Checking get first avoids casting a missing entry. The unchecked cast assumes the sender
        // stored this exact list type under Lista.
        if (extras != null && extras.get("Lista") != null) {
            puntosVenta = (ArrayList<jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo>) extras.getSerializable("Lista");
        }

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtrasListaCercanos);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        ListView listViewPuntosCercanos = (ListView) findViewById(R.id.listViewPuntosCercanos);
        // The adapter gets this same list reference, which onItemClick below reads by position.
        listViewPuntosCercanos.setAdapter(new PuntosVentaCercanosList(this, puntosVenta));
        listViewPuntosCercanos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns null, so the tapped point is read from the list
                // instead.
                jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo puntoVenta = puntosVenta.get(position);
                Intent intent = new Intent(ListaPuntosVentasCercanosActivity.this, ComoLlegarActivity.class);
                // ComoLlegarActivity reads both coordinates with getDouble, so they must arrive as
                // double values; a value of any other type reads back as 0.
                intent.putExtra("LongitudDestino", puntoVenta.getLongitud());
                intent.putExtra("LatitudDestino", puntoVenta.getLatitud());
                intent.putExtra("NombreRest", puntoVenta.getNombre());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Una fila por punto: nombre, distancia, dirección y horario, como el diálogo del mapa.
     */
    static class PuntosVentaCercanosList extends BaseAdapter {

        /**
         * The class is static, so it holds no reference to the activity, only the list and an
         * inflater.
         */
        private ArrayList<jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo> puntosVenta;
        private LayoutInflater inflater;

        PuntosVentaCercanosList(Context context, ArrayList<jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo> puntos) {
            this.puntosVenta = puntos;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return puntosVenta.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.list_puntos_venta_cercanos, parent, false);

            // The distance is shown as String.valueOf gives it, followed by km; for example, 2.5
            // becomes "2.5 km". The hours are lower-cased and joined with "hasta", as Ciudad2List
            // does.
            jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo puntoVenta = puntosVenta.get(position);

            ((TextView) view.findViewById(R.id.txtNombrePunto)).setText(puntoVenta.getNombre());
            ((TextView) view.findViewById(R.id.txtDistanciaPunto)).setText(String.valueOf(puntoVenta.getDistancia()) + " km");
            ((TextView) view.findViewById(R.id.txtDireccionPunto)).setText(puntoVenta.getDireccion());
            ((TextView) view.findViewById(R.id.txtHorarioPunto)).setText(puntoVenta.getAbreAlas().toLowerCase() + " hasta " + puntoVenta.getCierraAlas().toLowerCase());

            return view;
        }
    }
}
