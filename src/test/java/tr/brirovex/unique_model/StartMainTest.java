/*
 * Tests StartMain. It signs in again a user stored as JSON in prefs, copies the latest location
 * fix into APP.lat and APP.lon, then finishes and starts Main. Setup grants the location
 * permissions, so the simulated fix reaches StartMain. On a good sign-in the user is refreshed
 * from the backend and saved again. On a failed one, the user and the stored entry are both
 * dropped, and Main still follows.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;

import tr.brirovex.unique_model.app.StartMain;
import tr.brirovex.unique_model.app.main.Main;

public class StartMainTest extends AppTest {

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void storedUserSignsInSilentlyFollowsTheLocationAndReachesMain() throws Exception {
        // A changed mobile is stored so the test can see the sign-in replace it with the backend's
        // value.
        signIn().mobile = "old number";
        APP.e.putString("USER", new Gson().toJson(APP.main_user)).commit();
        StartMain start = launch(StartMain.class);

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.037);
        here.setLongitude(28.985);
        // The shadow location manager delivers this fix to registered listeners; the test then
        // waits for StartMain to copy it onto APP.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        waitFor(() -> APP.lat == 41.037 && APP.lon == 28.985);

        waitFor(start::isFinishing);
        assertEquals("+90 532 555 00 01", APP.main_user.mobile);
        // The password survives the refresh, while the mobile comes from the backend.
        assertEquals("secret", APP.main_user.pass);
        assertTrue(APP.myPrefs.getString("USER", "").contains("+90 532 555 00 01"));
        Activity main = follow(start);
        assertEquals(Main.class, main.getClass());
        waitFor(() -> text(main).contains("Notifications"));
    }

    @Test
    public void wrongStoredPasswordLeavesAGuestWhoStillReachesMain() throws Exception {
        // A wrong stored password makes the silent sign-in fail.
        signIn().pass = "wrong";
        APP.e.putString("USER", new Gson().toJson(APP.main_user)).commit();
        StartMain start = launch(StartMain.class);

        waitFor(start::isFinishing);
        assertNull(APP.main_user);
        assertFalse(APP.myPrefs.contains("USER"));
        assertEquals(Main.class, follow(start).getClass());
    }
}
