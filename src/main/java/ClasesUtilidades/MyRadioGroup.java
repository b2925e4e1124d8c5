/*
 * Keeps RadioButtons mutually exclusive even when they are nested inside child layouts. Each added
 * child is walked recursively, and every RadioButton found gets one shared listener. When a button
 * becomes checked, the listener walks the whole tree and unchecks every other RadioButton.
 * getCheckedRadioButtonId walks the tree again to report a checked one.
 */
package ClasesUtilidades;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Grupo de RadioButton que, a diferencia de RadioGroup, también agrupa los que están dentro
 * de otros layouts: marcar uno desmarca los demás.
 */
public class MyRadioGroup extends LinearLayout {

    /**
     * The listener reacts only to checks, not unchecks. The setChecked(false) calls made while
     * clearing the other buttons therefore do not start another sweep.
     */
    private final CompoundButton.OnCheckedChangeListener alMarcar = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton boton, boolean marcado) {
            if (marcado) {
                desmarcarOtros(MyRadioGroup.this, boton);
            }
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs for each direct child added to this layout, including those inflated from XML, and
     * registers the RadioButtons anywhere beneath that child.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        registrar(child);
    }

    /** Id del RadioButton marcado, o -1 si no hay ninguno. */
    public int getCheckedRadioButtonId() {
        RadioButton marcado = buscarMarcado(this);
        return marcado != null ? marcado.getId() : -1;
    }

    /**
     * Setting the shared listener replaces any listener the RadioButton already had, since a
     * button holds only one OnCheckedChangeListener.
     */
    private void registrar(View vista) {
        if (vista instanceof RadioButton) {
            ((RadioButton) vista).setOnCheckedChangeListener(alMarcar);
        } else if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                registrar(grupo.getChildAt(i));
            }
        }
    }

    private void desmarcarOtros(View vista, CompoundButton elegido) {
        if (vista instanceof RadioButton) {
            if (vista != elegido) {
                ((RadioButton) vista).setChecked(false);
            }
        } else if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                desmarcarOtros(grupo.getChildAt(i), elegido);
            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first checked button found, or null when
     * none is checked.
     */
    private RadioButton buscarMarcado(View vista) {
        if (vista instanceof RadioButton) {
            return ((RadioButton) vista).isChecked() ? (RadioButton) vista : null;
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                RadioButton marcado = buscarMarcado(grupo.getChildAt(i));
                if (marcado != null) {
                    return marcado;
                }
            }
        }
        return null;
    }
}
