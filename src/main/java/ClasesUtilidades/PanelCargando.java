package ClasesUtilidades;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Panel "cargando" que cubre la pantalla mientras corre una petición. Hay uno solo: mostrarlo
 * de nuevo en la misma pantalla no abre otro, y un solo dismiss lo cierra.
 */
public class PanelCargando {

    private static Dialog dialogo;

    public static void showLoading(Activity activity) {
        if (dialogo != null && dialogo.isShowing() && dialogo.getOwnerActivity() == activity) {
            return;
        }
        dismiss(activity);

        Dialog nuevo = new Dialog(activity);
        nuevo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nuevo.setContentView(new ProgressBar(activity));
        nuevo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        nuevo.setCancelable(false);
        nuevo.setOwnerActivity(activity);
        nuevo.show();
        dialogo = nuevo;
    }

    public static void dismiss(Activity activity) {
        if (dialogo != null) {
            try {
                dialogo.dismiss();
            } catch (Exception e) {
                // La pantalla que lo mostró ya no existe.
            }
            dialogo = null;
        }
    }
}
