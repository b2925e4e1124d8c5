/*
 * Adapter for one city's saved addresses. Each row shows the address description and text, plus
 * edit and delete buttons. When seleccionar is true, checking a row's box or clicking a row calls
 * seleccionarDireccion, which returns that address to the host Activity's caller and finishes the
 * host. Edit opens AgregarEditarDireccionesActivity for a result. Delete asks for confirmation,
 * stores the row in posicionEliminar and posts the request through borrarDireccion; its
 * onPostExecute then collapses and removes the row on success. The Context must be an Activity,
 * because every action casts it to one.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonAgregarEditarDirecciones;
import ClasesJson.jsonDirecciones;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.AgregarEditarDireccionesActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

//******************************************* LISTA DE DIRECCIONES AGREGADAS*******************************************//
public class DireccionesItemList extends BaseAdapter {

    /**
     * Cast to Activity for startActivityForResult, setResult, finish and the loading panel, so the
     * adapter must be built with an Activity.
     */
    private Context context;
    /**
     * Same list object the caller passed in, so deleteCell's remove also shrinks the caller's
     * list.
     */
    private ArrayList<jsonDirecciones.dire> direcciones;
    private LayoutInflater inflater;
    /**
     * The city name is not read from the rows; it is forwarded as NombreCiudad in both the edit
     * and the selection intents.
     */
    private String nombreCiudad;
    /**
     * True means rows act as pickers; false hides each row's checkbox and adds no selection
     * listeners.
     */
    private boolean seleccionar;
    private Gson gson = new Gson();
    /**
     * Reassigned on every getView call; borrarDireccion reads it to find the row view to collapse.
     */
    private ListView listViewDirecciones;
    /**
     * One field for the whole adapter: the confirm handler writes it and onPostExecute reads it,
     * so it holds the last confirmed deletion.
     */
    private int posicionEliminar;


