// Stand-in for the Google Maps SDK's SupportMapFragment (the map needs Google Play services on the device, which the host lacks).
// Its view is a FrameLayout whose first child is a TextView showing the map as plain text
// (see GoogleMap.describe()); getMapAsync posts onMapReady to the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean viewCreated;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(0xFFE8EEF2);
        TextView text = new TextView(inflater.getContext());
        text.setTextColor(0xFF202020);
        text.setGravity(Gravity.CENTER);
        text.setPadding(16, 16, 16, 16);
        layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map.setTextView(text);
        viewCreated = true;
        for (OnMapReadyCallback callback : waiting) post(callback);
        waiting.clear();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        map.setTextView(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (viewCreated) post(callback);
        else waiting.add(callback);
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
