/*
 * Fills a dialog with no title bar with a BannerItem's image URI, title and description, and shows
 * it from the constructor, so creating the dialog is enough to display it. The positive button
 * only dismisses, and nothing is returned to the caller.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.classes.BannerItem;
import tr.brirovex.unique_model.R;

/**
 * Shows a banner's picture, title and text at once; its button closes it.
 */
public class MyAnnouncementDialog extends Dialog {

    public MyAnnouncementDialog(Activity activity, BannerItem item) {
        super(activity);
        // This request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_my_announcement_dialog);
        ((SimpleDraweeView) findViewById(R.id.img)).setImageURI(item.getImage());
        ((TextView) findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.desc)).setText(item.getDesc());
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // show() runs last, after the views are filled, so the dialog never appears empty.
        show();
    }
}
