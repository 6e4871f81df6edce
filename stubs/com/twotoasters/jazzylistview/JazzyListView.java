// Stand-in for the JazzyListView library's JazzyListView (not served by any registry here): a ListView
// whose items animate in as they scroll into sight.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {

    private final JazzyHelper helper = new JazzyHelper();

    public JazzyListView(Context context) {
        this(context, null);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(helper);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        helper.outer = listener;
    }

    /** 0 turns the animation off; any other effect animates new items in. */
    public void setTransitionEffect(int effect) {
        helper.effect = effect;
    }
}