    public DireccionesItemList(Context c, ArrayList<jsonDirecciones.dire> direcci, String nombreCiud, boolean selec) {
        context = c;
        direcciones = direcci;
        nombreCiudad = nombreCiud;
        seleccionar = selec;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        // Rows are read straight from direcciones by position; getItem and getItemId are not used
        // for that.
        return direcciones.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so each listener
        // below captures this row's own position.
        view = inflater.inflate(R.layout.list_direcciones, parent, false);

        TextView txtDescripcion = view.findViewById(R.id.txtDescripcion);
        TextView txtDireccion = view.findViewById(R.id.txtDireccion);

        txtDescripcion.setText(direcciones.get(position).getDescripcion());
        txtDireccion.setText(direcciones.get(position).getDireccion());
        // Searches from parent (the parent itself included) for the address list; the result is
        // kept for the item click listener and for the deletion animation.
        listViewDirecciones = parent.findViewById(R.id.listViewDirecciones);
        CheckBox checkBoxDirecciones = view.findViewById(R.id.checkBoxDirecciones);

        if (seleccionar) {
            checkBoxDirecciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking a box selects; unchecking does nothing. Because selection
                    // finishes the host, the first check ends the screen.
                    if (isChecked) seleccionarDireccion(position);
                }
            });

            // The listener belongs to the whole list and is set again on every getView. It uses
            // the clicked position, not the position captured for this row.
            listViewDirecciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    seleccionarDireccion(position);
                }
            });
        } else {
            checkBoxDirecciones.setVisibility(View.GONE);
        }


        ImageButton butEditar = view.findViewById(R.id.butEditar);
        butEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agregar false marks an edit of IdDireccion. The request code 123 comes back to
                // the host Activity's onActivityResult, not to this adapter.
                Intent intent = new Intent(context, AgregarEditarDireccionesActivity.class);
                intent.putExtra("CambiaCiudad", true);
                intent.putExtra("NombreCiudad", nombreCiudad);
                intent.putExtra("IdCiudad", direcciones.get(position).getCiudId());
                intent.putExtra("Descripcion", direcciones.get(position).getDescripcion());
                intent.putExtra("Direccion", direcciones.get(position).getDireccion());
                intent.putExtra("IdDireccion", direcciones.get(position).getId());
                intent.putExtra("Agregar", false);
                intent.putExtra("ZonaId", direcciones.get(position).getZonaId());

                ((Activity) context).startActivityForResult(intent, 123);
                ((Activity) context).overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });


        ImageButton butBorrar = view.findViewById(R.id.butBorrar);
        butBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button ("Si") sends the delete request; "No" just closes the
                // dialog.
                SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText("Eliminar dirección");
                pDialog.setContentText("¿Esta seguro de eliminar la direccion " + direcciones.get(position).getDescripcion() + "?");
                pDialog.setCancelText("No");
                pDialog.setConfirmText("Si");
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        // Saved before the async call, because onPostExecute has no other way to
                        // know which row to remove.
                        posicionEliminar = position;

                        jsonAgregarEditarDirecciones.JsonAgregarDireccion postDireccion = new jsonAgregarEditarDirecciones.JsonAgregarDireccion();

                        jsonAgregarEditarDirecciones.Direcciones ptDireccion = new jsonAgregarEditarDirecciones.Direcciones();

                        // The delete body identifies the record by Id and the logged-in client's
                        // guid; the other fields are blank or zero, and ZonaId is -1.
                        ptDireccion.Id = direcciones.get(position).getId();
                        ptDireccion.Descripcion = "";
                        ptDireccion.Direccion = "";
                        ptDireccion.CiudId = 0;
                        ptDireccion.Latitud = 0;
                        ptDireccion.Longitud = 0;
                        ptDireccion.ZonaId = -1;
                        ptDireccion.GuidClient = ((MiApp) context.getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();

                        postDireccion.ptDireccion = ptDireccion;

                        String postSolicitar = Constantes.dominioURL + "/Srv.svc/Clientes/Direcciones/Del/P";
                        // args[0] is the endpoint URL and args[1] is the JSON body, as
                        // borrarDireccion.doInBackground expects.
                        new borrarDireccion().execute(postSolicitar, gson.toJson(postDireccion));

                    }
                });
                pDialog.show();

            }
        });


        return view;
    }

    /**
     * Packs the address into a result intent, sets RESULT_OK on the host and finishes it, so the
     * caller that started the host receives the chosen address.
     */
    public void seleccionarDireccion(final int position) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Descripcion", direcciones.get(position).getDescripcion());
        returnIntent.putExtra("Direccion", direcciones.get(position).getDireccion());
        returnIntent.putExtra("DireccionId", direcciones.get(position).getId());
        returnIntent.putExtra("ZonaId", direcciones.get(position).getZonaId());
        returnIntent.putExtra("CiudId", direcciones.get(position).getCiudId());
        returnIntent.putExtra("NombreCiudad", nombreCiudad);
        returnIntent.putExtra("Latitud", direcciones.get(position).getLatitud());
        returnIntent.putExtra("Longitud", direcciones.get(position).getLongitud());

        ((Activity) context).overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
        ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity) context).finish();
    }

    //borrar celda
    private void deleteCell(final View v, final int index) {
        // The address leaves the list, and notifyDataSetChanged runs, only when the collapse
        // animation ends, so the row shrinks before the data changes. index is the position
        // captured at confirmation.
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                direcciones.remove(index);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };

        // Starts the collapse of v with al attached; the actual removal happens in
        // al.onAnimationEnd.
        Utilidades.animacionCollapse(v, al);
    }


    //*****************************************BORRAR DIRECCION*******************************************

    public class borrarDireccion extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect it, whether or not the request
         * failed.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; onPostExecute dismisses the panel on every
            // outcome.
            PanelCargando.showLoading((Activity) context);
        }

        @Override
        protected String doInBackground(String... args) {

            // Stays empty if the connection fails before any data is read, and onPostExecute
            // treats an empty result as an empty response.
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(args[0]);

                urlConnection = (HttpURLConnection) url.openConnection();

                // setDoOutput with POST sends args[1] as a JSON body to the URL in args[0].
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter write = new OutputStreamWriter(urlConnection.getOutputStream());
                write.write(args[1]);
                // The body is flushed before getInputStream, which completes the request and reads
                // the reply.
                write.flush();

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which does not matter for a JSON reply.
                    result.append(line);
                }

            } catch (Exception e) {
                // Errors are only printed; the method still returns whatever text was collected.
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String resultado) {
            PanelCargando.dismiss((Activity) context);

            // An empty string means no reply text was read, for example because the request
            // failed.
            if (resultado.isEmpty()) {
                Utilidades.mensajeJsonVacio((Activity) context);
            } else {

                jsonAgregarEditarDirecciones.DireccionesDelResult direccionRespuesta = gson.fromJson(resultado, jsonAgregarEditarDirecciones.DireccionesDelResult.class);

                // Only Codigo 1 removes the row. Any other code shows the error message and keeps
                // the address. The list holds views only for its shown rows, from the first shown.
                if (direccionRespuesta.getClientesDireccionesDelPResult().getCodigo() == 1) {
                    // Example: with posicionEliminar 5 and first visible position 3, child 2 is
                    // the row that collapses, and item 5 is removed afterward.
                    deleteCell(listViewDirecciones.getChildAt(posicionEliminar - listViewDirecciones.getFirstVisiblePosition()), posicionEliminar);
                } else {
                    Utilidades.mensajeRetornoJson0((Activity) context);
                }

            }
        }
    }

}
