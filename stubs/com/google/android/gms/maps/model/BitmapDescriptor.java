// Stand-in for the Google Maps SDK's BitmapDescriptor (the map needs Google Play services on the device, which the host lacks). It names the marker's icon resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
