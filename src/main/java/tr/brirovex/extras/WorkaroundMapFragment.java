/*
 * Lays a transparent, full-size frame over the view that SupportMapFragment creates, and reports
 * each touch press and release through the one listener set with setListener. The overlay gets
 * each touch before the map, calls the listener on ACTION_DOWN and ACTION_UP only, and then passes
 * the event on, so the map still pans and zooms. The listener has to be set before the first touch
 * reaches the overlay.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class WorkaroundMapFragment extends SupportMapFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);

        // The overlay is added last to the map's root group, so it is drawn on top and gets touch
        // dispatch first.
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }
    public class TouchableWrapper extends FrameLayout
    {
        public TouchableWrapper(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // The overlay has no children and is not clickable, so this returns false and the
            // parent passes the touch on to the map view underneath.
            return super.dispatchTouchEvent(ev);
        }
    }
    public interface OnTouchListener
    {
        public abstract void onTouch();
    }
    private OnTouchListener mListener;

    public void setListener(OnTouchListener listener)
    {
        mListener = listener;
    }
}
