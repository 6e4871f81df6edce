/*
 * Shows a titled, full-screen image dialog. With fromUrl true, Glide loads imageUrl into the view;
 * otherwise the given bitmap is set, and the other argument of the pair is not used. A
 * ZoomInImageViewAttacher then makes the view zoomable, the close image dismisses the dialog, and
 * the caller shows it.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zolad.zoominimageview.ZoomInImageView;
import com.zolad.zoominimageview.ZoomInImageViewAttacher;

import tr.brirovex.unique_model.R;

/**
 * A full-screen picture that pinches to zoom, loaded from its URL or given as a bitmap.
 */
public class MyZoomImageDialog extends Dialog {

    public MyZoomImageDialog(Activity activity, String title, String imageUrl, Bitmap bitmap, boolean fromUrl) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.a_my_zoom_image_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        ZoomInImageView img = findViewById(R.id.img);
        // Glide.with(activity) ties the load to the activity's lifecycle, so the load is dropped
        // if the activity is destroyed.
        if (fromUrl)
            Glide.with(activity).load(imageUrl).into(img);
        else
            img.setImageBitmap(bitmap);
        // The attacher is set up after the image source, so it wraps the view once the view
        // already has its picture or its pending load.
        ZoomInImageViewAttacher attacher = new ZoomInImageViewAttacher();
        attacher.attachImageView(img);
        attacher.setZoomable(true);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
