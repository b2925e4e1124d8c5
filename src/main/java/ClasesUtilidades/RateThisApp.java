/*
 * Decides when to show the store rating prompt from three values kept in private
 * SharedPreferences: the first-seen time, the open count and a stop flag. init must supply the
 * thresholds and string ids, and onCreate bumps the count on each open. showRateDialogIfNeeded
 * reads all three values and shows a three-button AlertDialog. Each choice either sets the stop
 * flag or resets the time and the count.
 */
package ClasesUtilidades;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Pide al usuario calificar la app en la tienda, una vez que la app se ha abierto
 * Config.launchTimes veces y lleva instalada Config.installDays días.
 * "Calificar" y "No, gracias" no la vuelven a pedir; "Más tarde" vuelve a contar desde cero.
 */
public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_FECHA_INSTALACION = "fecha_instalacion";
    private static final String KEY_VECES_ABIERTA = "veces_abierta";
    private static final String KEY_NO_PREGUNTAR = "no_preguntar";

    /**
     * This field is static and shared by every call, and showRateDialogIfNeeded reads it, so init
     * has to run before that method.
     */
    private static Config config;

    /**
     * The two thresholds are fixed at construction. The other fields are string resource ids that
     * are passed straight to AlertDialog.Builder.
     */
    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private int titulo;
        private int mensaje;
        private int textoSi;
        private int textoNo;
        private int textoCancelar;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setTitle(int stringId) {
            titulo = stringId;
        }

        public void setMessage(int stringId) {
            mensaje = stringId;
        }

        public void setYesButtonText(int stringId) {
            textoSi = stringId;
        }

        public void setNoButtonText(int stringId) {
            textoNo = stringId;
        }

        public void setCancelButtonText(int stringId) {
            textoCancelar = stringId;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Cuenta una apertura de la app y guarda la fecha de instalación la primera vez. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A stored zero means no date has been saved yet. Only the first open writes the date, and
        // later opens keep the original time.
        if (prefs.getLong(KEY_FECHA_INSTALACION, 0) == 0) {
            editor.putLong(KEY_FECHA_INSTALACION, System.currentTimeMillis());
        }
        // The count and the date go through one editor and one apply call, so both are written
        // together.
        editor.putInt(KEY_VECES_ABIERTA, prefs.getInt(KEY_VECES_ABIERTA, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_NO_PREGUNTAR, false)) {
            return;
        }
        // Counts whole days since the stored time, truncated: 47 hours gives 47*3600000 / 86400000
        // = 1. When no time is stored the default is now, which gives zero days.
        long dias = (System.currentTimeMillis() - prefs.getLong(KEY_FECHA_INSTALACION, System.currentTimeMillis())) / (24L * 60 * 60 * 1000);
        // Both thresholds must be reached. With launchTimes 5 and installDays 3, a fourth open on
        // day 10 still returns without a prompt.
        if (prefs.getInt(KEY_VECES_ABIERTA, 0) < config.launchTimes || dias < config.installDays) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(config.titulo)
                .setMessage(config.mensaje)
                .setPositiveButton(config.textoSi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NO_PREGUNTAR, true).apply();
                        String paquete = context.getPackageName();
                        // Tries the store app's market: link first and falls back to the web page
                        // when no activity can handle that link.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + paquete)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + paquete)));
                        }
                    }
                })
                .setNegativeButton(config.textoNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NO_PREGUNTAR, true).apply();
                    }
                })
                .setNeutralButton(config.textoCancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing "later" and dismissing the dialog both restart the wait from
                        // now, instead of prompting again on the next open.
                        reiniciarConteo(prefs);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reiniciarConteo(prefs);
                    }
                })
                .show();
    }

    /**
     * This overwrites the stored first-seen time as well, so installDays is counted again from
     * this moment.
     */
    private static void reiniciarConteo(SharedPreferences prefs) {
        prefs.edit()
                .putLong(KEY_FECHA_INSTALACION, System.currentTimeMillis())
                .putInt(KEY_VECES_ABIERTA, 0)
                .apply();
    }
}
