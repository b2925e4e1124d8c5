/*
 * Flips its host view half a turn around the vertical axis and swaps two faces at the midpoint.
 * The constructor fixes a 700 ms eased run, and initialize caches the view's centre and a Camera.
 * On each frame, applyTransformation turns the elapsed fraction into a Y rotation pivoted on that
 * centre.
 */
package ClasesUtilidades;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Gira la vista contenedora media vuelta sobre el eje Y: a la mitad del giro oculta la cara
 * "desde" y muestra la cara "hacia". reverse() intercambia las caras y el sentido del giro.
 */
public class FlipAnimation extends Animation {

    private Camera camera;
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View cambio = toView;
        toView = fromView;
        fromView = cambio;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float grados = 180f * interpolatedTime;

        // Past halfway the angle drops by 180, so the incoming face starts edge-on and turns back
        // to flat. At 0.75 the angle is 135 - 180 = -45 degrees rather than 135, which would show
        // the new face mirrored.
        if (interpolatedTime >= 0.5f) {
            grados -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward) {
            grados = -grados;
        }

        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(grados);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre- and post-translations move the rotation pivot from the top-left corner to the
        // view's centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
