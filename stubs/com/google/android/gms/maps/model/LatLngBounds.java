// Stand-in for Google Maps (no Play services here): the smallest latitude/longitude box holding the points given to its builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double sur = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.POSITIVE_INFINITY;
        private double este = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            sur = Math.min(sur, point.latitude);
            norte = Math.max(norte, point.latitude);
            // Unlike Google Maps, whose builder can let a box wrap across the 180° meridian,
            // longitudes here never wrap: points at 179 and -179 span 358 degrees, not 2.
            oeste = Math.min(oeste, point.longitude);
            este = Math.max(este, point.longitude);
            return this;
        }

        /** Needs at least one included point. */
        public LatLngBounds build() {
            if (sur > norte) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sur, oeste), new LatLng(norte, este));
        }
    }
}
