/*
 * Runs a two-tab screen for signing in and creating a customer account against a JSON web service.
 * Sign-in sends either an email or an all-digit document number, with the Utilidades.sha1 form of
 * the password. When the reply's Codigo is 1, it stores the returned user in a session file and on
 * MiApp, then finishes with RESULT_OK. The Registrar tab loads document types on demand, checks on
 * field blur whether the document number or email is already registered, validates the form and
 * posts it; a successful registration chains straight into an email sign-in. Each request runs in
 * its own AsyncTask, and the tipoValidacion field must be set before a sign-in task starts,
 * because its result handler reads it to pick the response wrapper to parse.
 */
package com.prironex.wingz;

import ClasesJson.jsonExisteNumeDocuEmail;
import ClasesJson.jsonInicioSesion;
import ClasesJson.jsonRegistrarCliente;
import ClasesJson.jsonTipoDocumento;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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

public class IniciarRegistrarUsuarioActivity extends Activity {

    /**
     * One Gson instance serializes every request body and parses every response. The AsyncTask
     * callbacks that use it run on the UI thread.
     */
    private Gson gson = new Gson();


    //Elementos para inicio de sesión
    private EditText txtDocumentoEmail;
    /**
     * Holds the plain password typed on the sign-in tab; only its Utilidades.sha1 form is put into
     * the request.
     */
    private EditText txtPassword;
    /**
     * Records which sign-in endpoint was called, so the result handler knows which JSON wrapper
     * class the reply comes in.
     */
    public enum TipoValidacion{
        Email,
        Documento
    }
    /**
     * Shared between butIngresarClick, getRegistrarCliente and getInicioSesion.onPostExecute. With
     * neither value set, the sign-in result is never parsed and no message is shown.
     */
    TipoValidacion tipoValidacion = null;

    //Elementos para registrar la cuenta
    private jsonTipoDocumento.tiposDocumentosResult tiposDocumentosResult;

    /**
     * Besides the description text, the tag of this view carries the selected document type id. A
     * null tag means no type is chosen, which blocks registration and the document/email existence
     * check.
     */
    private TextView txtTipoDocumento;
    private EditText txtDocumento;
    private TextView txtFechaNacimiento;
    private EditText txtEmail;
    private EditText txtNombres;
    private EditText txtApellidos;
    private RadioGroup radioGroupGenero;
    private RadioButton radioMasculino;
    private RadioButton radioFemenino;
    private EditText txtClave;
    private EditText txtRepetirClave;
    private Switch switchPoliticas;
    private Switch switchRecibirCorreo;

    /**
     * Birth date last chosen in the picker; null until one is set. The picker reopens on this
     * date, and the same value is mirrored into the tag of txtFechaNacimiento, which is what
     * registration reads.
     */
    private Date fechaNacimiento;

