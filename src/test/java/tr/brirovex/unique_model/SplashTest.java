/*
 * Tests the splash screen's start checks: an older app version gets an update prompt, a popup from
 * the backend data holds back the region list until it is dismissed, and a connection error offers
 * a retry. The restart helper starts a backend on a given port with a given data file and points
 * both of APP's base urls at it.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import tr.brirovex.unique_model.app.SplashScreen;

public class SplashTest extends AppTest {

    private void restart(int port, Path data) throws Exception {
        server = BackendServer.start(port, data);
        APP.path_main = server.url();
        APP.path = server.url();
    }

    @Test
    public void olderVersionGetsTheUpdateMessageWhoseButtonOpensTheStore() {
        // A versionName of 1.4.9 makes the installed app older than the version the backend's data
        // asks for.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4.9";
        SplashScreen splash = launch(SplashScreen.class);
        waitForDialog("A newer version of the app is available");
        assertTrue(dialogText().startsWith("Update required"));
        // No regions are added while the update dialog is showing.
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.llRegion)).getChildCount());

        click(ShadowDialog.getLatestDialog(), R.id.positive);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page for the app's own package and finishes the
        // splash.
        assertEquals("market://details?id=tr.brirovex.unique_model", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void maintenancePopupHoldsTheRegionsUntilItsButton() throws Exception {
        Path data = Files.createTempFile("data", ".txt");
        // The popup fields are empty in the stock data file; filling them in a temporary copy
        // makes the backend report a popup.
        Files.writeString(data, Files.readString(Paths.get("stubs/server/data.txt"))
                .replace("popup_title|\n", "popup_title|Maintenance\n")
                .replace("popup_text|\n", "popup_text|Some screens may be slow tonight.\n"));
        server.stop();
        // Port 0 lets the system pick a free port, and restart then points APP at whatever port
        // that turns out to be.
        restart(0, data);
        // Deleting the copy straight after the start relies on the backend having loaded the file
        // while starting.
        Files.delete(data);
        SplashScreen splash = launch(SplashScreen.class);
        waitForDialog("Some screens may be slow tonight.");
        // The user reads the notice for a while before tapping its button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialogText().startsWith("Maintenance"));
        ViewGroup regions = splash.findViewById(R.id.llRegion);
        assertEquals(0, regions.getChildCount());

        click(ShadowDialog.getLatestDialog(), R.id.positive);
        waitFor(() -> regions.getChildCount() > 0);
        assertTrue(text(regions).contains("Turkey"));
    }

    @Test
    public void connectionErrorOffersRetryThatReachesTheRegionsOnceTheBackendIsBack() throws Exception {
        // Keeps the port so that a backend restarted on it answers at the URL the app already
        // uses.
        int port = server.port();
        server.stop();
        SplashScreen splash = launch(SplashScreen.class);
        waitForDialog("An unexpected connection error has occurred.");
        assertTrue(dialogText().contains("Try again") && dialogText().contains("Cancel"));

        restart(port, Paths.get("stubs/server/data.txt"));
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        ViewGroup regions = splash.findViewById(R.id.llRegion);
        waitFor(() -> regions.getChildCount() > 0);
        assertTrue(text(regions).contains("Europe"));
    }

    @Test
    public void aRetryThatTakesLongerThanTheCheckShowsNoErrorBeforeItsAnswer() throws Exception {
        int port = server.port();
        server.stop();
        launch(SplashScreen.class);
        waitForDialog("An unexpected connection error has occurred.");
        // The backend takes the new request but answers none until it is closed.
        try (ServerSocket slow = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            click(ShadowDialog.getLatestDialog(), R.id.positive);
            // After five seconds of main-looper time the retry has still shown no error, so the
            // splash waits for the answer instead of failing on a timer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(dialogText().contains("connection error"));
        }
        // Closing the socket drops the queued connection, and only then does the error dialog come
        // back.
        waitForDialog("An unexpected connection error has occurred.");
    }
}
