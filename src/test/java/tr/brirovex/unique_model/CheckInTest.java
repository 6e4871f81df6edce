package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import tr.brirovex.unique_model.app.main.CheckIn;

public class CheckInTest extends AppTest {

    @Before
    public void signInFirst() {
        signIn();
        // The device plays the found branch's sound (any sound lasts half a second here).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Opens the screen as Main does, with the device at lat, lon (or without location when null). */
    private CheckIn open(Double lat, Double lon) {
        if (lat != null) {
            APP.mLocationManager = app.getSystemService(LocationManager.class);
            APP.lat = lat;
            APP.lon = lon;
        }
        return launch(CheckIn.class, new Intent(app, CheckIn.class).putExtra("active_city", "1"));
    }

    /** The map at the device, the nearest branch, then the check-in. */
    @Test
    public void atABranchTheUserChecksIn() {
        CheckIn checkIn = open(41.0371, 28.9852);
        waitFor(() -> checkIn.findViewById(R.id.tv_check).getVisibility() == View.VISIBLE);
        String shown = text(checkIn);
        assertTrue(shown, shown.contains("Camera: 41.0371, 28.9852 zoom 15.0"));
        assertTrue(shown, shown.contains("Taksim Studio\nCheck in\n"));

        checkIn.findViewById(R.id.tv_check).performClick();
        waitForDialog("You have checked in at Taksim Studio.");
        assertTrue(dialogText().startsWith("Done\n"));
        String[] row = server.rows("checkins").get(0);
        assertEquals("1|1|Taksim Studio", String.join("|", row[1], row[2], row[3]));
    }

    /** Far from every branch the server's message shows and closes the screen. */
    @Test
    public void farFromBranchesTheMessageClosesTheScreen() {
        CheckIn checkIn = open(41.2, 29.3);
        waitForDialog("There is no branch near you.");
        assertEquals(View.GONE, checkIn.findViewById(R.id.tv_check).getVisibility());
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        shadowOf(checkIn.getMainLooper()).idle();
        assertTrue(checkIn.isFinishing());
        assertTrue(server.rows("checkins").isEmpty());
    }

    /** Without location the dialog offers the settings; Cancel only closes it. */
    @Test
    public void withoutLocationTheDialogOffersTheSettings() {
        CheckIn checkIn = open(null, null);
        waitForDialog("Turn on location to check in.");
        assertTrue(dialogText(), dialogText().endsWith("Cancel\nGo to settings\n"));
        click(ShadowDialog.getLatestDialog(), R.id.negative);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(checkIn).getNextStartedActivity());
        assertFalse(checkIn.isFinishing());

        CheckIn again = open(null, null);
        waitForDialog("Turn on location to check in.");
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
