// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (the map needs Google Play services on the device, which the host lacks).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
