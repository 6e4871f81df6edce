// Stand-in for the ZoomInImageView library's image view (not served by any registry here): a plain
// ImageView; ZoomInImageViewAttacher gives it pinch zoom.
package com.zolad.zoominimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomInImageView extends ImageView {

    public ZoomInImageView(Context context) {
        super(context);
    }

    public ZoomInImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
