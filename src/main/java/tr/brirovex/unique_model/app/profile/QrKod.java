/*
 * Draws a QR bitmap of APP.main_user.id next to the user's full name. With no user,
 * APP.show_status_with_dismiss is called with 2 and the entry-screen text, and the activity
 * finishes when that dialog is dismissed. Encoding failures are printed and leave the image empty.
 */
package tr.brirovex.unique_model.app.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;

/**
 * The signed-in user's own QR code, which encodes the user id. A guest is told to sign in.
 */
public class QrKod extends AppCompatActivity {
    /**
     * Stored so the anonymous listeners and the status call can reach this activity.
     */
    Activity m_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_qr_kod);

        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (APP.main_user == null) {
            APP.show_status_with_dismiss(m_activity, 2, getString(R.string.s_entry_screen), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Returning here skips the name and QR steps, both of which read main_user fields.
            return;
        }

        ((TextView) findViewById(R.id.tv_name)).setText(APP.main_user.name + " " + APP.main_user.surname);
        // BarcodeEncoder throws a checked ZXing exception when encoding fails; it is caught here
        // and img_qr is left without a bitmap. The code is rendered at 600 by 600 pixels.
        try {
            ((ImageView) findViewById(R.id.img_qr)).setImageBitmap(
                    new BarcodeEncoder().encodeBitmap(APP.main_user.id, BarcodeFormat.QR_CODE, 600, 600));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
