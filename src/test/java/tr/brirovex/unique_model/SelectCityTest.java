/*
 * Tests the city picker. It loads the city list from the backend and preselects the city the
 * geocoder names for APP.lat and APP.lon. On done, or on a tapped row, it either starts Main with
 * active_city or, when Main opened it for a result, returns that id. Two Geocoder shadows control
 * the geocoder's answer: one that always says Ankara, and one that returns null or an address
 * without an admin area. With no location manager on APP, or with no admin area, the header keeps
 * its placeholder and done is refused with a dialog.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.classes.MainItem;
import tr.brirovex.unique_model.app.SelectCity;
import tr.brirovex.unique_model.app.main.Main;

public class SelectCityTest extends AppTest {

    /** The device's geocoder, which places every location in Ankara. */
    @Implements(Geocoder.class)
    public static class AnkaraGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the app take its geocoding path under
            // Robolectric.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The address keeps the given coordinates, so the marker and camera can be checked
            // against the values set on APP.
            Address address = new Address(Locale.getDefault());
            address.setAdminArea("Ankara");
            address.setLatitude(lat);
            address.setLongitude(lon);
            return List.of(address);
        }
    }

    /** A geocoder that finds nothing (null) or, once an address is set, one without an admin area. */
    @Implements(Geocoder.class)
    public static class VagueGeocoder {
        /**
         * Kept static because Robolectric creates the shadow instances itself; each test sets it
         * before launching the picker.
         */
        static List<Address> found;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return found;
        }
    }

    private static void waitForCities(Activity select) {
        // All three city names appearing means the list request has returned.
        waitFor(() -> text(select).contains("Istanbul") && text(select).contains("Ankara") && text(select).contains("Izmir"));
    }

    @Test
    @Config(shadows = AnkaraGeocoder.class)
    public void preselectsTheGeocodedCityWithItsPinAndGoesToMainWithIt() {
        // Gives the picker a location manager and a fixed position; the next test sets no manager,
        // and there no city is preselected.
        APP.mLocationManager = app.getSystemService(LocationManager.class);
        APP.lat = 39.9208;
        APP.lon = 32.8541;
        SelectCity select = launch(SelectCity.class);
        waitForCities(select);
        // Both coordinates equal APP.lat and APP.lon, and the zoom is 16.0, which shows the map
        // was centred on the stored position.
        waitFor(() -> text(select).contains("Marker: 39.9208, 32.8541 | Camera: 39.9208, 32.8541 zoom 16.0"));
        assertEquals("Ankara", text(select.findViewById(R.id.lay_head)).split("\n")[0]);

        select.findViewById(R.id.tv_done).performClick();
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // Done passes the preselected city's id, 2 for Ankara in this data, and not its name.
        assertEquals("2", main.getStringExtra("active_city"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void withoutALocationNoCityIsChosenAndDoneIsRefused() {
        SelectCity select = launch(SelectCity.class);
        waitForCities(select);
        // " . . . " is the placeholder the header keeps while no city is chosen.
        waitFor(() -> text(select.findViewById(R.id.lay_head)).startsWith(" . . . "));

        select.findViewById(R.id.tv_done).performClick();
        assertTrue(dialogText().contains("Please select a city to continue."));
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());
    }

    @Test
    @Config(shadows = VagueGeocoder.class)
    public void aLocationWithoutACityNameLeavesNoCityChosen() {
        APP.mLocationManager = app.getSystemService(LocationManager.class);
        // Runs the picker once for each geocoder answer, first null and then one address with no
        // admin area; both must leave the placeholder.
        for (List<Address> found : new List[] {null, List.of(new Address(Locale.getDefault()))}) {
            VagueGeocoder.found = found;
            SelectCity select = launch(SelectCity.class);
            waitForCities(select);
            waitFor(() -> text(select.findViewById(R.id.lay_head)).startsWith(" . . . "));
        }
    }

    @Test
    public void aCityTappedAfterAFailedRefreshIsTheOneShown() throws Exception {
        SelectCity select = launch(SelectCity.class);
        waitForCities(select);
        // Stopping the backend makes the pull-to-refresh triggered through MainTest.pull fail with
        // the connection error dialog.
        server.stop();
        MainTest.pull(select);
        waitForDialog("An unexpected connection error has occurred.");

        ListView list = select.findViewById(R.id.list);
        // Finds the Izmir row by its text (id, name, Video) among the laid-out children and clicks
        // it.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).equals("3\nIzmir\nVideo\n")) list.getChildAt(i).performClick();
        // The list loaded before the failure stays usable, and the tapped city's id 3 is the one
        // passed on.
        assertEquals("3", shadowOf(select).getNextStartedActivity().getStringExtra("active_city"));
    }

    @Test
    public void aPickFromMainAnswersTheCityAndMainShowsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Main is built with a controller so it can be paused and resumed around the result
        // delivery below.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
        Main main = controller.get();
        GridView grid = main.findViewById(R.id.list);
        // Twelve items means the grid has loaded; the item at position 10 is the select-city
        // entry.
        waitFor(() -> grid.getCount() == 12);
        assertEquals("SEQUEFORSELECTCITY", ((MainItem) grid.getItemAtPosition(10)).getPrep());
        grid.performItemClick(null, 10, 10);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // Clears Main's queue so the pick started for a result is not counted again later.
        shadowOf(main).clearNextStartedActivities();

        SelectCity select = launch(SelectCity.class, pick.intent);
        waitForCities(select);
        ListView list = select.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).equals("3\nIzmir\nVideo\n")) list.getChildAt(i).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("3", shadowOf(select).getResultIntent().getStringExtra("active_city"));
        // Opened for a result, the picker finishes with RESULT_OK and the id instead of starting
        // Main.
        assertNull(shadowOf(select).getNextStartedActivity());

        // The result is delivered between pause and resume, in the order Android uses when an
        // activity is returned to.
        controller.pause();
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.resume();
        // After the result, Main shows a reloading dialog; the test waits for that dialog to close
        // and for the select-city item's title to become Izmir.
        Dialog reloading = ShadowDialog.getLatestDialog();
        waitFor(() -> !reloading.isShowing());
        waitFor(() -> ((MainItem) grid.getItemAtPosition(10)).getTitle().equals("Izmir"));
    }
}
