// Stand-in for Google Maps (no Play services here): a marker on the map, as its options set it.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String snippet;
    final boolean draggable;
    final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
        draggable = options.draggable;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
