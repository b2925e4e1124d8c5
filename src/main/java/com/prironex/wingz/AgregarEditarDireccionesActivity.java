/*
 * Lets the user create a new client address or update an existing one; the boolean "Agregar" extra
 * picks the mode. onCreate copies the launching Intent's extras into fields and ties three
 * checkboxes into a single choice kept in opcion. It also lets the user pick a city through
 * CiudadesActivity, which comes back through onActivityResult and is stored as the tag of the city
 * label. The save button checks the inputs, builds a JSON body with Gson and runs setDireccion,
 * which POSTs it and closes the screen with RESULT_OK when the server's code is 1.
 */
package com.prironex.wingz;

import ClasesJson.jsonAgregarEditarDirecciones;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.CiudadesActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class AgregarEditarDireccionesActivity extends AppCompatActivity {

    /**
     * Address type sent as Descripcion; the checkbox listeners set it to "Casa", "Oficina", "Otro"
     * or empty, and saving is refused while it is empty.
     */
    private String opcion = "";
    private TextView txtNombreCiudad;
    private CheckBox checkBoxCasa, checkBoxOficina, checkBoxOtro;
    /**
     * Filled with String.valueOf on the raw extra, so a missing extra becomes the four-letter text
     * "null" rather than a Java null; with no extras at all these stay null.
     */
    private String nombreCiudad, descripcion, direccion;
    private int idCiudad, idDireccion, zonaId;
    /**
     * agregar selects add mode (true) or update mode (false, also the default without extras);
     * cambiaCiudad only has an effect in add mode, where it enables the city picker.
     */
    private boolean agregar, cambiaCiudad;

    /**
     * One instance serves both for serializing the request in the save handler and for parsing the
     * reply in setDireccion.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_editar_direccion);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cambiaCiudad = extras.getBoolean("CambiaCiudad");
            nombreCiudad = String.valueOf(extras.get("NombreCiudad"));
            idCiudad = extras.getInt("IdCiudad");
            descripcion = String.valueOf(extras.get("Descripcion"));
            // The option starts from the "Descripcion" extra. A missing extra leaves it empty, so
            // no box starts checked and saving asks for one.
            opcion = extras.getString("Descripcion", "");
            direccion = String.valueOf(extras.get("Direccion"));
            idDireccion = extras.getInt("IdDireccion");
            agregar = extras.getBoolean("Agregar");
            zonaId = extras.getInt("ZonaId");
        }

        final EditText txtDescripcion = (EditText) findViewById(R.id.txtDescripcion);
        final EditText txtDireccion = (EditText) findViewById(R.id.txtCelular);
        txtDireccion.setText(direccion);

        checkBoxCasa = (CheckBox) findViewById(R.id.checkBoxCasa);
        checkBoxOficina = (CheckBox) findViewById(R.id.checkBoxOficina);
        checkBoxOtro = (CheckBox) findViewById(R.id.checkBoxOtro);

        // Matching ignores case, but opcion keeps the extra's original spelling: "CASA" checks the
        // Casa box and is still sent as "CASA" unless the user touches a box. A value such as
        // "Trabajo" checks nothing yet passes the empty-option check. These run before the
        // listeners are attached, so they do not change opcion.
        if (opcion.toLowerCase().equals("casa"))
            checkBoxCasa.setChecked(true);
        if (opcion.toLowerCase().equals("oficina"))
            checkBoxOficina.setChecked(true);
        if (opcion.toLowerCase().equals("otro"))
            checkBoxOtro.setChecked(true);

        // The three listeners make the boxes mutually exclusive, and each assigns opcion only
        // after unchecking the others. Example: Oficina is checked and the user taps Casa;
        // unchecking Oficina fires its listener, which sets opcion to "", and Casa's listener then
        // sets "Casa". Assigning first would let that cascade wipe the choice. Unchecking a box by
        // hand clears opcion; the setChecked(false) on itself changes nothing because the box is
        // already unchecked.
        checkBoxCasa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkBoxOficina.setChecked(false);
                    checkBoxOtro.setChecked(false);
                    opcion = "Casa";
                } else {
                    opcion = "";
                    checkBoxCasa.setChecked(false);
                }
            }
        });

        checkBoxOficina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkBoxCasa.setChecked(false);
                    checkBoxOtro.setChecked(false);
                    opcion = "Oficina";
                } else {
                    opcion = "";
                    checkBoxOficina.setChecked(false);
                }
            }
        });

        checkBoxOtro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkBoxCasa.setChecked(false);
                    checkBoxOficina.setChecked(false);
                    opcion = "Otro";
                } else {
                    opcion = "";
                    checkBoxOtro.setChecked(false);
                }
            }
        });

        txtNombreCiudad = (TextView) findViewById(R.id.txtNombreCiudad);
        TextView txtTitulo = (TextView) findViewById(R.id.txtTituloDirecciones);

        // The city label's tag is what the save handler checks. In add mode with cambiaCiudad no
        // tag is set, so saving is blocked until a city comes back from the picker. In update mode
        // the city is fixed and the address field is disabled.
        if (agregar) {
            txtTitulo.setText("Agregar dirección");
            if (cambiaCiudad)
                txtNombreCiudad.setText("Selecciona una ciudad");
            else {
                txtNombreCiudad.setText(nombreCiudad);
                txtNombreCiudad.setTag(idCiudad);
            }
        } else {
            txtTitulo.setText("Actualizar dirección");
            txtNombreCiudad.setText(nombreCiudad);
            txtNombreCiudad.setTag(idCiudad);
            txtDireccion.setEnabled(false);
        }

        // The picker is only wired when both flags hold; request code 1 is the one
        // onActivityResult waits for.
        if (cambiaCiudad && agregar) {
            final RelativeLayout relativeLayoutCiudad = (RelativeLayout) findViewById(R.id.relativeLayoutCiudad);
            relativeLayoutCiudad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AgregarEditarDireccionesActivity.this, CiudadesActivity.class);
                    i.putExtra("TipoActivity", Utilidades.TipoActivityCiudad.DireccionesTelefonos);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
                }
            });
        }

        // Uses the same exit animation as onBackPressed.
        final ImageButton imageButtonAtras = (ImageButton) findViewById(R.id.butAtrasDirecciones);
        imageButtonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        final ImageButton imageButtonGuardarActualizar = (ImageButton) findViewById(R.id.butGuardarActualizar);
        imageButtonGuardarActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (city, description in add mode, address, option),
                // and the first failure shows a warning and returns. isFinishing keeps a dialog
                // from being opened on a closing activity.
                if (txtNombreCiudad.getTag() == null) {
                    if (!isFinishing())
                        new SweetAlertDialog(AgregarEditarDireccionesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de seleccionar una ciudad.")
                                .setConfirmText("Ok")
                                .show();
                    return;
                }
                // The description text is only required in add mode because only there is it sent,
                // appended to the address; in update mode whatever is typed in it is ignored.
                if (agregar && txtDescripcion.getText().toString().isEmpty()) {
                    if (!isFinishing())
                        new SweetAlertDialog(AgregarEditarDireccionesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de ingresar una descripción.")
                                .setConfirmText("Ok")
                                .show();
                    return;
                }
                if (txtDireccion.getText().toString().isEmpty()) {
                    if (!isFinishing())
                        new SweetAlertDialog(AgregarEditarDireccionesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de ingresar una dirección.")
                                .setConfirmText("Ok")
                                .show();
                    return;
                }
                if (opcion.isEmpty()) {
                    if (!isFinishing())
                        new SweetAlertDialog(AgregarEditarDireccionesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe seleccionar una opción entre casa, oficina u otro.")
                                .setConfirmText("Ok")
                                .show();
                    return;
                }

                jsonAgregarEditarDirecciones.JsonAgregarDireccion jsonDirec = new jsonAgregarEditarDirecciones.JsonAgregarDireccion();
                jsonAgregarEditarDirecciones.Direcciones direcciones = new jsonAgregarEditarDirecciones.Direcciones();
                // Add mode sends Id 0, ZonaId -1, the city from the label's tag and the address
                // joined to the description, e.g. "Calle 10" and "Apto 2" give "Calle 10 Apto 2".
                // Update mode resends the id, zone, address and city received in the extras, so
                // opcion is the only value the user can change there.
                if (agregar) {
                    direcciones.Id = 0;
                    direcciones.ZonaId = -1;
                    // The tag holds an Integer, set from idCiudad or from the picked city's id,
                    // and is parsed back through its text.
                    direcciones.CiudId = Integer.valueOf(txtNombreCiudad.getTag().toString());
                    direcciones.Direccion = txtDireccion.getText().toString() + " " + txtDescripcion.getText().toString();
                } else {
                    direcciones.Id = idDireccion;
                    direcciones.ZonaId = zonaId;
                    direcciones.Direccion = direccion;
                    direcciones.CiudId = idCiudad;
                }
                direcciones.Descripcion = opcion;
                // Coordinates are always sent as 0.0.
                direcciones.Latitud = 0.0;
                direcciones.Longitud = 0.0;
                // The client GUID comes from the logged-in user held by the application object.
                direcciones.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
                jsonDirec.ptDireccion = direcciones;
                // Add and update post the same wrapper, with the address under ptDireccion, to
                // different endpoints.
                if (agregar)
                    new setDireccion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Direcciones/Add/Geoc", gson.toJson(jsonDirec));
                else
                    new setDireccion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Direcciones/Upd/Geoc", gson.toJson(jsonDirec));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked city is read from the application object, not from the returned Intent; a
        // cancelled pick leaves the label and its tag unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                txtNombreCiudad.setText(((MiApp) getApplicationContext()).getciudadMSeleccionada().getNombre());
                txtNombreCiudad.setTag(((MiApp) getApplicationContext()).getciudadMSeleccionada().getId());
            }
        }
    }

    /**
     * Expects args[0] to be the URL and args[1] the JSON body. onPreExecute shows the loading
     * panel and onPostExecute hides it on the UI thread, while the request runs in doInBackground
     * on a worker thread.
     */
    public class setDireccion extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect whether or not the request
         * succeeded.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(AgregarEditarDireccionesActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Any exception, such as a network failure or an HTTP error status that makes
            // getInputStream throw, is only printed. Whatever was read until then is returned,
            // which is an empty string when the failure comes before the body.
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(args[1]);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so a multi-line body is joined without separators;
                // the JSON stays parseable.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(AgregarEditarDireccionesActivity.this);
            // An empty body means the request failed or the server sent nothing. Otherwise the
            // reply is parsed with the result class for the current mode: code 1 returns RESULT_OK
            // to the caller and closes the screen. Any other code, or a parse or null error, shows
            // a message and leaves the screen open so the user can try again.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(AgregarEditarDireccionesActivity.this);
            } else {
                try {
                    if (agregar) {
                        jsonAgregarEditarDirecciones.DireccionesAddGeocResult resultado = gson.fromJson(result, jsonAgregarEditarDirecciones.DireccionesAddGeocResult.class);
                        if (resultado.getClientesDireccionesAddGeocResult().getCodigo() == 1) {
                            setResult(Activity.RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                        } else {
                            Utilidades.mensajeRetornoJson0(AgregarEditarDireccionesActivity.this);
                        }
                    } else {
                        jsonAgregarEditarDirecciones.DireccionesUpdGeocResult resultado = gson.fromJson(result, jsonAgregarEditarDirecciones.DireccionesUpdGeocResult.class);
                        if (resultado.getClientesDireccionesUpdGeocResult().getCodigo() == 1) {
                            setResult(Activity.RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                        } else {
                            Utilidades.mensajeRetornoJson0(AgregarEditarDireccionesActivity.this);
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                    Utilidades.mensajeJsonVacio(AgregarEditarDireccionesActivity.this);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the exit animation is then set to match the back
        // button's.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }
}
