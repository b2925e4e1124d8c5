/*
 * Lets a logged-in client view and edit their account details through a chain of background HTTP
 * calls. onCreate wires the form and starts getTiposDocumentos, which loads the document types
 * and, only when the service returns code 1, starts getDatosCuenta to fetch the client's record
 * and fill the form. The document-type picker and that fill step both read the shared
 * tiposDocumentosResult field. View tags on txtTipoDocumento and txtFechaNacimiento carry the
 * chosen type id and birth date to the submit step. butActualizarCuentaClick validates the fields,
 * builds the update JSON and posts it with getActualizarDatos, which closes the screen after a
 * success dialog.
 */
package com.prironex.wingz;

import ClasesJson.jsonActualizarCliente;
import ClasesJson.jsonClientes;
import ClasesJson.jsonTipoDocumento;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActualizarCuentaActivity extends AppCompatActivity {

    /**
     * One Gson instance serves every task here: it serializes the update body and parses all three
     * service responses.
     */
    private Gson gson = new Gson();

    private TextView txtTipoDocumento,txtDocumento,txtFechaNacimiento;
    private EditText txtEmail, txtNombres,txtApellidos;
    private RadioGroup radioGroupGenero;
    private Switch switchRecibirCorreo;
    private RadioButton radioMasculino,radioFemenino;

    /**
     * Last birth date chosen in the picker or loaded from the server; it seeds the picker, and
     * while it is null the picker opens on today's date.
     */
    private Date fechaNacimiento;
    /**
     * Stays null until getTiposDocumentos parses a response, so a tap on the document-type row
     * before that does nothing; getDatosCuenta also relies on it being set, which the chained
     * start order guarantees.
     */
    private jsonTipoDocumento.tiposDocumentosResult tiposDocumentosResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizar_cuenta);

        ImageButton butAtras = findViewById(R.id.butAtrasActualizarCuenta);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish is called before overridePendingTransition so the custom animation
                // applies to this activity's exit; onBackPressed uses the same pairing.
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
            }
        });

        txtTipoDocumento = findViewById(R.id.txtTipoDocumento);
        txtDocumento = findViewById(R.id.txtDocumento);
        txtFechaNacimiento = findViewById(R.id.txtFechaNacimiento);
        txtEmail = findViewById(R.id.txtEmail);
        txtNombres = findViewById(R.id.txtNombres);
        txtApellidos = findViewById(R.id.txtApellidos);
        radioGroupGenero = findViewById(R.id.radioGroupGenero);
        switchRecibirCorreo = findViewById(R.id.switchRecibirCorreo);
        radioMasculino = findViewById(R.id.radioMasculino);
        radioFemenino = findViewById(R.id.radioFemenino);

        //*******Click evento seleccionar tipo de documento
        RelativeLayout ralativeLayoutTiposDocumentos = findViewById(R.id.ralativeLayoutTiposDocumentos);
        ralativeLayoutTiposDocumentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only built when the activity is alive and the document types have
                // loaded, because the item list comes from that result.
                if(!isFinishing() && tiposDocumentosResult != null
                        && tiposDocumentosResult.getTiposDocumentoResult() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActualizarCuentaActivity.this);
                    builder.setTitle("Selecciona el tipo de documento")
                            .setItems(tiposDocumentosResult.getTiposDocumentoResult().getListaTiposDocumentos()
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The index i from the dialog is used against
                                            // getInfo(), so this relies on getListaTiposDocumentos
                                            // listing the types in the same order as getInfo().
                                            txtTipoDocumento.setText( tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(i)
                                                    .getDescripcion());
                                            // The tag, not the visible text, is what
                                            // butActualizarCuentaClick reads and sends as
                                            // TipoDocu.
                                            txtTipoDocumento.setTag(tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(i).getId());
                                        }
                                    });
                    builder.create();
                    builder.show();
                }
            }
        });


        //*******Click evento seleccionar fecha de nacimiento
        RelativeLayout relativeLayoutFechaNacimiento = findViewById(R.id.relativeLayoutFechaNacimiento);
        relativeLayoutFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year;
                int month;
                int day;

                final Calendar c = Calendar.getInstance();
                // With no date yet the picker starts on today; otherwise it reopens on the
                // previously chosen or loaded birth date.
                if(fechaNacimiento == null){
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }else{
                    c.setTime(fechaNacimiento);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                if(!isFinishing()){
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ActualizarCuentaActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                    try {
                                        // DatePicker months are zero-based, hence the +1: choosing
                                        // 7 March 1990 arrives as (1990, 2, 7), builds "7/3/1990",
                                        // and parses to that date with the dd/MM/yyyy pattern.
                                        fechaNacimiento = sdf.parse(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("d MMMM yyyy");
                                        // Shown as day, full month name and year in the default
                                        // locale, e.g. "7 March 1990"; the Date itself goes in the
                                        // tag for submission.
                                        txtFechaNacimiento.setText(sdf2.format(fechaNacimiento));
                                        txtFechaNacimiento.setTag(fechaNacimiento);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, year, month, day);

                    //poner fecha máxima
                    c.setTime(new Date());//Carga la fecha actual en el calendario
                    // Latest selectable birth date is today minus five years; the same calendar is
                    // reset before the next limit so the two offsets do not add up.
                    c.add(Calendar.YEAR, -5); //Resta 5 años a la fecha actual
                    datePickerDialog.getDatePicker().setMaxDate(c.getTime().getTime());
                    //poner fecha minima
                    c.setTime(new Date());//Reestablece la fecha actual
                    // Earliest selectable birth date is today minus 150 years.
                    c.add(Calendar.YEAR, -150); //Resta 150 años a la fecha actual
                    datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());

                    datePickerDialog.show();
                }
            }
        });

        Button butActualizarCuenta = findViewById(R.id.butActualizarCuenta);
        Utilidades.buttonColorNaranja(butActualizarCuenta);
        butActualizarCuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butActualizarCuentaClick();
            }
        });

        // Starts the load chain: document types first, then the client's data, since filling the
        // form needs the type list to resolve the stored type.
        new getTiposDocumentos().execute();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
    }

    /**
     * Checks the fields in order and stops at the first failure, marking that field with an error
     * and focusing it; only when all pass does it build the update request and start
     * getActualizarDatos.
     */
    public void butActualizarCuentaClick(){
        // A missing tag means no type was picked and none was loaded from the server.
        if(txtTipoDocumento.getTag() == null){
            if(!isFinishing()){
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Informaci\u00f3n")
                        .setContentText("Por favor seleccione un tipo de documento.")
                        .setConfirmText("Ok")
                        .show();
            }

            return;
        }

        // Errors from an earlier attempt are cleared first so only the current failing field stays
        // marked.
        txtEmail.setError(null);
        txtNombres.setError(null);
        txtApellidos.setError(null);

        //*******Validar el correo
        if(txtEmail.getText().toString().length() <= 4){
            // Reached for four characters or fewer; for example "a@b." is rejected here before the
            // format check.
            txtEmail.setError("Por favor ingres\u00e9 un correo valida.");
            txtEmail.requestFocus();
            return;
        }

        // Longer text must still pass the format check in Utilidades.esEmail.
        if(!Utilidades.esEmail(txtEmail.getText().toString())){
            txtEmail.setError("Por favor ingres\u00e9 un correo valida.");
            txtEmail.requestFocus();
            return;
        }

        //*******Validar el nombre
        if(txtNombres.getText().toString().length() <= 2){
            // Names and surnames need at least three characters: "Al" is rejected, "Ana" is
            // accepted.
            txtNombres.setError("Por favor ingres\u00e9 un nombre v\u00e1lido.");
            txtNombres.requestFocus();
            return;
        }

        //*******Validar el apellido
        if(txtApellidos.getText().toString().length() <= 2){
            txtApellidos.setError("Por favor ingres\u00e9 un apellido v\u00e1lido.");
            txtApellidos.requestFocus();
            return;
        }

        jsonActualizarCliente.jsonActualizar actualizar = new jsonActualizarCliente.jsonActualizar();
        jsonActualizarCliente.actualizarCliente cliente = new jsonActualizarCliente.actualizarCliente();

        // The client id comes from the login session held by the application object, not from the
        // form.
        cliente.Id = ((MiApp)getApplicationContext()).
                getUsuarioLogin().getInfo().getClientGuid();
        // The tag holds the type id set either by the picker or by getDatosCuenta.
        cliente.TipoDocu = (Integer)txtTipoDocumento.getTag();
        cliente.NumeDocu = txtDocumento.getText().toString();
        cliente.Nombres = txtNombres.getText().toString();
        cliente.Apellidos = txtApellidos.getText().toString();
        cliente.Email = txtEmail.getText().toString();
        //****Obtener el genero
        if(radioMasculino.isChecked()){
            // If neither radio button is checked, an empty gender is sent.
            cliente.Genero = "M";
        }else if(radioFemenino.isChecked()){
            cliente.Genero = "F";
        }else{
            cliente.Genero = "";
        }

        // The birth date is sent as yyyy-MM-dd, e.g. 7 March 1990 becomes "1990-03-07"; with no
        // date an empty string is sent.
        if(txtFechaNacimiento.getTag() != null){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            cliente.FechNaci = sdf.format((Date)txtFechaNacimiento.getTag());
        }else{
            cliente.FechNaci = "";
        }

        // Clave is always sent empty from this screen.
        cliente.Clave = "";
        if(switchRecibirCorreo.isChecked()){
            // The mail preference goes as "SI" or "NO", the same values getDatosCuenta reads back.
            cliente.EnviMail = "SI";
        }else{
            cliente.EnviMail = "NO";
        }

        actualizar.ptCliente = cliente;
        // The body wraps the client under ptCliente and is posted to the Clientes/Upd path.
        new getActualizarDatos().execute(Constantes.dominioURL+"/Srv.svc/Clientes/Upd",gson.toJson(actualizar));
    }

    /**
     * POSTs the JSON in params[1] to the URL in params[0] and reports the outcome; the loading
     * panel covers the whole request.
     */
    public class getActualizarDatos extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect it after any failure.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ActualizarCuentaActivity.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            String params = strings[1];

            StringBuilder result = new StringBuilder();
            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // The body is written and flushed before getInputStream, which sends the request
                // and waits for the response.
                OutputStreamWriter streamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                streamWriter.write(params);
                streamWriter.flush();

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }catch (Exception e){
                // Any failure is only logged; the method then returns whatever text was read,
                // which is empty if the request failed before the response arrived.
                e.printStackTrace();
            } finally {
                try {
                    // The connection can still be null if the URL or openConnection failed.
                    if(urlConnection != null){
                        urlConnection.disconnect();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // The panel is dismissed first so every branch below leaves the screen usable.
            PanelCargando.dismiss(ActualizarCuentaActivity.this);
            if(s.isEmpty()){
                Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
                return;
            }

            try {
                jsonActualizarCliente.clientesResult resp = gson.fromJson(s,
                        jsonActualizarCliente.clientesResult.class);

                // Only code 1 counts as success; any other code, and any parse failure, shows the
                // generic empty-response message.
                if(resp.getClientesUpdResult().getCodigo() == 1){
                    if(!isFinishing()){
                        SweetAlertDialog pDialog = new SweetAlertDialog(ActualizarCuentaActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog.setTitleText("Informaci\u00f3n");
                        pDialog.setContentText("Los cambios se realizaron con exito.");
                        pDialog.setConfirmText("Ok");
                        // The screen closes only when the success dialog is dismissed, so the user
                        // sees the confirmation first.
                        pDialog.setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        finish();
                                    }
                                }
                        );
                        pDialog.show();
                    }
                }else{
                    Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
                }
            }catch(Exception e){
                Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
            }
        }
    }

    /**
     * GETs the document-type list and, on success, starts getDatosCuenta while keeping the loading
     * panel open across both requests.
     */
    public class getTiposDocumentos extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ActualizarCuentaActivity.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();
            try {
                // The service key is placed in the URL path ahead of the TiposDocumento resource.
                String clave = Utilidades.claveWebService();
                URL url = new URL(Constantes.dominioURL+"/srv.svc/"+clave+"/TiposDocumento");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    if(urlConnection != null){
                        urlConnection.disconnect();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Each failure branch dismisses the panel itself, because on success the panel stays
            // up for getDatosCuenta.
            if(s.isEmpty()){
                PanelCargando.dismiss(ActualizarCuentaActivity.this);
                Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
                return;
            }

            try {
                tiposDocumentosResult = gson.fromJson(s, jsonTipoDocumento.tiposDocumentosResult.class);
                // The result is stored in the field before its code is checked, so the picker can
                // use it even if the code is not 1.
                if(tiposDocumentosResult.getTiposDocumentoResult().getRetorno().getCodigo() == 1){
                    String clave = Utilidades.claveWebService();
                    // The client record URL ends with the session's client GUID, using the same
                    // key scheme as the document-type request.
                    new ActualizarCuentaActivity.getDatosCuenta().execute(Constantes.dominioURL+"/srv.svc/"
                            +clave+"/Clientes/Get2/"+((MiApp)getApplicationContext()).
                            getUsuarioLogin().getInfo().getClientGuid());
                }else{
                    PanelCargando.dismiss(ActualizarCuentaActivity.this);
                    Utilidades.mensajeRetornoJson0(ActualizarCuentaActivity.this);
                }
            }catch(Exception e){
                PanelCargando.dismiss(ActualizarCuentaActivity.this);
                Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
            }
        }
    }

    /**
     * GETs the client's record and fills the form with it; it shows no panel of its own because
     * the one opened by getTiposDocumentos is still up.
     */
    public class getDatosCuenta extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            StringBuilder result = new StringBuilder();
            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    if(urlConnection != null){
                        urlConnection.disconnect();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // This dismisses the panel opened by getTiposDocumentos, ending the load chain on
            // every path.
            PanelCargando.dismiss(ActualizarCuentaActivity.this);
            if(s.isEmpty()){
                Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
                return;
            }

            try {
                jsonClientes.clientesResult clientesResult = gson.fromJson(s, jsonClientes.clientesResult.class);
                if(clientesResult.getClientesGet2Result().getCodigo() == 1){
                    txtApellidos.setText(clientesResult.getClientesGet2Result().getInfo().getApellidos());
                    txtNombres.setText(clientesResult.getClientesGet2Result().getInfo().getNombres());
                    txtDocumento.setText(clientesResult.getClientesGet2Result().getInfo().getNumeDocu());
                    txtEmail.setText(clientesResult.getClientesGet2Result().getInfo().getEmail());

                    // The comparison ignores case, so "si" or "Si" also turns the switch on.
                    if(clientesResult.getClientesGet2Result().getInfo().getEnviMail().toUpperCase().contentEquals("SI")){
                        switchRecibirCorreo.setChecked(true);
                    }else{
                        switchRecibirCorreo.setChecked(false);
                    }

                    // A gender other than M or F leaves both radio buttons in their current state.
                    if(clientesResult.getClientesGet2Result().getInfo().getGenero().toUpperCase().contentEquals("M")){
                        radioMasculino.setChecked(true);
                        radioFemenino.setChecked(false);
                    }else if(clientesResult.getClientesGet2Result().getInfo().getGenero().toUpperCase().contentEquals("F")){
                        radioFemenino.setChecked(true);
                        radioMasculino.setChecked(false);
                    }

                    // The stored type id is mapped to a position in the loaded list, and that
                    // entry fills both the visible text and the tag.
                    int indexTipoDocumento = tiposDocumentosResult.getTiposDocumentoResult().
                            buscarDocumento(clientesResult.getClientesGet2Result().getInfo().getTipoDocu());

                    txtTipoDocumento.setText( tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(indexTipoDocumento)
                            .getDescripcion());
                    txtTipoDocumento.setTag(tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(indexTipoDocumento).getId());

                    // The server sends the birth date as dd/MM/yyyy, e.g. "07/03/1990", unlike the
                    // yyyy-MM-dd used when sending.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        // An empty date leaves the field blank and fechaNacimiento unchanged; a
                        // null one throws and ends in the outer catch.
                        if(!clientesResult.getClientesGet2Result().getInfo().getFechNaci().equals("")){
                            fechaNacimiento = sdf.parse(clientesResult.getClientesGet2Result().getInfo().getFechNaci());
                            SimpleDateFormat sdf2 = new SimpleDateFormat("d MMMM yyyy");
                            txtFechaNacimiento.setText(sdf2.format(fechaNacimiento));
                            txtFechaNacimiento.setTag(fechaNacimiento);
                        }
                    } catch (ParseException e) {
                        // An unparseable date is only logged, and the fields filled above stay as
                        // they are.
                        e.printStackTrace();
                    }
                }else{
                    Utilidades.mensajeRetornoJson0(ActualizarCuentaActivity.this);
                }
            }catch(Exception e){
                // Any other failure while reading the record, such as a missing part of the
                // response, shows the generic empty-response message.
                Utilidades.mensajeJsonVacio(ActualizarCuentaActivity.this);
            }
        }
    }

}