    //Cargar los elementos
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_iniciar_registrar_usuario);

        //Agregar los tabs
        TabHost host = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before addTab when a TabHost is found by id outside a TabActivity;
        // otherwise adding tabs fails.
        host.setup();
        //Tab de Iniciar sesión
        TabHost.TabSpec spec = host.newTabSpec("IniciarSesion");
        // Each tab shows an existing view from the layout, by id, instead of a separate activity.
        spec.setContent(R.id.IniciarSesion);
        spec.setIndicator("Iniciar sesión");
        host.addTab(spec);
        //Tab de Registrar
        spec = host.newTabSpec("Registrar");
        spec.setContent(R.id.Registrar);
        spec.setIndicator("Registrar");
        host.addTab(spec);

        // Extras are optional; without them the screen opens on the sign-in tab and document types
        // are not fetched yet.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean returns false when the key is missing, so only an explicit true opens the
            // Registrar tab.
            if(extras.getBoolean("Registrar")) {
                //Mostrar el mensaje de si ya se encuentra registrado
                host.setCurrentTab(1);
                // The tab change listener is only attached further down, so setCurrentTab(1) above
                // does not fire it; the notice and the type fetch are triggered by hand here
                // instead.
                mensajeSiEstaRegistrado();

                // On a freshly created activity the field is still null at this point, so the
                // fetch starts here.
                if (tiposDocumentosResult == null){
                    new getTiposDocumentos().execute();
                }
            }
        }

        // Each switch to the Registrar tab shows the notice again; the document types are fetched
        // only while none have been parsed yet.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // The string is the tag given to newTabSpec, not the visible label, so renaming
                // either tag breaks this check.
                if (s.equals("Registrar")){
                    //Mostrar el mensaje de si ya se encuentra registrado
                    mensajeSiEstaRegistrado();
                    if (tiposDocumentosResult == null){
                        new getTiposDocumentos().execute();
                    }
                }
            }
        });

        //Elementos para iniciar sesión
        txtDocumentoEmail = (EditText)findViewById(R.id.txtDocumentoEmailSesion);
        txtPassword = (EditText)findViewById(R.id.txtPasswordSesion);

        // buttonColorVerde returns the same button it receives, which lets the click listener be
        // chained onto the call.
        Utilidades.buttonColorVerde((Button)findViewById(R.id.butIngresarSesion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butIngresarClick();
            }
        });

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtras);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() comes first, then overridePendingTransition, so the exit animation
                // applies to this closing activity. onBackPressed uses the same pair of
                // animations.
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        TextView butRecuperarClave = (TextView) findViewById(R.id.butRecuperarClave);
        // Html.fromHtml is used only to show the link text underlined.
        butRecuperarClave.setText(Html.fromHtml("<p><u>Olvidé mi contraseña</u></p>"));
        butRecuperarClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butRecuperarClaveClick();
            }
        });


        //Elementos para registrar la cuenta
        txtTipoDocumento = (TextView) findViewById(R.id.txtTipoDocumento);
        txtDocumento = (EditText)findViewById(R.id.txtDocumento);
        txtFechaNacimiento = (TextView)findViewById(R.id.txtFechaNacimiento);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtNombres = (EditText)findViewById(R.id.txtNombres);
        txtApellidos = (EditText)findViewById(R.id.txtApellidos);
        radioGroupGenero = (RadioGroup) findViewById(R.id.radioGroupGenero);
        radioMasculino = (RadioButton) findViewById(R.id.radioMasculino);
        radioFemenino = (RadioButton) findViewById(R.id.radioFemenino);
        txtClave = (EditText)findViewById(R.id.txtClave);
        txtRepetirClave = (EditText)findViewById(R.id.txtRepetirClave);
        switchPoliticas = (Switch)findViewById(R.id.switchPoliticas);
        switchRecibirCorreo = (Switch)findViewById(R.id.switchRecibirCorreo);


        //Lista de tipos de documento
        RelativeLayout relativeLayoutTiposDocumentos = (RelativeLayout)findViewById(R.id.ralativeLayoutTiposDocumentos);
        // While the types are not loaded, a tap starts the download instead of opening the list;
        // once it succeeds, the user must tap again to choose.
        relativeLayoutTiposDocumentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tiposDocumentosResult == null){
                    new getTiposDocumentos().execute();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(IniciarRegistrarUsuarioActivity.this);
                    // The dialog lists the names from getListaTiposDocumentos. The tapped position
                    // is then used to index getInfo, so both must come in the same order.
                    builder.setTitle("Selecciona el tipo de documento")
                       .setItems(tiposDocumentosResult.getTiposDocumentoResult().getListaTiposDocumentos(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The description is shown to the user, and the id goes into the
                                // tag, where it is later read back with an Integer cast when
                                // building requests.
                                txtTipoDocumento.setText(tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(which).getDescripcion());
                                txtTipoDocumento.setTag(tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(which).getId());
                            }
                        });
                    builder.create();
                    builder.show();
                }
            }
        });

        //Mostrar el diálogo de la Fecha de nacimiento
        RelativeLayout relativeLayoutFechaNacimiento = (RelativeLayout)findViewById(R.id.relativeLayoutFechaNacimiento);
        // Opens a date picker limited to ages between 5 and 150 years, starting on the current
        // birth date or on today when none is set.
        relativeLayoutFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mYear;
                int mMonth;
                int mDay;
                Calendar mcurrentDate = Calendar.getInstance();
                // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog
                // expects, so no adjustment is needed here.
                if(fechaNacimiento == null){
                    mYear = mcurrentDate.get(Calendar.YEAR);
                    mMonth = mcurrentDate.get(Calendar.MONTH);
                    mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                }else{
                    mcurrentDate.setTime(fechaNacimiento);
                    mYear = mcurrentDate.get(Calendar.YEAR);
                    mMonth = mcurrentDate.get(Calendar.MONTH);
                    mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                }

                // The wrapper forces the Holo light dialog theme on the picker, whatever the
                // activity theme is.
                ContextThemeWrapper cw = new ContextThemeWrapper( IniciarRegistrarUsuarioActivity.this, android.R.style.Theme_Holo_Light_Dialog);
                DatePickerDialog datePickerDialog = new DatePickerDialog(cw, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
                        try {

                            // The picker reports zero-based months, hence the +1. For example,
                            // year 1990, monthOfYear 0 and dayOfMonth 5 build "5/1/1990", which
                            // parses to 5 January 1990.
                            fechaNacimiento = formatDate.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            // The display form spells out the month in the device's default
                            // locale, for example "5 January 1990"; the request later uses a
                            // different, numeric format.
                            SimpleDateFormat formatDate2 = new SimpleDateFormat("d MMMM yyyy");
                            txtFechaNacimiento.setText(formatDate2.format(fechaNacimiento));
                            // The tag keeps the Date itself, so butRegistrarmeClick does not need
                            // to reparse the displayed text.
                            txtFechaNacimiento.setTag(fechaNacimiento);
                        } catch (ParseException e) {
                            // On a parse failure only the stack trace is logged; the field, the
                            // text and the tag keep their earlier values.
                            e.printStackTrace();
                        }
                    }
                },mYear, mMonth, mDay);

                //Limitar la edad entre 5 y 150 años
                mcurrentDate.setTime( new Date() );
                // The latest selectable day is today minus 5 years; for example, opened on 10
                // March 2024, nothing after 10 March 2019 can be chosen.
                mcurrentDate.add( Calendar.YEAR, -5 );
                datePickerDialog.getDatePicker().setMaxDate(mcurrentDate.getTime().getTime());
                mcurrentDate.setTime( new Date() );
                // The earliest selectable day is today minus 150 years, reusing the same Calendar
                // after resetting it to now.
                mcurrentDate.add( Calendar.YEAR, -150 );
                datePickerDialog.getDatePicker().setMinDate(mcurrentDate.getTime().getTime());

                datePickerDialog.show();
            }
        });

        //Ver las políticas
        TextView butPoliticas = (TextView) findViewById(R.id.butPoliticas);
        butPoliticas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PoliticasActivity without waiting for a result; the policy switch has to
                // be turned on by hand afterwards.
                Intent intent = new Intent(IniciarRegistrarUsuarioActivity.this, PoliticasActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });


        //Botón para registrarme en la cuenta
        Button butRegistrarCuenta = (Button) findViewById(R.id.butRegistrarCuenta);
        Utilidades.buttonColorVerde(butRegistrarCuenta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butRegistrarmeClick();
            }
        });

        //Evento cuando cambia el focus del txtDocumento
        txtDocumento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The check fires when the document field loses focus, but only when focus is not
            // moving into the email field, a type is selected, and both fields have text. This
            // way, moving between the two fields does not send a request.
            @Override
            public void onFocusChange(View view, boolean b) {
                //Verificar si el tipo doc y en numero doc y email no existen en BD
                if (txtTipoDocumento.getTag() != null && !b && !txtEmail.hasFocus() && txtDocumento.getText().toString().length() > 0 && txtEmail.getText().toString().length() > 0) {
                    jsonExisteNumeDocuEmail.JsonExisteNumeDocuEmail jsonExisteNumeDocuEmail = new jsonExisteNumeDocuEmail.JsonExisteNumeDocuEmail();
                    jsonExisteNumeDocuEmail.ExisteNumeDocuEmail ExisteNumeDocuEmail = new jsonExisteNumeDocuEmail.ExisteNumeDocuEmail();
                    ExisteNumeDocuEmail.Email = txtEmail.getText().toString();
                    ExisteNumeDocuEmail.NumeDocu = txtDocumento.getText().toString();
                    // The tag set from getId is read back as Integer. A tag of another type would
                    // throw ClassCastException on the UI thread.
                    ExisteNumeDocuEmail.TipoDocu = (Integer) txtTipoDocumento.getTag();
                    jsonExisteNumeDocuEmail.ptExisteNumeDocuEmail = ExisteNumeDocuEmail;


                    // Fire-and-forget: no loading panel, and a reply only ever shows a warning; it
                    // never blocks the form.
                    new getExisteNumeDocuEmail().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Existe/NumeDocuEmail", gson.toJson(jsonExisteNumeDocuEmail));

                }
            }
        });

        //Verificar si el email existe
        txtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Mirror of the document field check: it fires when the email field loses focus and
            // focus is not moving into the document field, with the same other conditions.
            @Override
            public void onFocusChange(View view, boolean b) {
                //Verificar si el tipo doc y en numero doc y email no existen en BD
                if (txtTipoDocumento.getTag() != null && !b && !txtDocumento.hasFocus() && txtDocumento.getText().toString().length() > 0 && txtEmail.getText().toString().length() > 0) {
                    jsonExisteNumeDocuEmail.JsonExisteNumeDocuEmail jsonExisteNumeDocuEmail = new jsonExisteNumeDocuEmail.JsonExisteNumeDocuEmail();
                    jsonExisteNumeDocuEmail.ExisteNumeDocuEmail ExisteNumeDocuEmail = new jsonExisteNumeDocuEmail.ExisteNumeDocuEmail();
                    ExisteNumeDocuEmail.Email = txtEmail.getText().toString();
                    ExisteNumeDocuEmail.NumeDocu = txtDocumento.getText().toString();
                    ExisteNumeDocuEmail.TipoDocu = (Integer) txtTipoDocumento.getTag();
                    jsonExisteNumeDocuEmail.ptExisteNumeDocuEmail = ExisteNumeDocuEmail;

                    new getExisteNumeDocuEmail().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Existe/NumeDocuEmail", gson.toJson(jsonExisteNumeDocuEmail));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the activity first; the animation override below then applies
        // to that exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    //Mensaje de si ya se encuentra registrado
    private void mensajeSiEstaRegistrado(){


        // isFinishing guards against showing a dialog on an activity that is already closing.
        // Every dialog in this class is guarded the same way.
        if (!this.isFinishing()) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
            alertDialog.setTitleText("Información");
            alertDialog.setContentText("Si ya te encuentras registrado en tienda.example.\n\nInicia sesión con tus datos.");
            alertDialog.setConfirmText("Ok");

            alertDialog.show();
        }
    }

    //Eventos para poder iniciar sesión
    private void butIngresarClick(){

        // Errors from an earlier attempt are cleared first, so only the field that fails now is
        // flagged.
        txtDocumentoEmail.setError(null);
        txtPassword.setError(null);

        //Validar los campos
        if (txtDocumentoEmail.getText().toString().isEmpty()){
            // Validation stops at the first empty field and moves focus to it; no request is made.
            txtDocumentoEmail.setError("Debe de ingresar un documento o un correo.");
            txtDocumentoEmail.requestFocus();
            return;
        }
        if (txtPassword.getText().toString().isEmpty()){
            txtPassword. setError("Debe de ingresar una contraseña.");
            txtPassword.requestFocus();
            return;
        }

        //Cerrar el teclado
        Utilidades.ocultarTeclado(IniciarRegistrarUsuarioActivity.this);

        // The same ptValidacion wrapper carries either login shape; only the endpoint differs.
        jsonInicioSesion.ptValidacion ptValidacion = new jsonInicioSesion.ptValidacion();
        if (Utilidades.esEmail(txtDocumentoEmail.getText().toString())) {
            // Set before the task starts so onPostExecute parses the matching response wrapper.
            this.tipoValidacion = TipoValidacion.Email;
            jsonInicioSesion.InicioSesionEmail inicioSesionEmail = new jsonInicioSesion.InicioSesionEmail();
            inicioSesionEmail.Email = txtDocumentoEmail.getText().toString();
            // The password is replaced by Utilidades.sha1 of the typed text; the typed text itself
            // is not sent.
            inicioSesionEmail.Clave = Utilidades.sha1(txtPassword.getText().toString());

            ptValidacion.ptValidacion = inicioSesionEmail;
            new getInicioSesion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Validacion/Email", gson.toJson(ptValidacion));


        }else {
            // Only a string made entirely of digits counts as a document number; an empty string
            // cannot get here, having been rejected above.
            if (txtDocumentoEmail.getText().toString().matches("[0-9]+")) {
                this.tipoValidacion = TipoValidacion.Documento;
                jsonInicioSesion.InicioSesionDocumento inicioSesionDocumento = new jsonInicioSesion.InicioSesionDocumento();
                inicioSesionDocumento.NumeDocu= txtDocumentoEmail.getText().toString();
                inicioSesionDocumento.Clave = Utilidades.sha1(txtPassword.getText().toString());

                ptValidacion.ptValidacion = inicioSesionDocumento;
                new getInicioSesion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Validacion/Identificacion", gson.toJson(ptValidacion));
            }else {
                // Input that is neither an email nor all digits is rejected locally, with no
                // request.
                txtDocumentoEmail.setError("Debe de digitar un correo o un documento valido para ingresar.");
                txtDocumentoEmail.requestFocus();
            }
        }

    }
    /**
     * Posts the JSON body in params[1] to the URL in params[0]. It is used both by the sign-in
     * button and by the automatic sign-in after registration.
     */
    public class getInicioSesion extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect it whether or not the request
         * succeeded.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; onPostExecute dismisses the panel
            // again.
            PanelCargando.showLoading(IniciarRegistrarUsuarioActivity.this);
        }

        @Override
        protected String doInBackground(String... parametros) {
            StringBuilder resultado = new StringBuilder();

            try {
                URL url = new URL(parametros[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) is needed to get an output stream for the POST body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(parametros[1]);
                // flush pushes the body out before getInputStream, which completes the request and
                // reads the response.
                outputStreamWriter.flush();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String linea;
                // Lines are joined with no separator, which still gives valid JSON because the
                // body's line breaks are only whitespace.
                while ((linea = bufferedReader.readLine()) != null) {
                    resultado.append(linea);
                }
            } catch (Exception e) {
                // Any failure, including an HTTP error status thrown by getInputStream, is only
                // logged; the method then returns whatever was read, which is empty if nothing
                // arrived.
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
            // An empty string is the failure signal each onPostExecute checks first.
            return resultado.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The panel is dismissed before any parsing, so every later path, including the
                // catch, leaves it closed.
                PanelCargando.dismiss(IniciarRegistrarUsuarioActivity.this);

                // An empty body means the request failed; the user gets the generic message and
                // nothing is parsed.
                if (result.isEmpty()) {
                    Utilidades.mensajeJsonVacio(IniciarRegistrarUsuarioActivity.this);
                    return;
                }

                jsonInicioSesion.IdentificacionResult identificacionResult = null;
                // The two endpoints wrap the same IdentificacionResult in differently named root
                // objects, so the stored tipoValidacion decides which class Gson targets.
                if (tipoValidacion == TipoValidacion.Documento){
                    identificacionResult = gson.fromJson(result, jsonInicioSesion.ClientesValidacionIdentificacionResult.class).getClientesValidacionIdentificacionResult();

                }else if (tipoValidacion == TipoValidacion.Email) {
                    identificacionResult = gson.fromJson(result, jsonInicioSesion.ClientesValidacionEmailResult.class).getClientesValidacionEmailResult();
                }


                // A null result, from an unset tipoValidacion or an empty wrapper, ends silently
                // with no message.
                if (identificacionResult != null) {
                    // Codigo 1 is treated as a successful sign-in; any other value shows the
                    // invalid-credentials warning for the mode used.
                    if (identificacionResult.getCodigo() == 1) {
                        //Guardar la información del usuario en la sesión
                        String resultJson = gson.toJson(identificacionResult);
                        Utilidades utilidades = new Utilidades();
                        // The whole result, serialized back to JSON, is handed to guardarSesion
                        // together with the app's files directory.
                        utilidades.guardarSesion(IniciarRegistrarUsuarioActivity.this.getApplicationContext().getFilesDir(),resultJson);

                        //Guardar la información del usuario en clase MiApp
                        ((MiApp)getApplicationContext()).setUsuarioLogin(gson.fromJson(resultJson, jsonInicioSesion.IdentificacionResult.class));

                        // RESULT_OK is set before finish() so the activity that started this
                        // screen can tell that a user signed in.
                        setResult(Activity.RESULT_OK);
                        // Greets the user by the first names returned by the service.
                        Toast.makeText(IniciarRegistrarUsuarioActivity.this, "Bienvenido de nuevo " + identificacionResult.getInfo().getNombres() + ".", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        // The message names the document or the email, depending on which
                        // credential was used.
                        if (tipoValidacion == TipoValidacion.Documento) {
                            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                                alertDialog.setTitleText("Inicio de sesión");
                                alertDialog.setContentText("El documento o la contraseña son inválidos.");
                                alertDialog.setConfirmText("Ok");
                                alertDialog.show();
                            }
                        } else if (tipoValidacion == TipoValidacion.Email) {
                            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                                alertDialog.setTitleText("Inicio de sesión");
                                alertDialog.setContentText("El correo o la contraseña son inválidos.");
                                alertDialog.setConfirmText("Ok");
                                alertDialog.show();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Malformed JSON, or a null inner object reached while reading the result, ends
                // here with the generic message.
                Utilidades.mensajeJsonVacio(IniciarRegistrarUsuarioActivity.this);
            }
        }
    }
    //Presionar el botón olvidé mi contraseña
    public void butRecuperarClaveClick(){
        // Request code 100 is matched in onActivityResult, which closes this screen when recovery
        // reports success.
        Intent intent = new Intent(IniciarRegistrarUsuarioActivity.this,RecuperarClaveActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }


    //Eventos para poder registrarme
    public class getTiposDocumentos extends AsyncTask<String, String, String> {
        /**
         * Downloads the document type list with a GET; no parameters are passed in.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // The panel stays up until onPostExecute, which always dismisses it.
            PanelCargando.showLoading(IniciarRegistrarUsuarioActivity.this);
        }

        @Override
        protected String doInBackground(String... parametros) {
            StringBuilder resultado = new StringBuilder();

            try {
                // The value from Utilidades.claveWebService becomes a path segment of the request
                // URL.
                String claveWebService = Utilidades.claveWebService();

                // No request method is set, so HttpURLConnection sends a GET.
                URL url = new URL(Constantes.dominioURL + "/srv.svc/" + claveWebService + "/TiposDocumento");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String linea;
                while ((linea = bufferedReader.readLine()) != null) {
                    resultado.append(linea);
                }
            } catch (Exception e) {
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
            return resultado.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed first, so the panel closes on every path below.
            PanelCargando.dismiss(IniciarRegistrarUsuarioActivity.this);

            // Without the types, registration cannot proceed, so the error dialog closes the whole
            // screen when dismissed.
            if (result.isEmpty()) {
                if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.ERROR_TYPE);
                    alertDialog.setTitleText("Conexión");
                    alertDialog.setContentText("No se puedo conectar al servidor. Por favor intente mas tarde o verifica tu conexión a internet.");
                    alertDialog.setConfirmText("Ok");
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);

                        }
                    });
                    alertDialog.show();

                }
                return;
            }

            try {

                // The parsed object is kept in the field. Later checks for null then skip
                // refetching, and the selection dialog uses it.
                tiposDocumentosResult =  gson.fromJson(result, jsonTipoDocumento.tiposDocumentosResult.class);
                if (tiposDocumentosResult != null){
                    // Only Codigo 1 counts as success here, and only then is a default type
                    // chosen.
                    if (tiposDocumentosResult.getTiposDocumentoResult().getRetorno().getCodigo() == 1 ){
                        // The first type is preselected, so the form is usable without opening the
                        // list; an empty list leaves the tag null.
                        if (tiposDocumentosResult.getTiposDocumentoResult().getInfo().size() > 0){
                            txtTipoDocumento.setText(tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(0).getDescripcion());
                            txtTipoDocumento.setTag(tiposDocumentosResult.getTiposDocumentoResult().getInfo().get(0).getId());
                        }

                    }else{

                        // Any other code gets the same connection error, and the screen closes
                        // when the dialog is dismissed.
                        if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                            SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.ERROR_TYPE);
                            alertDialog.setTitleText("Conexión");
                            alertDialog.setContentText("No se puedo conectar al servidor. Por favor intente mas tarde o verifica tu conexión a internet.");
                            alertDialog.setConfirmText("Ok");
                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);

                                }
                            });
                            alertDialog.show();

                        }
                    }
                }


            } catch (Exception e) {

                // A parse failure or a null inner object also closes the screen after the dialog.
                if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.ERROR_TYPE);
                    alertDialog.setTitleText("Conexión");
                    alertDialog.setContentText("No se puedo conectar al servidor. Por favor intente mas tarde o verifica tu conexión a internet.");
                    alertDialog.setConfirmText("Ok");
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);

                        }
                    });
                    alertDialog.show();

                }

            }
        }
    }
    /**
     * Posts the document type, number and email, and warns if either is already registered. It
     * never blocks or changes the form beyond moving focus.
     */
    public class getExisteNumeDocuEmail extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        /**
         * Left empty, so this background check shows no loading panel.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... parametros) {
            StringBuilder resultado = new StringBuilder();

            try {
                URL url = new URL(parametros[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(parametros[1]);
                outputStreamWriter.flush();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String linea;
                while ((linea = bufferedReader.readLine()) != null) {
                    resultado.append(linea);
                }
            } catch (Exception e) {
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
            return resultado.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty reply is ignored silently, because this check is only advisory.
            if (result.isEmpty()){
                return;
            }

            try{

                // The root class name ends in "Emai", while its getter reads
                // ClientesExisteNumeDocuEmailResult.
                jsonExisteNumeDocuEmail.jsonClientesExisteNumeDocuEmai jsonClientesExisteNumeDocuEmai = gson.fromJson(result, jsonExisteNumeDocuEmail.jsonClientesExisteNumeDocuEmai.class);
                if (jsonClientesExisteNumeDocuEmai != null){

                    // Here Codigo 0 is the value that lets the flags be read, unlike the other
                    // endpoints, which check for 1.
                    if (jsonClientesExisteNumeDocuEmai.getClientesExisteNumeDocuEmailResult().getCodigo() == 0){
                        // The document flag takes precedence; when both flags are 1, only the
                        // document warning appears.
                        if (jsonClientesExisteNumeDocuEmai.getClientesExisteNumeDocuEmailResult().getExisteNumeDocu() == 1){
                            //El número de documento ya se encuentra registrado

                            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                                alertDialog.setTitleText("Información");
                                alertDialog.setContentText("El número de documento " + txtDocumento.getText().toString() + " ya se encuentra registrado.");
                                alertDialog.setConfirmText("Ok");
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        // Dismissing the warning returns focus to the field that
                                        // conflicts.
                                        txtDocumento.requestFocus();
                                    }
                                });
                                alertDialog.show();
                            }

                        }else if (jsonClientesExisteNumeDocuEmai.getClientesExisteNumeDocuEmailResult().getExisteEmail() == 1){
                            //El email ya se encuentra registrado

                            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                                alertDialog.setTitleText("Información");
                                alertDialog.setContentText("El email " + txtEmail.getText().toString() + " ya se encuentra registrado.");
                                alertDialog.setConfirmText("Ok");
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        txtEmail.requestFocus();
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    }

                }

            } catch (Exception e) {
                // Only a parse failure gets a message; an empty reply was already ignored above.
                Utilidades.mensajeJsonVacio(IniciarRegistrarUsuarioActivity.this);
            }
        }
    }

    //Evento para registrar la cuenta
    public void butRegistrarmeClick(){
        //Validar que este cargado los tipos de documentos
        if (txtTipoDocumento.getTag() == null){
            // A null tag means the types were never loaded, or loaded with an empty list, so no id
            // exists to send.
            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                alertDialog.setTitleText("Información");
                alertDialog.setContentText("Por favor seleccione un tipo de documento.");
                alertDialog.setConfirmText("Ok");
                alertDialog.show();
            }
            return;
        }

        // Only these two errors are cleared here; the other fields keep old errors until they are
        // fixed and validated again.
        txtEmail.setError(null);
        txtDocumento.setError(null);

        // At least 6 characters are required; for example, "12345" fails here while "123456" goes
        // on to the digit check.
        if (txtDocumento.getText().toString().length() <= 5){
            txtDocumento.setError("Por favor ingresé un número de documento.");
            txtDocumento.requestFocus();
            return;
        }
        // After the length check, the number must be digits only; for example, "12345A" is
        // rejected.
        if (!txtDocumento.getText().toString().matches("[0-9]+")){
            txtDocumento.setError("Por favor ingresé un número de documento válido.");
            txtDocumento.requestFocus();
            return;
        }
        if (txtEmail.getText().toString().isEmpty()){
            txtEmail.setError("Por favor ingresé un correo.");
            txtEmail.requestFocus();
            return;
        }
        // The same Utilidades.esEmail test as sign-in, so an address accepted here is later routed
        // to the email login.
        if (!Utilidades.esEmail(txtEmail.getText().toString())){
            txtEmail.setError("Por favor ingresé un correo valida.");
            txtEmail.requestFocus();
            return;
        }
        // Names and surnames need at least 3 characters, counting spaces.
        if (txtNombres.getText().toString().length() <= 2){
            txtNombres.setError("Por favor ingresé un nombre válido.");
            txtNombres.requestFocus();
            return;
        }
        if (txtApellidos.getText().toString().length() <= 2){
            txtApellidos.setError("Por favor ingresé un apellido válido.");
            txtApellidos.requestFocus();
            return;
        }
        // At least 6 characters; the error text says greater than 5, which is the same rule.
        if (txtClave.getText().length() <= 5){
            txtClave.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtClave.requestFocus();
            return;
        }
        if (txtRepetirClave.getText().length() <= 5){
            txtRepetirClave.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtRepetirClave.requestFocus();
            return;
        }
        // The comparison is exact and case-sensitive, on the typed text before hashing.
        if (!txtRepetirClave.getText().toString().equals(txtClave.getText().toString())){
            txtRepetirClave.setError("La verificación no coinciden con la contraseña.");
            txtRepetirClave.requestFocus();
            return;
        }
        // The policy switch is the last check; every field rule must pass before it is looked at.
        if (!switchPoliticas.isChecked()){
            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                alertDialog.setTitleText("Información");
                alertDialog.setContentText("Para registrarte debe de aceptar las politicas de privacidad y uso.");
                alertDialog.setConfirmText("Ok");
                alertDialog.show();
            }
            return;
        }

        //Cerrar el teclado
        Utilidades.ocultarTeclado(IniciarRegistrarUsuarioActivity.this);

        jsonRegistrarCliente.jsonRegistrar jsonRegistrar = new jsonRegistrarCliente.jsonRegistrar();
        jsonRegistrarCliente.registrarCliente registrarCliente = new jsonRegistrarCliente.registrarCliente();
        // Cast from the tag set by the type list; a null tag was rejected at the top of this
        // method.
        registrarCliente.TipoDocu = (Integer)txtTipoDocumento.getTag();
        registrarCliente.NumeDocu = txtDocumento.getText().toString();
        registrarCliente.Nombres = txtNombres.getText().toString();
        registrarCliente.Apellidos = txtApellidos.getText().toString();
        registrarCliente.Email = txtEmail.getText().toString();
        // With neither radio button checked, an empty string is sent instead of a gender code.
        if (radioMasculino.isChecked())
            registrarCliente.Genero = "M";
        else if (radioFemenino.isChecked())
            registrarCliente.Genero = "F";
        else
            registrarCliente.Genero = "";

        // The birth date is optional; without one, FechNaci is sent as an empty string.
        if(txtFechaNacimiento.getTag() != null) {
            Date date = new Date();
            date.setTime(((Date)txtFechaNacimiento.getTag()).getTime());
            // The service receives a numeric date; for example, 5 January 1990 becomes
            // "1990-01-05".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            registrarCliente.FechNaci = simpleDateFormat.format(date);
        }
        else
            registrarCliente.FechNaci = "";

        // The password field holds only the Utilidades.sha1 form, the same form sign-in sends, so
        // the chained login below matches.
        registrarCliente.Clave = Utilidades.sha1(txtClave.getText().toString());

        // The consent switch is sent as the literal text "SI" or "NO".
        if (switchRecibirCorreo.isChecked())
            registrarCliente.EnviMail = "SI";
        else
            registrarCliente.EnviMail = "NO";

        jsonRegistrar.ptCliente = registrarCliente;

        // The loading panel opens in onPreExecute; the result handler closes it, or hands it on to
        // the chained sign-in.
        new getRegistrarCliente().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Add", gson.toJson(jsonRegistrar));

    }

    /**
     * Posts the new customer, and on success signs the user in with the same email and password.
     * That sign-in's success closes this screen with RESULT_OK.
     */
    public class getRegistrarCliente extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // On the success path this panel is not dismissed here; the chained getInicioSesion
            // dismisses the panel when it finishes.
            PanelCargando.showLoading(IniciarRegistrarUsuarioActivity.this);
        }

        @Override
        protected String doInBackground(String... parametros) {
            StringBuilder resultado = new StringBuilder();

            try {
                URL url = new URL(parametros[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(parametros[1]);
                outputStreamWriter.flush();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                String linea;
                while ((linea = bufferedReader.readLine()) != null) {
                    resultado.append(linea);
                }
            } catch (Exception e) {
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
            return resultado.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The panel is dismissed explicitly on each non-success path, because only the
                // success path leaves it to the next task.
                if (result.isEmpty()) {
                    PanelCargando.dismiss(IniciarRegistrarUsuarioActivity.this);
                    Utilidades.mensajeJsonVacio(IniciarRegistrarUsuarioActivity.this);
                } else {

                    jsonRegistrarCliente.clientesResult ClientesResult = gson.fromJson(result, jsonRegistrarCliente.clientesResult.class);
                    if (ClientesResult != null) {

                        // Codigo 1 means the account was created; any other code is shown as the
                        // document or email already being registered.
                        if (ClientesResult.getClientesAddResult().getCodigo() == 1) {
                            //Iniciar sesión con los datos agregados
                            tipoValidacion = TipoValidacion.Email;

                            // The login is rebuilt from the form fields, not from the reply, so
                            // the fields must not change before the task runs.
                            jsonInicioSesion.ptValidacion ptValidacion = new jsonInicioSesion.ptValidacion();
                            jsonInicioSesion.InicioSesionEmail inicioSesionEmail = new jsonInicioSesion.InicioSesionEmail();
                            inicioSesionEmail.Email = txtEmail.getText().toString();
                            inicioSesionEmail.Clave = Utilidades.sha1(txtClave.getText().toString());
                            ptValidacion.ptValidacion = inicioSesionEmail;

                            // The email endpoint is always used here, which is why tipoValidacion
                            // was set to Email just above.
                            new getInicioSesion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Validacion/Email", gson.toJson(ptValidacion));
                        } else {
                            PanelCargando.dismiss(IniciarRegistrarUsuarioActivity.this);
                            if (!IniciarRegistrarUsuarioActivity.this.isFinishing()) {
                                SweetAlertDialog alertDialog = new SweetAlertDialog(IniciarRegistrarUsuarioActivity.this, SweetAlertDialog.WARNING_TYPE);
                                alertDialog.setTitleText("Información");
                                alertDialog.setContentText("El número de documento o el email se encuentra registrados.\n\nPor favor intenté nuevamente.");
                                alertDialog.setConfirmText("Ok");
                                alertDialog.show();
                            }
                        }

                    }
                }

            } catch (Exception e){
                // Covers malformed JSON and a null inner result; the panel is closed and the
                // generic message shown.
                e.printStackTrace();
                PanelCargando.dismiss(IniciarRegistrarUsuarioActivity.this);
                Utilidades.mensajeJsonVacio(IniciarRegistrarUsuarioActivity.this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent call runs first; only request code 100 from the recovery screen is handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100){
            if (resultCode == Activity.RESULT_OK) {
                // A successful recovery is passed up as RESULT_OK, and this screen closes too.
                setResult(Activity.RESULT_OK);
                finish();
            }

        }
    }
}
