// Stand-in for the ImagePicker library's ImagePicker (not served by any registry here): the gallery is
// the device's, so start() asks the platform (ACTION_GET_CONTENT) and getImages turns its answer into
// image files (a content: answer is copied into the cache dir).
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public static final int RC_IMAGE_PICKER = 4471;

    private static Context appContext;

    private final Activity activity;
    private boolean includeVideo;
    private boolean single;
    private int limit;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Unlike the library, which opens its own gallery activity, this hands the choice to the
     * platform's content picker.
     */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (includeVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        // Here limit only switches between single and multiple choice. The platform picker puts no
        // cap on the count, unlike the library's picker, which stops at the limit.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single && limit != 1);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) return images;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) add(images, clip.getItemAt(i).getUri());
        } else {
            add(images, data.getData());
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    private static void add(List<Image> images, Uri uri) {
        if (uri == null) return;
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            images.add(new Image(file.getName(), file.getPath()));
            return;
        }
        // A content answer is dropped if create() has not run in this process, because appContext
        // is set only there. The library returns the pick either way.
        if (appContext == null) return;
        // The same answer always lands in the same file, however often it is read.
        String name = displayName(uri);
        File dir = new File(appContext.getCacheDir(), "imagepicker/" + Integer.toHexString(uri.toString().hashCode()));
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        images.add(new Image(name, file.getPath()));
    }

    private static String displayName(Uri uri) {
        String name = null;
        try (Cursor c = appContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException e) {
            // No provider answers the name: fall back to the URI's last segment.
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "image.jpg";
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
