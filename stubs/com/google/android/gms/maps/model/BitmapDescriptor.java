// Stand-in for the Google Maps SDK's BitmapDescriptor (the map needs Google Play services on the device, which the host lacks).
// The text map draws no icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
