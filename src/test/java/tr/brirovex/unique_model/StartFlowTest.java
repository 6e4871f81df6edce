/*
 * Follows the first start. With no stored region, the splash lists regions from the backend, and
 * tapping one stores it in prefs and leads through StartMain to Main. With APP.region already set,
 * the splash goes straight to StartMain without listing any region.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;

import tr.brirovex.classes.REGION;
import tr.brirovex.unique_model.app.SplashScreen;
import tr.brirovex.unique_model.app.StartMain;
import tr.brirovex.unique_model.app.main.Main;

public class StartFlowTest extends AppTest {

    @Test
    public void regionChoiceStoresTheRegionAndReachesMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreen splash = launch(SplashScreen.class);
        ViewGroup regions = splash.findViewById(R.id.llRegion);
        waitFor(() -> regions.getChildCount() > 0);
        assertTrue(text(regions).contains("Turkey"));

        regions.getChildAt(0).performClick();
        // The stored REGION entry holds the region's url, which here is the test backend's.
        assertTrue(APP.myPrefs.getString("REGION", "").contains(server.url()));
        Activity start = follow(splash);
        assertEquals(StartMain.class, start.getClass());
        Activity main = follow(start);
        assertEquals(Main.class, main.getClass());
        waitFor(() -> text(main).contains("Models"));
    }

    @Test
    public void storedRegionGoesStraightToStartMain() {
        // A region already on APP makes the splash skip the list, so no region rows are ever
        // added.
        APP.region = new REGION("2", "Europe", server.url());
        SplashScreen splash = launch(SplashScreen.class);
        waitFor(splash::isFinishing);
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.llRegion)).getChildCount());
        assertEquals(StartMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
