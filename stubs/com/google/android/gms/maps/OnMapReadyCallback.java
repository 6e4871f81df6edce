// Stand-in for the Google Maps SDK's OnMapReadyCallback (the map needs Google Play services on the device, which the host lacks).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
