// Stand-in for the Google Maps SDK's GoogleMap (the map needs Google Play services on the device, which the host lacks).
// It keeps the markers and the camera and shows them as plain text, e.g.
// "Marker: Title 41.037, 28.985 [Title - Snippet] | Camera: 41.037, 28.985 zoom 10.0".
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private TextView textView;

    GoogleMap() {
    }

    void setTextView(TextView textView) {
        this.textView = textView;
        update();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
        markers.add(marker);
        update();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        update();
    }

    /** The markers and the camera as the map shows them. */
    private String describe() {
        StringBuilder sb = new StringBuilder();
        for (Marker m : markers) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append("Marker: ");
            if (m.getTitle() != null) sb.append(m.getTitle()).append(' ');
            sb.append(m.getPosition().latitude).append(", ").append(m.getPosition().longitude);
            if (m.isInfoWindowShown()) sb.append(" [").append(m.getTitle()).append(" - ").append(m.getSnippet()).append(']');
        }
        if (cameraTarget != null) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append("Camera: ").append(cameraTarget.latitude).append(", ").append(cameraTarget.longitude)
                    .append(" zoom ").append(cameraZoom);
        }
        return sb.toString();
    }

    private void update() {
        if (textView != null) textView.setText(describe());
    }
}
