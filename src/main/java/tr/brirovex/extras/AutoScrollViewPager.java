/*
 * Page changes come from a runnable that reposts itself on a main-thread handler. ViewPager's
 * private scroller is replaced by one that multiplies each scroll duration by a factor.
 * startAutoScroll arms the loop and sets a flag. Detaching from the window cancels the pending
 * post, and reattaching restarts it only when that flag is set.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page by itself every interval, wrapping to the first, with
 * its page scroll slowed or sped by the duration factor.
 */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = 3000;
    private double scrollFactor = 1.0;
    private boolean scrolling = false;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With three pages the index goes 0, 1, 2, 0. With no adapter or a single page nothing
            // moves, but the runnable still reposts, so pages added later start turning.
            int count = getAdapter() != null ? getAdapter().getCount() : 0;
            if (count > 1)
                setCurrentItem((getCurrentItem() + 1) % count, true);
            // The interval is read on each run, so setInterval takes effect from the next tick.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    public void startAutoScroll(int delayTimeInMills) {
        // Dropping any pending tick first keeps only one loop alive; without it, a second call
        // would start a second chain and double the page rate.
        handler.removeCallbacks(next);
        scrolling = true;
        handler.postDelayed(next, delayTimeInMills);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) startAutoScroll(interval);
    }

    /** ViewPager keeps its Scroller private; this one stretches every page scroll by the factor. */
    private void setScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The factor is read on every scroll: 2.0 turns a 300 ms scroll into 600 ms,
                    // and the int cast truncates, so 0.5 on 301 ms gives 150.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
