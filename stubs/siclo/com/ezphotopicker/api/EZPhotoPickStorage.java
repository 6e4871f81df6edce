// Stand-in for the EZPhotoPicker library's EZPhotoPickStorage (not served by any registry here): photos
// are kept under the app's external files dir (or its files dir) in the config's storage dir, and the
// last one stored is remembered.
package siclo.com.ezphotopicker.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class EZPhotoPickStorage {

    private static final String PREFS = "ezphotopick";
    private static final String KEY_LATEST = "latest_stored_photo";

    private final Context context;

    public EZPhotoPickStorage(Context context) {
        this.context = context;
    }

    public static File storageDir(Context context, String storageDir) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        return storageDir == null || storageDir.isEmpty() ? base : new File(base, storageDir);
    }

    public String getAbsolutePathOfStoredPhoto(String storageDir, String photoName) {
        return new File(storageDir(context, storageDir), photoName).getAbsolutePath();
    }

    public Bitmap loadLatestStoredPhotoBitmap() throws IOException {
        String path = prefs().getString(KEY_LATEST, null);
        if (path == null) throw new IOException("No stored photo");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("Cannot read the stored photo " + path);
        return bitmap;
    }

    public void rememberStoredPhoto(File photo) {
        prefs().edit().putString(KEY_LATEST, photo.getAbsolutePath()).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
