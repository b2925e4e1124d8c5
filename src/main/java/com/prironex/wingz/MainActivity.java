/*
 * Drives the home screen: a navigation drawer, home buttons and social icons, plus background HTTP
 * tasks for the session, promotions, open orders, app version and the ordering flow. An order
 * starts in getTiposVentas, whose dialog stores the sale type in MiApp and launches child screens.
 * Their results come back through onActivityResult by request code: 10 for address, 40 for city,
 * and 20 or 30 for point of sale. getHorarioAtencion then checks opening hours, setSeleccionarZona
 * fetches the delivery zone when needed, and abrirCategorias opens the menu. The steps share state
 * through the MiApp application object: login, sale type, selected city, zone and address.
 */
package com.prironex.wingz;

import ClasesJson.JsonPedidosActuales;
import ClasesJson.JsonRedeActi;
import ClasesJson.jsonAgregarEditarDirecciones;
import ClasesJson.jsonCiudadesP;
import ClasesJson.jsonHorarioAtencion;
import ClasesJson.jsonInicioSesion;
import ClasesJson.jsonPuntoDeVentaAtencion;
import ClasesJson.jsonRotador;
import ClasesJson.jsonTiposVentas;
import ClasesJson.jsonZona;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.FlipAnimation;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.RateThisApp;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.prironex.domicilio.CategoriaActivity;
import com.prironex.domicilio.CiudadesActivity;
import com.prironex.domicilio.ListaTarjetasCreditoActivity;
import com.prironex.domicilio.ToGoActivity;
import com.prironex.restaurantes.MapaCercanosActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.Clases.SliderAdapterRotador;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Also serves as the drawer's item listener. appConCuenta and appSinCuenta swap the drawer menu
 * and header between the logged-in and guest variants.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    /**
     * Home-screen button groups for logged-in users and for guests; appConCuenta and appSinCuenta
     * each leave exactly one of them visible.
     */
    private LinearLayout lineaLayoutConCuenta;
    private LinearLayout lineaLayoutSinCuenta;
    private ImageButton butMiCuenta;
    /**
     * Banner for an order in progress. expandOrCollapse slides it in or out after
     * getPedidosActuales answers, and clickCerrarSesion collapses it on logout.
     */
    private RelativeLayout relativeLayoutPedidoActual;

    /**
     * Shared by every AsyncTask below to build request bodies and parse responses; onCreate
     * declares its own local instance instead.
     */
    private Gson gson = new Gson();

    public String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables loading classes from secondary dex files before the rest of setup runs.
        MultiDex.install(getBaseContext());

        setContentView(R.layout.activity_main);

        // Launch extras can jump straight to another screen. The flags TusPedidos, Redencion and
        // PedidosActuales are checked in that order and the first true one wins. The rest of
        // onCreate still runs, so this screen is ready when the user comes back.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("TusPedidos", false)) {
                clickMisPedidos();
            } else if (extras.getBoolean("Redencion", false)) {
                Intent i = new Intent(MainActivity.this, CategoriaActivity.class);
                startActivityForResult(i, 0);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            } else if (extras.getBoolean("PedidosActuales", false)) {
                clickPedidosActuales();
            }
        }

        // Configures the process-wide ImageLoader on every creation of this activity; see
        // initImageLoader for the cache settings.
        initImageLoader(getApplicationContext());

        // Toolbar and drawer toggle setup. Any exception is swallowed so the rest of onCreate
        // still runs, in which case the drawer is left without its toggle button.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.app_name, R.string.app_name);
            drawer.setDrawerListener(toggle);
            // syncState draws the toggle icon to match the drawer's current open or closed state.
            toggle.syncState();

        } catch (Exception e) {

        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Version
        String versionName = Utilidades.getVersionInstalada(this);
        // Shows the installed version name as read by Utilidades.
        final TextView txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText(versionName);

        //Button nuestros productos
        Button butNuevoPedido = Utilidades.buttonColorNaranjaOscuro(findViewById(R.id.butNuevoPedido));
        // Each home button is styled by a Utilidades helper that returns it as a Button, and the
        // click listener is attached to that returned object.
        butNuevoPedido.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickNuestrosProductos();
            }
        });

        //Button Mis Pedidos
        Button butPedidosRecientes = Utilidades.buttonColorMorado(findViewById(R.id.butPedidosRecientes));
        butPedidosRecientes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMisPedidos();
            }
        });

        //Button Restaurantes
        Button butRestaurantes = Utilidades.buttonColorAzul(findViewById(R.id.butRestaurantes));
        butRestaurantes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickRestaurantes();
            }
        });

        //Button Registrate
        Button butRegistrate = Utilidades.buttonColorAzul(findViewById(R.id.butRegistrate));
        butRegistrate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                butRegistrateClick();
            }
        });

        //Button Iniciar Sesion
        Button butIniciarSesion = Utilidades.buttonColorMorado(findViewById(R.id.butIniciarSesion));
        butIniciarSesion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                butIniciarSesionClick();
            }
        });

        lineaLayoutConCuenta = findViewById(R.id.lineaLayoutConCuenta);
        lineaLayoutSinCuenta = findViewById(R.id.lineaLayoutSinCuenta);
        butMiCuenta= findViewById(R.id.butMiCuenta);
        // Only appConCuenta makes this button visible, which is what lets clickMiCuenta assume a
        // logged-in user.
        butMiCuenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickMiCuenta();
            }
        });

        //Button Facebook
        ImageView imageFacebook = findViewById(R.id.imageFacebook);
        // Each social icon opens its page through an ACTION_VIEW intent, handled by whichever app
        // or browser claims the URI.
        imageFacebook.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleBrand")));
                    } catch(Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleBrand")));
                    }
                }
            }
        );

        //Button Twitter
        ImageView imageTwitter = findViewById(R.id.imageTwitter);
        // Tries the Twitter app's own URI scheme first. Any exception, such as
        // ActivityNotFoundException when no app handles that scheme, falls back to the web
        // profile.
        imageTwitter.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplebrand")));
                    } catch(Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplebrand")));
                    }
                }
            }
        );

        //Button Instagram
        ImageView imageInstagram = findViewById(R.id.imageInstagram);
        // Only ActivityNotFoundException triggers the web fallback here; any other failure
        // propagates out of onClick.
        imageInstagram.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentApp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/examplebrand"));
                    try {
                        startActivity(intentApp);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplebrand/")));
                    }
                }
            }
        );

        //Button YouTube
        ImageView imageYouTube = findViewById(R.id.imageYouTube);
        // Same pattern as the Twitter icon: the app scheme is tried first and any exception falls
        // back to the web page.
        imageYouTube.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("youtube://www.youtube.com/user/ExampleBrand")));
                    } catch(Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleBrand")));
                    }
                }
            }
        );

        final Gson gson = new Gson();

        // The session is saved as JSON in the app's files directory, and an empty string means no
        // saved login. Otherwise the JSON is parsed into IdentificacionResult and stored in MiApp,
        // where every later getUsuarioLogin check reads it.
        String jsonResult = Utilidades.leerSesion(getApplicationContext().getFilesDir());
        if (jsonResult.isEmpty()) {
            appSinCuenta();
        } else {
            jsonInicioSesion.IdentificacionResult info = gson.fromJson(jsonResult, jsonInicioSesion.IdentificacionResult.class);
            ((MiApp) getApplicationContext()).setUsuarioLogin(info);
            appConCuenta();
        }

        // Both tasks start in the background. The rotator fills the image slider, and the version
        // check may raise the update prompt.
        new getRotador().execute();
        new getVersionActual().execute();

        // Checks each configured service domain against the expected host text. Each mismatch
        // shows its own warning dialog on every launch, guarded by isFinishing so the dialog is
        // never attached to a closing activity.
        if (!Constantes.dominioURL.contains("http://wsapp.example")) {
            if (!isFinishing()) {
                SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("Información");
                pDialog.setContentText("Esta en modo DEBUG.");
                pDialog.setConfirmText("Ok");
                pDialog.show();
            }
        }

        if (!Constantes.dominioValidarURL.contains("http://wsval.example")) {
            if (!isFinishing()) {
                SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("Información");
                pDialog.setContentText("Esta en modo DEBUG REDENCIONES.");
                pDialog.setConfirmText("Ok");
                pDialog.show();
            }
        }

        relativeLayoutPedidoActual = findViewById(R.id.relativeLayoutPedidoActual);
        // Tapping the banner opens the current orders screen; the banner itself appears only once
        // getPedidosActuales finds an order.
        relativeLayoutPedidoActual.setClickable(true);
        relativeLayoutPedidoActual.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickPedidosActuales();
            }
        });


        // Sets up the rating prompt. The two numbers are thresholds handed to RateThisApp.Config,
        // and showRateDialogIfNeeded displays the dialog only when its own conditions hold.
        RateThisApp.Config config = new RateThisApp.Config(2, 3);

        // You can also set custom title, message and rates button texts (resources)
        config.setTitle(R.string.my_own_title);
        config.setMessage(R.string.my_own_message);
        config.setYesButtonText(R.string.my_own_rate);
        config.setNoButtonText(R.string.my_own_thanks);
        config.setCancelButtonText(R.string.my_own_cancel);

        RateThisApp.init(config);

        // Monitor launch times and interval from installation
        RateThisApp.onCreate(this);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * Slides v vertically by its own height over 300 ms. With ocultar true, the view is made
     * VISIBLE and moves down from one height above into place. With ocultar false, it moves up by
     * its height and is set GONE when the animation ends. Each branch returns early if the view is
     * already in its target state, so repeated polling doesn't restart the slide. Example: a 120
     * px banner being shown starts at y = -120 and ends at 0.
     */
    public void expandOrCollapse(final View v, boolean ocultar) {

        if (ocultar){
            if (v.getVisibility() == View.VISIBLE) { return; }
        } else {
            if (v.getVisibility() == View.GONE) { return; }
        }
        TranslateAnimation anim = null;
        if (ocultar) {
            anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
            v.setVisibility(View.VISIBLE);
        } else {
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
            // GONE is applied only in onAnimationEnd, so the view stays visible while it slides
            // out.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animacionFin) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        anim.setDuration(300);
        // AccelerateInterpolator with factor 0.5 starts slowly and speeds up, more gently than the
        // default factor of 1.
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(anim);
    }

    /**
     * Routes results of the ordering flow by request code. 10 is the delivery address picker, 40
     * the city picker for take-away or table, and 20 or 30 the point-of-sale picker launched from
     * case 40. Any other code does nothing here, including 50 from the login screen and 0 from
     * categories; onResume refreshes the account layout instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        seleccionarDireccionDomicilio(data);
                    }
                }
                break;
            case 20:
            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    // A point of sale has been chosen, so opening hours are checked for the
                    // selected city. The zone is passed as -1 because the Mesa and Llevar branch
                    // of getHorarioAtencion posts the point-of-sale id and never builds the zone
                    // URL.
                    new getHorarioAtencion().execute(String.valueOf(((MiApp) getApplicationContext()).getciudadSeleccionada().getId()), String.valueOf(-1));
                }
                break;
            case 40:
                if (resultCode == Activity.RESULT_OK) {
                    // Remaps the request code so the ToGo result lands in case 20 for Llevar or
                    // case 30 for Mesa. Any other sale type leaves 0, which this switch ignores.
                    int newrequestCode = 0;
                    if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar) {
                        newrequestCode = 20;
                    } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                        newrequestCode = 30;
                    }

                    // Copies the chosen city into the ciudadP slot that later steps read, with
                    // latitude and longitude fixed at 0.0.
                    if (((MiApp) getApplicationContext()).getciudadSeleccionada() != null) {
                        jsonCiudadesP.CiudadesPInfo ciudadP = new jsonCiudadesP.CiudadesPInfo();
                        ciudadP.setId(((MiApp) getApplicationContext()).getciudadSeleccionada().getId());
                        ciudadP.setNombre(((MiApp) getApplicationContext()).getciudadSeleccionada().getNombre());
                        ciudadP.setLat(0.00);
                        ciudadP.setLon(0.00);
                        ((MiApp) getApplicationContext()).setciudadPSeleccionada(ciudadP);
                    }

                    //Ahora deje seleccionar el punto de venta
                    Intent i = new Intent(MainActivity.this, ToGoActivity.class);
                    i.putExtra("TipoActivity", Utilidades.TipoActivityToGo.DomicilioToGo);
                    startActivityForResult(i, newrequestCode);
                    overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-applies the account layout every time the screen returns, which covers a login made under
     * request 50 and a logout from elsewhere. It then refreshes the current-order banner and the
     * redemption flag.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (((MiApp) getApplicationContext()).getUsuarioLogin() == null) {
            appSinCuenta();
        } else {
            appConCuenta();
        }

        new getPedidosActuales().execute();
        new getRedencionesActivas().execute();
    }

    /**
     * Back first closes an open drawer; only a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the drawer before dispatching, so the next screen or dialog isn't shown behind it.
     * Returning true marks the item as handled, even for ids that match none of the branches.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        if (id == R.id.itemNuestrosProductos) {
            clickNuestrosProductos();
        } else if (id == R.id.itemRestaurante) {
            clickRestaurantes();
        } else if (id == R.id.itemTusPedidos) {
            clickMisPedidos();
        } else if (id == R.id.itemMisTarjetas) {
            clickMisTarjetas();
        } else if (id == R.id.itemPoliticasPrivacidad) {
            clickPoliticas();
        } else if (id == R.id.itemCalificarExperiencia) {
            clickCalificarExperiencia();
        } else if (id == R.id.itemSalir) {
            clickCerrarSesion();
        }
        return true;
    }

    /**
     * Login and sign-up use the same screen, and the Registrar extra chooses which one. Request 50
     * has no case in onActivityResult, so onResume picks up the new login state.
     */
    private void clickInicioSesionRegistrar(boolean registrar) {
        Intent i = new Intent(MainActivity.this, IniciarRegistrarUsuarioActivity.class);
        i.putExtra("Registrar", registrar);
        startActivityForResult(i, 50);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    /**
     * Entry point of the ordering flow. It fetches the available sale types, and the dialog built
     * from them decides the next screen.
     */
    private void clickNuestrosProductos() {
        new getTiposVentas().execute(Constantes.dominioURL + "/Srv.svc/Plat/TipoVent");
    }

    /**
     * Final step of the ordering paths in this class. It opens the menu categories once the sale
     * type, location and, for delivery, zone are stored in MiApp.
     */
    public void abrirCategorias() {
        Intent i = new Intent(MainActivity.this, CategoriaActivity.class);
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    /**
     * Offers two ways to find restaurants: a map of nearby locations, or the city list opened in
     * GPS mode.
     */
    private void clickRestaurantes() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_tipo_mapa);

        //Button Mapa
        ImageButton butCercanos = Utilidades.imageButtonColorTrasparente(dialog.findViewById(R.id.butCercanos));
        butCercanos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, MapaCercanosActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });

        //Button Mi Ciudad
        ImageButton butCiudades = Utilidades.imageButtonColorTrasparente(dialog.findViewById(R.id.butCiudades));
        butCiudades.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CiudadesActivity.class);
                intent.putExtra("TipoActivity", Utilidades.TipoActivityCiudad.GPS);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation first. Only if Utilidades.cerrarSesion reports success are the
     * in-memory login cleared, the guest layout applied and the order banner hidden. The banner is
     * collapsed here because getPedidosActuales makes no request without a login, returns an empty
     * result and so leaves the banner as it was.
     */
    private void clickCerrarSesion() {
        if (!isFinishing()) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Cerrar la sesión")
                .setContentText("¿Seguro que quieres cerrar la sesión?")
                .setCancelText("No")
                .setConfirmText("SI")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        if (Utilidades.cerrarSesion(getApplicationContext().getFilesDir())) {
                            ((MiApp) getApplicationContext()).setUsuarioLogin(null);
                            appSinCuenta();
                            expandOrCollapse(relativeLayoutPedidoActual, false);
                        }
                }})
                .show();

        }
    }

    private void clickPedidosActuales() {
        Intent i = new Intent(MainActivity.this, PedidosActualesActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    private void clickMisPedidos() {
        Intent i = new Intent(MainActivity.this, MisPedidosActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    private void clickMisTarjetas() {
        Intent i = new Intent(MainActivity.this, ListaTarjetasCreditoActivity.class);
        i.putExtra("SeleccionaTarjeta", false);
        startActivity(i);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    private void clickPoliticas() {
        Intent i = new Intent(MainActivity.this, PoliticasActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    private void clickCalificarExperiencia() {
        Intent i = new Intent(MainActivity.this, CalificarExperienciaActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
    }

    /**
     * Builds the account dialog around the logged-in user's name. It reads getUsuarioLogin without
     * a null check and relies on butMiCuenta being visible only after appConCuenta. Each option
     * opens its own screen; the dialog itself does not track the result.
     */
    private void clickMiCuenta() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.activity_mi_cuenta);
        dialog.setTitle("Mi cuenta");

        //Name
        TextView txtNombreUsuario = dialog.findViewById(R.id.txtNombreUsuario);
        txtNombreUsuario.setText(((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getNombres());

        //Button editar cuenta
        ImageButton butUpdateCuenta = Utilidades.imageButtonColorTrasparente(dialog.findViewById(R.id.butMisDatosPersonales));
        butUpdateCuenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActualizarCuentaActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });

        //Button Direcciones
        ImageButton butMisDirecciones = Utilidades.imageButtonColorTrasparente(dialog.findViewById(R.id.butMisDirecciones));
        butMisDirecciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DireccionesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });

        //Button telefonos
        ImageButton butMisTelefonos = Utilidades.imageButtonColorTrasparente(dialog.findViewById(R.id.butMisTelefonos));
        butMisTelefonos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TelefonosActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });

        //Button cambiar clave
        ImageButton butCambiarClave = Utilidades.imageButtonColorTrasparente(dialog.findViewById(R.id.butCambiarClave));
        butCambiarClave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CambiarClaveActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });
        dialog.show();
    }

    private void butIniciarSesionClick() {
        clickInicioSesionRegistrar(false);
    }

    private void butRegistrateClick() {
        clickInicioSesionRegistrar(true);
    }

    /**
     * Switches the drawer and home screen to the logged-in variant. The menu is cleared before
     * inflating because inflateMenu appends items. An existing single header is removed so
     * repeated calls keep one header; this method runs from onCreate, onResume and the redemption
     * task. Unlike appSinCuenta, it swallows exceptions.
     */
    public void appConCuenta() {
        try {
            //Menu
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.drawer_menu_con_cuenta);
            final int cantHeader = navigationView.getHeaderCount();
            if (cantHeader == 1) {
                navigationView.removeHeaderView(navigationView.getHeaderView(0));
            }
            navigationView.inflateHeaderView(R.layout.nav_header_con_cuenta);

            //Linea
            lineaLayoutConCuenta.setVisibility(View.VISIBLE);
            lineaLayoutSinCuenta.setVisibility(View.GONE);

            butMiCuenta.setVisibility(View.VISIBLE);
        } catch (Exception e){

        }
    }

    /**
     * Guest counterpart of appConCuenta, with the same clear-then-inflate step and the same
     * single-header rule; exceptions here propagate to the caller.
     */
    public void appSinCuenta() {
        //Menu
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.drawer_menu_sin_cuenta);
        final int cantHeader = navigationView.getHeaderCount();
        if (cantHeader == 1) {
            navigationView.removeHeaderView(navigationView.getHeaderView(0));
        }
        navigationView.inflateHeaderView(R.layout.nav_header_sin_cuenta);

        //Linea
        lineaLayoutSinCuenta.setVisibility(View.VISIBLE);
        lineaLayoutConCuenta.setVisibility(View.GONE);

        butMiCuenta.setVisibility(View.GONE);
    }

    /**
     * Posts the platform name to the redemptions endpoint and records in MiApp.RedencionesActivas
     * whether redemptions are active. doInBackground only collects the raw body, and any network
     * failure yields an empty string.
     */
    private class getRedencionesActivas extends AsyncTask<String, String, String> {

        /**
         * Kept in a field so the finally block can disconnect it even when setup fails partway
         * through.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                final URL url = new URL(Constantes.dominioURL + "/Srv.svc/Rede/Plat/Acti");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                JsonRedeActi.RedeActi redeActi= new JsonRedeActi.RedeActi(); //Objeto
                JsonRedeActi.PlatActi platActi= new JsonRedeActi.PlatActi(); //Objeto
                // The request body carries only the platform name, nested under ptPlatActi.
                platActi.setNombre("Android");
                redeActi.ptPlatActi= platActi;

                String jsonObj = gson.toJson(redeActi);

                // The body must be written before getInputStream is called, because reading the
                // response sends the request and closes the body for writing.
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonObj);
                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {

            // An empty result means the request failed, so the flag keeps its previous value.
            if(jsonResult.isEmpty()) { return; }

            try {
                JsonRedeActi.JsonRedeActiResult jsonRedeActiResult = gson.fromJson(jsonResult, JsonRedeActi.JsonRedeActiResult.class);

                if ((jsonRedeActiResult != null) && (jsonRedeActiResult.getRedePlatActiResult() != null)) {
                    // Redemptions count as active only when the code is 1 and Activa equals SI,
                    // ignoring case. Every other answer sets false, as does a parse error or a
                    // null Activa, which reaches the catch block.
                    if (jsonRedeActiResult.getRedePlatActiResult().getCodigo() == 1)  {
                        if (jsonRedeActiResult.getRedePlatActiResult().getActiva().toUpperCase().equals("SI")){
                            ((MiApp) getApplicationContext()).RedencionesActivas = true;
                        } else {
                            ((MiApp) getApplicationContext()).RedencionesActivas = false;
                        }
                    } else {
                        ((MiApp) getApplicationContext()).RedencionesActivas = false;
                    }
                } else {
                    ((MiApp) getApplicationContext()).RedencionesActivas = false;
                }

                // Re-applies the account layout after the flag changes, so the drawer is rebuilt
                // for the current login state.
                if (((MiApp) getApplicationContext()).getUsuarioLogin() == null) {
                    appSinCuenta();
                } else {
                    appConCuenta();
                }

            } catch (Exception e) {
                ((MiApp) getApplicationContext()).RedencionesActivas = false;
            }

        }
    }

    /**
     * Asks the server for the logged-in client's open orders, then shows or hides the banner.
     * Without a login or login info no request is made, the result stays empty and the banner is
     * left untouched.
     */
    private class getPedidosActuales extends AsyncTask<String, String, String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                if (((MiApp) getApplicationContext()).getUsuarioLogin() != null) {
                    if (((MiApp) getApplicationContext()).getUsuarioLogin().getInfo() != null) {
                        String claveDominio = Utilidades.claveWebService();
                        // The query string carries the service key as p1 and the client GUID as
                        // p2.
                        URL url = new URL(Constantes.dominioURL + "/Srv.svc/Cliente/Ordenes/Get/Noti/?p1=" + claveDominio + "&p2=" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid());
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                    }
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {

            if(jsonResult.isEmpty()) {
                return;
            }

            try {
                JsonPedidosActuales.PedidosActualesResult pedidosActualesResult = gson.fromJson(jsonResult, JsonPedidosActuales.PedidosActualesResult.class);

                // The banner shows only when the return code is 1 and info is present. A null
                // parse, any other code, or an exception from a missing nested result collapses
                // it.
                if (pedidosActualesResult == null) {
                    expandOrCollapse(relativeLayoutPedidoActual, false);
                } else {
                    if ((pedidosActualesResult.getClienteOrdenesGetNotiResult().getRetorno().getCodigo() == 1) && (pedidosActualesResult.getClienteOrdenesGetNotiResult().getInfo() != null)) {
                        expandOrCollapse(relativeLayoutPedidoActual, true);
                    } else {
                        expandOrCollapse(relativeLayoutPedidoActual, false);
                    }
                }
            } catch (Exception e) {
                expandOrCollapse(relativeLayoutPedidoActual, false);
            }
        }
    }

    private class getVersionActual extends AsyncTask<String, String, String>
    {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                urlConnection = (HttpURLConnection) new URL("https://play.google.com/store/apps/details?id=" + getPackageName())
                        .openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // Splits the HTML on the softwareVersion itemprop marker, keeps the text after it
                // up to the next '<', and trims it.
                String newVersion =  result.toString().split("itemprop=\"softwareVersion\">")[1].split("(<)")[0].trim();
                return newVersion;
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

            return "0.0.0.0";
        }

        @Override
        protected void onPostExecute(String version) {
            if (version.matches(".*\\d+.*")) {
                if (Utilidades.esVersionNueva(Utilidades.getVersionInstalada(MainActivity.this), version)) {
                    mensajeActualizar(version);
                }
            }
        }
    }

    /**
     * Loads banner items for the home slider from the rotator endpoint, with the service key
     * placed in the URL path.
     */
    private class getRotador extends AsyncTask<String, String, String>
    {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                String claveDominio = Utilidades.claveWebService();
                URL url = new URL(Constantes.dominioURL + "/Srv.svc/" + claveDominio + "/Rotador/V2");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {

            // An empty body, a null parse or an exception each start a fresh getRotador, so the
            // request is repeated until a parsable answer arrives. A parsed answer whose code
            // isn't 1 ends the attempts without filling the slider.
            if(jsonResult.isEmpty()) {
                new getRotador().execute();
                return;
            }

            try {
                jsonRotador.RotadorResult rotadorResult = gson.fromJson(jsonResult, jsonRotador.RotadorResult.class);

                if (rotadorResult != null) {
                    if (rotadorResult.getRotadorResult().getRetorno().getCodigo() == 1) {
                        // The adapter receives the info list. The slider uses a thin-worm
                        // indicator and a depth transform, and auto-cycles to the next page every
                        // 7 seconds.
                        final SliderAdapterRotador adapter = new SliderAdapterRotador(MainActivity.this, rotadorResult.getRotadorResult().getInfo());
                        final SliderView sliderView = findViewById(R.id.imageSlider);
                        sliderView.setSliderAdapter(adapter);
                        sliderView.setIndicatorAnimation(IndicatorAnimations.THIN_WORM);
                        sliderView.setSliderTransformAnimation(SliderAnimations.DEPTHTRANSFORMATION);
                        sliderView.setAutoCycleDirection(0);
                        sliderView.setScrollTimeInSec(7);
                        sliderView.startAutoCycle();

                        //Click en view del slider
                        adapter.getSliderAdapterVH().itemView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                clickNuestrosProductos();
                            }});

                        // Tapping the item view of the holder returned by getSliderAdapterVH
                        // starts the ordering flow, like the new-order button. Tapping an
                        // indicator dot jumps to that page.
                        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
                            @Override
                            public void onIndicatorClicked(int position) {
                                sliderView.setCurrentPagePosition(position);
                            }
                        });
                    }
                } else {
                    new getRotador().execute();
                }
            } catch (Exception e) {
                new getRotador().execute();
            }
        }
    }

    /**
     * Reads the picked address from the picker's extras and stores its id, zone and text in MiApp
     * before branching on zonaId. 0 is outside delivery coverage: a notice is shown and the flow
     * stops, with the values still stored. -1 sends the address to actualizarDireccion so the
     * server returns a zone. Any other value goes straight on; for example, ZonaId 7 with CiudId 3
     * calls seleccionarDireccion(7, 3, ...).
     */
    public void seleccionarDireccionDomicilio(Intent data) {
        final String descripcion = data.getExtras().getString("Descripcion");
        final String direccion = data.getExtras().getString("Direccion");
        final int direccionId = data.getExtras().getInt("DireccionId");
        final int zonaId = data.getExtras().getInt("ZonaId");
        final int ciudadId = data.getExtras().getInt("CiudId");
        final String nombreCiudad = data.getExtras().getString("NombreCiudad");
        final double latitud = data.getExtras().getDouble("Latitud");
        final double longitud = data.getExtras().getDouble("Longitud");
        ((MiApp) getApplicationContext()).DireccionId = direccionId;
        ((MiApp) getApplicationContext()).ZonaId = zonaId;
        ((MiApp) getApplicationContext()).Direccion = direccion;

        if (zonaId == 0) {
            if (!isFinishing()) {
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Información")
                        .setContentText("La dirección seleccionada no esta en nuestra area de cobertura de domicilio.\n\nTe invitamos a acercarte a nuestros restaurante más cercano.")
                        .setConfirmText("Ok")
                        .show();
            }
            return;
        } else if (zonaId == -1) {
            actualizarDireccion(direccionId, zonaId, direccion, ciudadId, descripcion, nombreCiudad);
        } else {
            seleccionarDireccion(zonaId, ciudadId, nombreCiudad, latitud, longitud);
        }
    }

    /**
     * Builds the update payload with coordinates 0.0 and the logged-in client's GUID. It then
     * hands the URL, JSON, city id and city name to updDireccion in that order, and doInBackground
     * reads them by position.
     */
    public void actualizarDireccion(int direccionId, int zonaId, String direccion, int ciudadId, String descripcion, String nombreCiudad) {
        jsonAgregarEditarDirecciones.JsonAgregarDireccion jsonDireccion = new jsonAgregarEditarDirecciones.JsonAgregarDireccion();
        jsonAgregarEditarDirecciones.Direcciones dir = new jsonAgregarEditarDirecciones.Direcciones();
        dir.Id = direccionId;
        dir.ZonaId = zonaId;
        dir.Direccion = direccion;
        dir.CiudId = ciudadId;
        dir.Descripcion = descripcion;
        dir.Latitud = 0.00;
        dir.Longitud = 0.00;
        dir.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        jsonDireccion.ptDireccion = dir;

        new updDireccion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Direcciones/Upd/Geoc", gson.toJson(jsonDireccion), String.valueOf(ciudadId), nombreCiudad);
    }

    /**
     * Stores the city, with the address coordinates, as the selected ciudadP, then checks opening
     * hours for that city and zone.
     */
    public void seleccionarDireccion(int zonaId, int ciudadId, String nombreCiudad, double latitud, double longitud) {
        //Ahora seleccione el pdv
        jsonCiudadesP.CiudadesPInfo ciudadP = new jsonCiudadesP.CiudadesPInfo();
        ciudadP.setId(ciudadId);
        ciudadP.setNombre(nombreCiudad);
        ciudadP.setLat(latitud);
        ciudadP.setLon(longitud);
        ((MiApp) getApplicationContext()).setciudadPSeleccionada(ciudadP);

        // getHorarioAtencion reads the city id back from MiApp, so the store above must come
        // first.
        new getHorarioAtencion().execute(String.valueOf(((MiApp) getApplicationContext()).getciudadPSeleccionada().getId()), String.valueOf(zonaId));

    }

    /**
     * Posts the address update and, on code 1, continues with the zone the server returned. The
     * city id and name travel through args[2] and args[3] into fields, because onPostExecute
     * receives only the response string.
     */
    public class updDireccion extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        String ciudadId;
        String nombreCiudad;

        @Override
        protected void onPreExecute() {
            // The loading panel is dismissed first thing in onPostExecute, on every outcome; the
            // tasks below follow the same pattern.
            PanelCargando.showLoading(MainActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                ciudadId = args[2];
                nombreCiudad = args[3];

                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(args[1]);
                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {

            PanelCargando.dismiss(MainActivity.this);

            // An empty body means the request failed, and Utilidades shows its generic
            // empty-response message.
            if(jsonResult.isEmpty()) {
                Utilidades.mensajeJsonVacio(MainActivity.this);
                return;
            }

            try {
                jsonAgregarEditarDirecciones.DireccionesUpdGeocResult info = gson.fromJson(jsonResult, jsonAgregarEditarDirecciones.DireccionesUpdGeocResult.class);

                if (info.getClientesDireccionesUpdGeocResult().getCodigo() == 1) {
                    // Continues with the zone the server returned. Coordinates are passed as 0.0,
                    // matching the payload, and ciudadId is parsed back from the string it was
                    // stored as.
                    seleccionarDireccion(info.getClientesDireccionesUpdGeocResult().getZonaId(), Integer.parseInt(ciudadId), nombreCiudad, 0.00, 0.00);
                } else {
                    Utilidades.mensajeRetornoJson0(MainActivity.this);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                Utilidades.mensajeJsonVacio(MainActivity.this);
            }
        }
    }

    /**
     * Fetches zone details for the chosen zone and sale type with a GET. On code 1 it stores them
     * in MiApp.ZonaSeleccionada and opens the categories.
     */
    public class setSeleccionarZona extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(MainActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(false);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                InputStream in;
                // For a non-200 status the error stream is read, so any error body is parsed
                // rather than dropped. A null error stream ends in the catch block with an empty
                // result.
                if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    in = urlConnection.getErrorStream();
                } else {
                    in = urlConnection.getInputStream();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {

            PanelCargando.dismiss(MainActivity.this);

            if(jsonResult.isEmpty()) {
                Utilidades.mensajeJsonVacio(MainActivity.this);
                return;
            }

            try {
                // The zone is stored in MiApp before abrirCategorias runs, so it is already set
                // when CategoriaActivity starts.
                jsonZona.ZonaDireccion info = gson.fromJson(jsonResult, jsonZona.ZonaDireccion.class);
                if (info.getZonaVentResult().getRetorno().getCodigo() == 1) {
                    ((MiApp) getApplicationContext()).ZonaSeleccionada = info.getZonaVentResult().getInfo();
                    abrirCategorias();
                } else {
                    Utilidades.mensajeRetornoJson0(MainActivity.this);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                Utilidades.mensajeJsonVacio(MainActivity.this);
            }
        }
    }

    /**
     * Update prompt that can't be closed for good. The confirm button opens the store through its
     * market URI and falls back to the web listing if no app handles it. The confirm button
     * doesn't dismiss the dialog.
     */
    public void mensajeActualizar(final String version) {
        if (!isFinishing()) {
            SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Información");
            pDialog.setContentText("Hay una nueva versión disponible. Por favor, actualiza a la versión " + version);
            pDialog.setConfirmText("Actualizar");
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }});

            // Any dismissal calls mensajeActualizar again, so the prompt reappears as long as the
            // activity isn't finishing.
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mensajeActualizar(version);
                    return;
                }
            });


            pDialog.show();
        }
    }

    /**
     * Configures the shared ImageLoader. Thread priority is NORM_PRIORITY - 2, which is 3. Memory
     * keeps one size per image. Disk cache files are named by MD5 hash, with a limit of 50 * 1024
     * * 1024 = 52,428,800 bytes. LIFO order loads the most recently requested images first. Both
     * caches are cleared right after init, so every launch starts with nothing cached.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Checks whether ordering is open for the current sale type, then moves on. args[0] is the
     * city id and args[1] the zone id; both are kept in fields so onPostExecute can build the zone
     * URL for delivery.
     */
    public class getHorarioAtencion extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        String ciudadId;
        String zonaId;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(MainActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                ciudadId = args[0];
                zonaId = args[1];
                String url = "";
                String jsontext = "";
                // Delivery posts the city id and sale type value to the city-hours endpoint. If
                // tipoVenta matches none of the three types, the URL stays empty, new URL throws,
                // and the empty result leads to the empty-response message.
                if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                    url = Constantes.dominioURL + "/Srv.svc/Ciudades/Atencion";
                    jsontext = ((MiApp) getApplicationContext()).jsonValidarHorarioCiudad(args[0], String.valueOf(((MiApp) getApplicationContext()).tipoVenta.Valor()));
                } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar) {
                    url = Constantes.dominioURL + "/Srv.svc/PuntoDeVenta/Atencion";
                    // Reads MiApp.puntosDeVentaSeleccionado, so a point of sale must already be
                    // chosen when this branch runs.
                    String PdvId = String.valueOf(((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getId());
                    jsontext = ((MiApp) getApplicationContext()).jsonValidarPuntoDeVentaAtencion(PdvId);

                }

                URL _url = new URL(url);
                urlConnection = (HttpURLConnection) _url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsontext);
                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {

            PanelCargando.dismiss(MainActivity.this);

            if (jsonResult.isEmpty()) {
                Utilidades.mensajeJsonVacio(MainActivity.this);
                return;
            }

            try {
                // Outside opening hours the user can still continue. The notice shows the start
                // and end times, and confirming runs the same next step as the open case. For
                // delivery that step is setSeleccionarZona; for table and take-away it is
                // abrirCategorias.
                if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio){
                    jsonHorarioAtencion.jsonCiudadAtencionResult jsonCiudadAtencionResult = gson.fromJson(jsonResult, jsonHorarioAtencion.jsonCiudadAtencionResult.class);
                    if (jsonCiudadAtencionResult != null) {
                        final String claveDominio = Utilidades.claveWebService();
                        if (jsonCiudadAtencionResult.getCiudadesAtencionResult().getCodigo() == 1) {
                            // The zone URL embeds the service key, the stored zone id and the sale
                            // type value as path segments.
                            new setSeleccionarZona().execute(Constantes.dominioURL + "/Srv.svc/" + claveDominio + "/Zona/Vent/" + zonaId + "/" + ((MiApp) getApplicationContext()).tipoVenta.Valor());
                        } else {
                            if (!isFinishing()) {
                                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("Información")
                                        .setContentText("El horario de atención es de " + jsonCiudadAtencionResult.getCiudadesAtencionResult().getHoraInic() + " a " + jsonCiudadAtencionResult.getCiudadesAtencionResult().getHoraFina() + "\n\nContinua navegando y antojandote de nuestro menú.")
                                        .setConfirmText("Ok")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                //Entrar
                                                new setSeleccionarZona().execute(Constantes.dominioURL + "/Srv.svc/" + claveDominio + "/Zona/Vent/" + zonaId + "/" + ((MiApp) getApplicationContext()).tipoVenta.Valor());
                                                sDialog.dismissWithAnimation();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }
                else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar) {
                    jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult jsonPuntoDeVentaAtencionResult = gson.fromJson(jsonResult, jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult.class);
                    if (jsonPuntoDeVentaAtencionResult.getPuntoDeVentaAtencionResult().getCodigo() == 1) {

                        abrirCategorias();

                    } else {
                        if (!isFinishing()) {
                            new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("Información")
                                    .setContentText("El horario de atención es de " + jsonPuntoDeVentaAtencionResult.getPuntoDeVentaAtencionResult().getHoraInic() + " a " + jsonPuntoDeVentaAtencionResult.getPuntoDeVentaAtencionResult().getHoraFina() + "\n\nContinua navegando y antojandote de nuestro menú.")
                                    .setConfirmText("Ok")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            //Entrar
                                            abrirCategorias();
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            } catch(Exception e) {
                Utilidades.mensajeJsonVacio(MainActivity.this);
            }
        }
    }

    /**
     * Posts an empty platform object to the sale-type endpoint given in args[0], then builds the
     * sale-type dialog from the answer.
     */
    public class getTiposVentas extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(MainActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type","application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                jsonTiposVentas.tiposVentas tiposVentas = new jsonTiposVentas.tiposVentas();
                // ptPlatActi keeps its default fields here, unlike getRedencionesActivas, which
                // sets the platform name.
                tiposVentas.ptPlatActi = new jsonTiposVentas.PlatActi();
                String jsontext = gson.toJson(tiposVentas);

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsontext);
                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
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
            return result.toString();
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            PanelCargando.dismiss(MainActivity.this);

            if(jsonResult.isEmpty()) {
                Utilidades.mensajeJsonVacio(MainActivity.this);
                return;
            }

            try {
                jsonTiposVentas.PlatTipoVentResult platTipoVentResult = gson.fromJson(jsonResult, jsonTiposVentas.PlatTipoVentResult.class);
                if (platTipoVentResult.getPlatTipoVentResult().getCodigo() == 1) {
                    boolean hayMesa = false;
                    boolean hayDomicilio = false;
                    boolean hayLlevar = false;

                    String nombreMesa = "";
                    String nombreLlevar = "";
                    String nombreDomicilio = "";

                    // Marks which of Mesa, Llevar and Domicilio the server lists and keeps each
                    // one's display name. Ids matching none of them are ignored, and a repeated id
                    // keeps its last name. A null info list throws and ends in the empty-response
                    // message.
                    for (jsonTiposVentas.TipoVentInfo info : platTipoVentResult.getPlatTipoVentResult().getInfo()) {
                        if (info.getVtvId() == Utilidades.TipoVenta.Mesa.Valor()) {
                            nombreMesa = info.getNombre();
                            hayMesa = true;
                        }

                        if (info.getVtvId() == Utilidades.TipoVenta.Llevar.Valor()) {
                            nombreLlevar = info.getNombre();
                            hayLlevar = true;
                        }

                        if (info.getVtvId() == Utilidades.TipoVenta.Domicilio.Valor()) {
                            nombreDomicilio = info.getNombre();
                            hayDomicilio = true;
                        }
                    }

                    // If none of the three types is offered, a no-service notice is shown instead
                    // of the dialog.
                    if ((!hayMesa)  && (!hayDomicilio) && (!hayLlevar)) {
                        if (!isFinishing()) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText("Información");
                            pDialog.setContentText("No hay servicio disponible en este momento.");
                            pDialog.setConfirmText("Ok");
                            pDialog.show();
                        }
                        return;
                    }

                    // The dialog has two faces: relative1 is shown first and relative2 is hidden.
                    // butSinFilas flips to relative2 and butAtras flips back. Buttons for missing
                    // types are hidden; for example, if only Domicilio is listed, butSinFilas,
                    // butLlevar and butMesa are all hidden.
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.activity_tipo_venta);

                    //Imagenes rotador
                    ((MiApp) getApplicationContext()).cargarImagenTipoVenta(dialog);

                    //Layout principal
                    final View relativeRoot = dialog.findViewById(R.id.relativeRoot);
                    final View relative1 = dialog.findViewById(R.id.relative1);
                    final View relative2 = dialog.findViewById(R.id.relative2);

                    relative1.setVisibility(View.VISIBLE);
                    relative2.setVisibility(View.GONE);

                    //Button Domicilio
                    final Button butDomicilio = Utilidades.buttonColorMorado(dialog.findViewById(R.id.butDomicilio));
                    butDomicilio.setText(nombreDomicilio);
                    if (!hayDomicilio) { butDomicilio.setVisibility(View.GONE); }
                    // Delivery needs a login. Without one, the login screen opens under request
                    // 50, which onActivityResult ignores, so the user must choose again after
                    // logging in. With a login, the address picker opens under request 10.
                    butDomicilio.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();

                            ((MiApp) getApplicationContext()).tipoVenta = Utilidades.TipoVenta.Domicilio;

                            if (((MiApp) getApplicationContext()).getUsuarioLogin() == null) {
                                Intent i = new Intent(MainActivity.this, IniciarRegistrarUsuarioActivity.class);
                                startActivityForResult(i,50);
                                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
                            } else {
                                Intent i = new Intent(MainActivity.this, SeleccionarDireccion.class);
                                startActivityForResult(i,10);
                                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
                            }
                        }
                    });

                    //Button Regresar
                    ImageButton butAtras = dialog.findViewById(R.id.butAtras);
                    butAtras.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            FlipAnimation flipAnimation = new FlipAnimation(relative2, relative1);
                            // The same pair of views is given to FlipAnimation in both listeners,
                            // in opposite order. reverse() is applied when the face being flipped
                            // from is GONE, so the direction follows whichever face is currently
                            // hidden.
                            if (relative2.getVisibility() == View.GONE)
                            {
                                flipAnimation.reverse();
                            }
                            relativeRoot.startAnimation(flipAnimation);
                        }
                    });

                    //Button Consumir Aqui
                    final Button butSinFilas = Utilidades.buttonColorMorado(dialog.findViewById(R.id.butSinFilas));
                    if ((!hayMesa) && (!hayLlevar)) { butSinFilas.setVisibility(View.GONE); }
                    butSinFilas.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            FlipAnimation flipAnimation = new FlipAnimation(relative1, relative2);
                            if (relative1.getVisibility() == View.GONE)
                            {
                                flipAnimation.reverse();
                            }
                            relativeRoot.startAnimation(flipAnimation);
                        }
                    });

                    final Button butLlevar = Utilidades.buttonColorMorado(dialog.findViewById(R.id.butLlevar));
                    butLlevar.setText(nombreLlevar);
                    if (!hayLlevar) { butLlevar.setVisibility(View.GONE); }
                    // Take-away and table set tipoVenta, then open the city picker in ToGo mode
                    // under request 40; the flow continues in onActivityResult.
                    butLlevar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            ((MiApp) getApplicationContext()).tipoVenta = (Utilidades.TipoVenta.Llevar);
                            Intent i = new Intent(MainActivity.this, CiudadesActivity.class);
                            i.putExtra("TipoActivity", Utilidades.TipoActivityCiudad.ToGo);
                            startActivityForResult(i, 40);
                            overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
                        }
                    });

                    final Button butMesa = Utilidades.buttonColorMorado(dialog.findViewById(R.id.butMesa));
                    butMesa.setText(nombreMesa);
                    if (!hayMesa) { butMesa.setVisibility(View.GONE); }
                    butMesa.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            ((MiApp) getApplicationContext()).tipoVenta = (Utilidades.TipoVenta.Mesa);
                            Intent i = new Intent(MainActivity.this, CiudadesActivity.class);
                            i.putExtra("TipoActivity", Utilidades.TipoActivityCiudad.ToGo);
                            startActivityForResult(i, 40);
                            overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
                        }
                    });

                    dialog.show();
                } else {
                    // A code other than 1 means no sale types are available right now, so a notice
                    // is shown instead of the dialog.
                    if (!isFinishing()) {
                        new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("ExampleBrand")
                                .setContentText("Lo sentimos, no hay restaurantes disponibles para esta ciudad en este momento.")
                                .setConfirmText("Ok")
                                .show();
                    }
                }
            } catch (Exception e) {
                Utilidades.mensajeJsonVacio(MainActivity.this);
            }
        }
    }
}
