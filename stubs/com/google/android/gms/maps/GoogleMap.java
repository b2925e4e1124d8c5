// Stand-in for Google Maps (no Play services here): a map that keeps its markers, circles, camera and settings, and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera moves are applied at once, animated or not. A bounds move centres the camera on the
 * bounds and takes the largest zoom at which they fit in the map view less the padding (a map is
 * 256 dp wide at zoom 0). A marker click is given to clickMarker.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    View vista;

    GoogleMap() {
    }

    public interface OnMarkerClickListener {
        /** True when the click was handled; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraPosition = new CameraPosition(update.target, update.zoom);
            return;
        }
        float densidad = 1;
        float ancho = 256;
        float alto = 256;
        if (vista != null && vista.getWidth() > 0 && vista.getHeight() > 0) {
            densidad = vista.getResources().getDisplayMetrics().density;
            ancho = (vista.getWidth() - 2 * update.padding) / densidad;
            alto = (vista.getHeight() - 2 * update.padding) / densidad;
        }
        double anchoGrados = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude, 1e-9);
        double altoGrados = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude, 1e-9);
        double zoom = Math.min(Math.log(ancho * 360 / (256 * anchoGrados)), Math.log(alto * 180 / (256 * altoGrados))) / Math.log(2);
        cameraPosition = new CameraPosition(update.bounds.getCenter(), (float) Math.max(zoom, 0));
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The circles on the map, in the order they were added. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    /**
     * A tap on the marker: the click listener gets it, and unless it returns true the camera
     * centres on the marker at the same zoom.
     */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
    }
}
