/*
 * Drives the QR option of the main grid through Robolectric. Setup signs in, opens Main, waits for
 * its items and taps the item whose prep is SEQUEFORQRCODE, which brings up the options dialog.
 * The scan helper taps the scan option and checks that the capture activity is started for a
 * result. The answer helper feeds a scan result back through that same recorded intent, so one
 * started scan can be answered several times. The tests cover each kind of scanned text, the
 * camera switch that restarts the scan, and the user's own code, which is decoded back from the
 * bitmap on screen.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.classes.MainItem;
import tr.brirovex.unique_model.app.main.Main;
import tr.brirovex.unique_model.app.main.ScannerActivity;
import tr.brirovex.unique_model.app.profile.QrKod;

public class QrTest extends AppTest {
    /**
     * Set in setup before any helper or test runs, and shared by all of them.
     */
    private Main main;

    @Before
    public void openTheQrOptions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        signIn();
        main = launch(Main.class);
        waitFor(() -> text(main).contains("Models"));
        GridView grid = main.findViewById(R.id.list);
        for (int i = 0; i < grid.getCount(); i++)
            if (((MainItem) grid.getItemAtPosition(i)).getPrep().equals("SEQUEFORQRCODE")) grid.performItemClick(null, i, i);
        // dialogText reads the latest dialog, so this checks the options dialog that the tap above
        // opened.
        assertTrue(dialogText().contains("Scan a QR code") && dialogText().contains("My QR code"));
    }

    /** Taps the option, and answers the scan it starts the way the capture screen does. */
    private IntentForResult scan() {
        click(ShadowDialog.getLatestDialog(), R.id.lay_scan);
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result must come back under this request code, which is why answer reuses the
        // recorded intent instead of building a new one.
        assertEquals(49374, scan.requestCode);
        // Emptying the queue means later peeks see only activities started by the answers, such as
        // the video player in the first test.
        shadowOf(main).clearNextStartedActivities();
        return scan;
    }

    private void answer(IntentForResult scan, String code) {
        // Delivers RESULT_OK with the scanned text in the zxing result extra, which is how the
        // capture activity replies.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
    }

    @Test
    public void scannedCodesShowTheMessageTheVideoOrTheError() {
        IntentForResult scan = scan();
        answer(scan, "AGENCY-WELCOME");
        waitForDialog("Welcome to the agency! Show this message at the desk for a free coffee.");
        assertTrue(dialogText().startsWith("Info"));

        answer(scan, "AGENCY-SHOWREEL");
        // This code opens no dialog and instead starts the video activity, possibly after async
        // work, so the test polls until that activity is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(MyVideoDialog.class.getName(), video.getComponent().getClassName());
        // The video url is built from the server's base url, so the check holds whatever port the
        // backend uses.
        assertEquals(server.url() + "/videos/showreel.mp4", video.getStringExtra("url"));

        answer(scan, "SOMETHING-ELSE");
        waitForDialog("This QR code is not valid.");
        assertTrue(dialogText().startsWith("Error"));
    }

    @Test
    public void switchingTheCameraScansAgainWithTheOtherOne() {
        IntentForResult scan = scan();
        // The first scan asks for camera 0; the -1 default makes a missing extra fail the check.
        assertEquals(0, scan.intent.getIntExtra(Intents.Scan.CAMERA_ID, -1));
        Activity capture = launch(ScannerActivity.class, scan.intent);
        capture.findViewById(R.id.lay_switch).performClick();
        assertTrue(capture.isFinishing());
        // Result code 1, not RESULT_OK, is what marks the finish as a camera switch rather than a
        // scan.
        assertEquals(1, shadowOf(capture).getResultCode());

        // Feeding that code back to Main makes it start a new scan whose camera extra is now 1.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(1, again.intent.getIntExtra(Intents.Scan.CAMERA_ID, -1));
    }

    @Test
    public void myQrShowsTheUsersOwnCode() throws Exception {
        Dialog options = ShadowDialog.getLatestDialog();
        click(options, R.id.lay_qr);
        Activity qr = follow(main);
        assertEquals(QrKod.class, qr.getClass());
        assertTrue(text(qr).contains("Elif Yilmaz"));

        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // HybridBinarizer turns the ARGB pixels into black and white, and zxing's reader then
        // decodes them, so the test checks the encoded content and not the look of the picture.
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("1", new QRCodeReader().decode(bits).getText());
    }
}
