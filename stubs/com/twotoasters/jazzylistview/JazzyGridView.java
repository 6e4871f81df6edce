// Stand-in for the JazzyListView library's JazzyGridView (not served by any registry here): a GridView
// whose items animate in as they scroll into sight.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class JazzyGridView extends GridView {

    private final JazzyHelper helper = new JazzyHelper();

    public JazzyGridView(Context context) {
        this(context, null);
    }

    public JazzyGridView(Context context, AttributeSet attrs) {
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
