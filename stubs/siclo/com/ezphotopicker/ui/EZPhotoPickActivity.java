// Stand-in for the EZPhotoPicker library's pick screen (not served by any registry here): the camera is
// the device's, so this asks the platform (ACTION_IMAGE_CAPTURE into a new file), scales the photo
// down to exportingSize, stores it and answers RESULT_OK with PICKED_PHOTO_NAME, or RESULT_CANCELED.
package siclo.com.ezphotopicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;

public class EZPhotoPickActivity extends Activity {

    public static final String EXTRA_CONFIG = "EZPhotoPickConfig";
    private static final int REQUEST_CAMERA = 1;

    private EZPhotoPickConfig config;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (EZPhotoPickConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) config = new EZPhotoPickConfig();
        if (savedInstanceState != null) {
            // Recreated while the platform's screen was open: keep waiting for its answer.
            photo = new File(savedInstanceState.getString("photo"));
            return;
        }
        File dir = EZPhotoPickStorage.storageDir(this, config.storageDir);
        dir.mkdirs();
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content: URI: a file: URI may not leave the app (and
        // below SDK 30 the platform would swap it for the media scanner's answer).
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".ezphotopick", photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", photo.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK) {
            try {
                store();
                Intent answer = new Intent();
                answer.putExtra(EZPhotoPick.PICKED_PHOTO_NAME_KEY, photo.getName());
                setResult(RESULT_OK, answer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void store() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        if (bitmap == null) throw new IOException("No photo in " + photo);
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (config.exportingSize > 0 && longest > config.exportingSize) {
            float f = config.exportingSize / (float) longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
                    Math.max(1, Math.round(bitmap.getHeight() * f)), true);
            try (OutputStream out = new FileOutputStream(photo)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        new EZPhotoPickStorage(this).rememberStoredPhoto(photo);
        if (config.needToAddToGallery)
            MediaScannerConnection.scanFile(this, new String[]{photo.getPath()}, new String[]{"image/jpeg"}, null);
    }
}
