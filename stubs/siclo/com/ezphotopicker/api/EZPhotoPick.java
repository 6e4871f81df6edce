// Stand-in for the EZPhotoPicker library's EZPhotoPick (not served by any registry here): starts the
// stand-in pick screen, which answers the caller with PICKED_PHOTO_NAME.
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.Intent;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.ui.EZPhotoPickActivity;

public class EZPhotoPick {

    public static final int PHOTO_PICK_CAMERA_REQUEST_CODE = 9068;
    public static final String PICKED_PHOTO_NAME_KEY = "PICKED_PHOTO_NAME";

    public static void startPhotoPickActivity(Activity activity, EZPhotoPickConfig config) {
        Intent intent = new Intent(activity, EZPhotoPickActivity.class);
        intent.putExtra(EZPhotoPickActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, PHOTO_PICK_CAMERA_REQUEST_CODE);
    }
}
