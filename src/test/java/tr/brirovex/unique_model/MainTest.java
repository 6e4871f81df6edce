/*
 * Exercises Main's home grid: the tiles and their routing, the banner pager that advances on a
 * timer, and the sign-in gate on members' tiles. It also covers the badge for a signed-in user,
 * reloads on pull and on resume, a failed refresh, and the social and share buttons. The open
 * helper keeps the activity controller in a field, so a test can later pause and resume the same
 * screen. Tiles are found by prep code, not position; the badge is read from the fourth grid
 * child.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.classes.MainItem;
import tr.brirovex.unique_model.app.friend.Friends;
import tr.brirovex.unique_model.app.main.AboutUs;
import tr.brirovex.unique_model.app.main.Agenda;
import tr.brirovex.unique_model.app.main.BecomeModel;
import tr.brirovex.unique_model.app.main.CheckIn;
import tr.brirovex.unique_model.app.main.Contact;
import tr.brirovex.unique_model.app.main.Main;
import tr.brirovex.unique_model.app.main.Models;
import tr.brirovex.unique_model.app.main.Notifications;
import tr.brirovex.unique_model.app.user.LoginOptions;

public class MainTest extends AppTest {
    /**
     * Set by open, so a test can pause and resume the Main it opened.
     */
    private ActivityController<Main> controller;

    @Before
    public void grantStorage() {
        // Runs before every test, so each Main is created with storage already granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Main open(Intent intent) {
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        Main main = controller.get();
        // The Models label appearing means the grid has been filled, so later taps find their
        // tiles.
        waitFor(() -> text(main).contains("Models"));
        return main;
    }

    /** Taps the tile with this prep code, as the grid does. */
    private static void tap(Main main, String prep) {
        GridView grid = main.findViewById(R.id.list);
        // Scans every adapter item for a matching prep code and clicks by position with no view. A
        // tile that changes position is still found, and an unknown code throws.
        for (int i = 0; i < grid.getCount(); i++)
            if (((MainItem) grid.getItemAtPosition(i)).getPrep().equals(prep)) {
                grid.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no tile " + prep);
    }

    /** The shown badge of the Become a Model tile (the fourth), "" when hidden. */
    private static String badge(Main main) {
        // Reads grid child 3, so at least four cells must already be laid out.
        TextView badge = ((GridView) main.findViewById(R.id.list)).getChildAt(3).findViewById(R.id.badge);
        // A hidden badge yields "", so tests compare with "" for no badge and with the shown count
        // otherwise.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static Intent started(Activity activity, Class<?> type) {
        // Takes the next queued start, so calls must follow the order of the taps.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void showsTheTilesAndBannersWhichScrollOnTheirOwnAndOpenTheAnnouncement() {
        Main main = open(new Intent(app, Main.class));
        String shown = text(main);
        for (String tile : new String[]{"Models", "In Town", "Direct", "Become a Model", "About Us", "Friends", "Feedback", "Agenda", "Contact"})
            assertTrue(tile, shown.contains(tile));
        assertEquals("", badge(main));

        ViewPager pager = main.findViewById(R.id.jazzy_pager);
        // Three banners; the pager moves from 0 to 1 to 2 and wraps back to 0 on its own.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(shown.contains("Open casting"));
        waitFor(() -> pager.getCurrentItem() == 1);
        long moved = SystemClock.uptimeMillis();
        waitFor(() -> pager.getCurrentItem() == 2);
        // The step from item 1 to item 2 takes 3000 ms of looper time, within 100 ms.
        assertEquals(3000, SystemClock.uptimeMillis() - moved, 100);
        waitFor(() -> pager.getCurrentItem() == 0);

        for (int i = 0; i < pager.getChildCount(); i++)
            if (text(pager.getChildAt(i)).contains("Open casting")) pager.getChildAt(i).performClick();
        assertTrue(dialogText().contains("Open casting this Saturday at the Istanbul office"));
    }

    @Test
    public void tilesRouteToTheirScreens() {
        Main main = open(new Intent(app, Main.class));
        tap(main, "SEQUEFORMODELS");
        assertEquals("1", started(main, Models.class).getStringExtra("type"));
        tap(main, "SEQUEFORANNOUNCEMENTS");
        assertEquals("About Us", started(main, AboutUs.class).getStringExtra("title"));
        tap(main, "SEQUESHOWCONTACT");
        started(main, Contact.class);
        tap(main, "SEQUEFORBECOMEAMODELS");
        started(main, BecomeModel.class);
    }

    @Test
    public void guestIsAskedToSignInBeforeTheMembersTiles() {
        Main main = open(new Intent(app, Main.class));
        // Each of the four members' tiles shows the same sign-in dialog and starts nothing. Every
        // dialog but the last is dismissed, and the last one's positive button is pressed below.
        for (String prep : new String[]{"SHOWFRIENDSFROMMAIN", "SEQUEFORMODALFEDBACK", "SEQUESHOWAGENDA", "SEQUEFORCHECKIN"}) {
            tap(main, prep);
            assertTrue(prep, dialogText().contains("Please sign in to continue."));
            assertNull(prep, shadowOf(main).getNextStartedActivity());
            if (!prep.equals("SEQUEFORCHECKIN")) ShadowDialog.getLatestDialog().dismiss();
        }
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        started(main, LoginOptions.class);
        // Choosing to sign in opens the options screen and finishes Main.
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInUserGetsNotificationsWithBadgeAndTheMembersTiles() {
        signIn();
        // active_city goes through Main unchanged to the check-in screen, as the CheckIn assertion
        // shows.
        Main main = open(new Intent(app, Main.class).putExtra("active_city", "2"));
        waitFor(() -> badge(main).equals("3"));
        assertTrue(text(main).contains("Notifications"));
        // For a signed-in user the fourth tile reads Notifications, so the Become a Model prep
        // code now opens the notifications screen.
        assertFalse(text(main).contains("Become a Model"));

        tap(main, "SEQUEFORBECOMEAMODELS");
        started(main, Notifications.class);
        tap(main, "SEQUEFORCHECKIN");
        assertEquals("2", started(main, CheckIn.class).getStringExtra("active_city"));
        tap(main, "SEQUESHOWAGENDA");
        started(main, Agenda.class);
        tap(main, "SHOWFRIENDSFROMMAIN");
        started(main, Friends.class);
    }

    /**
     * A pull shows the spinner and, once it has settled, tells the layout's listener (the
     * display's frames, which end that animation, don't run here).
     */
    static SwipeRefreshLayout pull(Activity screen) throws Exception {
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        // mListener is private in SwipeRefreshLayout, so reflection fetches it. If the field is
        // absent, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    @Test
    public void pullToRefreshAndResumeReloadTheTiles() throws Exception {
        Main main = open(new Intent(app, Main.class));
        waitFor(() -> badge(main).equals(""));
        // Signing in after the first load shows the badge only once the pull reloads the tiles,
        // and that reload also stops the spinner.
        signIn();
        SwipeRefreshLayout refresh = pull(main);
        waitFor(() -> badge(main).equals("3") && !refresh.isRefreshing());

        // Clearing the user and then resuming reloads the tiles as a guest, which hides the badge
        // again.
        APP.main_user = null;
        controller.pause().resume();
        waitFor(() -> badge(main).equals(""));
    }

    @Test
    public void failedRefreshKeepsTheTilesWorking() throws Exception {
        Main main = open(new Intent(app, Main.class));
        // With the server stopped the pull's request fails: an error dialog appears and the
        // spinner is turned off.
        server.stop();
        SwipeRefreshLayout refresh = pull(main);
        waitForDialog("An unexpected connection error has occurred.");
        assertFalse(refresh.isRefreshing());
        ShadowDialog.getLatestDialog().dismiss();
        ((GridView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        started(main, Models.class);
    }

    @Test
    public void socialIconsShowTheirLinksAndShareOffersTheChooser() {
        Main main = open(new Intent(app, Main.class));
        int[] icons = {R.id.img_face, R.id.img_twit, R.id.img_inst};
        String[] links = {"https://www.facebook.com/", "https://twitter.com/", "https://www.instagram.com/"};
        // Each of the three social icons opens a web dialog loading its link, and the close image
        // dismisses it.
        for (int i = 0; i < 3; i++) {
            main.findViewById(icons[i]).performClick();
            Dialog web = ShadowDialog.getLatestDialog();
            assertTrue(web.isShowing());
            assertEquals(links[i], shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
            click(web, R.id.img_close);
            assertFalse(web.isShowing());
        }

        // Registers one app for image shares, so the chooser has a target to list among its
        // initial intents.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.sharer";
        sharer.activityInfo.name = "com.example.sharer.Send";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), sharer);
        main.findViewById(R.id.img_share).performClick();
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
        // Request code 4 tags the chooser's result, which Main gets back through receiveResult
        // below.
        assertEquals(4, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Model Agency\nDiscover our models and castings in the agency app.", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared image is a file on disk and must not be empty.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        Parcelable[] targeted = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.example.sharer", ((Intent) targeted[0]).getPackage());

        Intent picked = new Intent(share).setComponent(new ComponentName("com.example.sharer", "com.example.sharer.Send"));
        // Returning the picked component as the chooser's result makes Main start exactly that
        // app.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertEquals(picked.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
    }
}
