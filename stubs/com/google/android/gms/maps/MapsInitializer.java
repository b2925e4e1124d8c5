// Stand-in for Google Maps (no Play services here): nothing to set up, as the map here needs no service.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
