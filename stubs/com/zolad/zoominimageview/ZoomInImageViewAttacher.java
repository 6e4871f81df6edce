// Stand-in for the ZoomInImageView library's attacher (not served by any registry here): while zoomable,
// a pinch scales the image around the fingers (1x to 4x) and it springs back when the fingers lift.
package com.zolad.zoominimageview;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomInImageViewAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    private ZoomInImageView imageView;
    private ScaleGestureDetector detector;
    private boolean zoomable;
    private float scale = 1f;

    public void attachImageView(ZoomInImageView imageView) {
        this.imageView = imageView;
        detector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setOnTouchListener(this);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable && imageView != null) reset();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable) return false;
        detector.onTouchEvent(event);
        // While two fingers pinch, the pager around the image must not take the gesture.
        if (event.getPointerCount() > 1 && v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(true);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) reset();
        return true;
    }

    private void reset() {
        scale = 1f;
        imageView.animate().scaleX(1f).scaleY(1f).setDuration(200);
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        scale = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
        imageView.setPivotX(d.getFocusX());
        imageView.setPivotY(d.getFocusY());
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        imageView.animate().cancel();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
    }
}
