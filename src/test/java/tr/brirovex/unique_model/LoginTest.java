/*
 * Checks the sign-in flow: routing from the options screen, and whether the sign-up button shows
 * after the splash. It also covers the field checks and a good sign-in on the login screen, and
 * sign-out from the profile screen. Started screens are read from Robolectric's shadows, and each
 * getNextStartedActivity call takes the next intent off the queue. The order of these checks must
 * therefore follow the order of the clicks.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tr.brirovex.unique_model.app.SplashScreen;
import tr.brirovex.unique_model.app.main.BecomeModel;
import tr.brirovex.unique_model.app.main.Main;
import tr.brirovex.unique_model.app.profile.Home;
import tr.brirovex.unique_model.app.user.LoginMain;
import tr.brirovex.unique_model.app.user.LoginOptions;

public class LoginTest extends AppTest {

    /**
     * Consumes the next started intent, so two calls in a row expect two starts in that order.
     */
    private static void assertStarted(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsOfferSignInSignUpOnlyWhenTheSplashSaidSoAndSkip() {
        SplashScreen.part4 = "0";
        SplashScreen splash = launch(SplashScreen.class);
        // Waiting until the splash's region layout has children lets its load finish before the
        // options screen is opened.
        waitFor(() -> ((ViewGroup) splash.findViewById(R.id.llRegion)).getChildCount() > 0);
        LoginOptions options = launch(LoginOptions.class);
        assertEquals(View.VISIBLE, options.findViewById(R.id.lay_sigup).getVisibility());

        options.findViewById(R.id.lay_sigup).performClick();
        Intent signUp = shadowOf(options).getNextStartedActivity();
        assertEquals(BecomeModel.class.getName(), signUp.getComponent().getClassName());
        assertEquals("1", signUp.getStringExtra("call_type"));
        options.findViewById(R.id.tv_skip).performClick();
        assertStarted(options, Main.class);
        // Skip opens Main but leaves the options screen alive, while sign-in also finishes it.
        assertFalse(options.isFinishing());
        options.findViewById(R.id.lay_signin).performClick();
        assertStarted(options, LoginMain.class);
        assertTrue(options.isFinishing());

        SplashScreen.part4 = "0";
        assertEquals(View.GONE, launch(LoginOptions.class).findViewById(R.id.lay_sigup).getVisibility());
    }

    private static void signInWith(LoginMain login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        login.findViewById(R.id.lay_login).performClick();
    }

    @Test
    public void goodSignInStoresTheUserAndOpensMain() {
        LoginMain login = launch(LoginMain.class);
        // The e-mail is padded with spaces, and it still signs in as user 1.
        signInWith(login, " model@agency.test ", "secret");
        // The login finishing is the sign that the server's answer has been handled and Main
        // started.
        waitFor(login::isFinishing);
        assertEquals("1", APP.main_user.id);
        assertEquals("Elif", APP.main_user.name);
        assertEquals("secret", APP.main_user.pass);
        assertTrue(APP.myPrefs.getString("USER", "").contains("model@agency.test"));
        assertStarted(login, Main.class);
    }

    @Test
    public void emptyFieldsBadEmailAndWrongPasswordAreRefused() {
        LoginMain login = launch(LoginMain.class);
        signInWith(login, "model@agency.test", "");
        // The empty-password and malformed-address checks show their dialogs at once, with no
        // waiting. The wrong password needs the server's reply, so that dialog is waited for.
        assertTrue(dialogText().contains("Please enter your e-mail and password."));
        signInWith(login, "model-agency.test", "secret");
        assertTrue(dialogText().contains("Please enter a valid e-mail address"));
        signInWith(login, "model@agency.test", "wrong");
        waitForDialog("The e-mail or the password is wrong.");

        // None of the three refusals stored a user, wrote the USER preference, started a screen or
        // closed the login.
        assertNull(APP.main_user);
        assertFalse(APP.myPrefs.contains("USER"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndSignOutClosesMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn();
        Main main = launch(Main.class);
        main.findViewById(R.id.top_left).performClick();
        IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        // Main opens the profile for a result with request code 2, which lets Home's result come
        // back to Main below.
        assertEquals(2, profile.requestCode);
        Activity home = follow(main);
        assertEquals(Home.class, home.getClass());
        assertTrue(text(home).contains("Elif Yilmaz\nmodel@agency.test"));

        home.findViewById(R.id.lay_logout).performClick();
        assertNull(APP.main_user);
        assertFalse(APP.myPrefs.contains("USER"));
        assertStarted(home, LoginOptions.class);
        assertTrue(home.isFinishing());
        // Home finishes with result code 1. Handing that result to Main through receiveResult
        // makes Main finish too, so sign-out closes both screens.
        assertEquals(1, shadowOf(home).getResultCode());

        shadowOf(main).receiveResult(profile.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
