// Stand-in for the Google Maps SDK's UiSettings (the map needs Google Play services on the device, which the host lacks).
// The text map has no controls, so the switches have no effect.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
