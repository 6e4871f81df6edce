// Stand-in for the JazzyListView library's scroll helper (not served by any registry here): while the
// user scrolls, each item view that comes into sight slides in from the side it entered by and fades in.
package com.twotoasters.jazzylistview;

import android.view.View;
import android.widget.AbsListView;

class JazzyHelper implements AbsListView.OnScrollListener {

    int effect;
    AbsListView.OnScrollListener outer;
    private int state = SCROLL_STATE_IDLE;
    private int first = -1, last = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        state = scrollState;
        if (outer != null) outer.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        int lastVisible = firstVisible + visibleCount - 1;
        if (effect != 0 && state != SCROLL_STATE_IDLE && first >= 0) {
            for (int p = firstVisible; p <= lastVisible && p < first; p++)
                animate(view.getChildAt(p - firstVisible), false);
            for (int p = Math.max(last + 1, firstVisible); p <= lastVisible; p++)
                animate(view.getChildAt(p - firstVisible), true);
        }
        first = firstVisible;
        last = lastVisible;
        if (outer != null) outer.onScroll(view, firstVisible, visibleCount, totalCount);
    }

    private void animate(View item, boolean fromBelow) {
        if (item == null) return;
        float shift = item.getHeight() / 2f;
        item.setTranslationY(fromBelow ? shift : -shift);
        item.setAlpha(0f);
        item.animate().translationY(0f).alpha(1f).setDuration(300);
    }
}
