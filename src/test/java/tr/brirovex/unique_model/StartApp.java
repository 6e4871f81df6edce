package tr.brirovex.unique_model;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;
import tr.brirovex.unique_model.app.SplashScreen;

/**
 * The start command (see the README): launches the launcher activity in Robolectric against the
 * backend stand-in at the app's own setting, lets the app run its course and prints what each
 * screen shows, with a PNG of it under target/start/. It plays the host's part only: it grants the
 * location permission, taps the first region as a user would and opens what the app starts.
 * Robolectric draws real pictures only with its native graphics, which it ships for Linux x86-64
 * and macOS; elsewhere the screens are printed without pictures.
 */
public class StartApp {
    @Test
    public void start() {
        String os = System.getProperty("os.name").toLowerCase(), arch = System.getProperty("os.arch");
        boolean pictures = os.contains("mac") || arch.equals("amd64") || arch.equals("x86_64");
        for (Failure failure : new JUnitCore().run(pictures ? WithPictures.class : Screens.class).getFailures())
            throw new AssertionError(failure.getMessage(), failure.getException());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class WithPictures extends Screens {
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h891dp")
    public static class Screens {
        private int step = 0;

        @Test
        public void start() throws Exception {
            BackendServer server = null;
            try {
                server = BackendServer.start(Uri.parse(APP.path_main).getPort(), Paths.get("stubs/server/data.txt"));
            } catch (BindException alreadyRunning) {
                System.out.println("Using the backend already running at " + APP.path_main);
            }
            try {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
                ViewGroup regions = splash.findViewById(R.id.llRegion);
                AppTest.waitFor(() -> regions.getChildCount() > 0 || shadowOf(splash).peekNextStartedActivity() != null);
                show(splash);

                Activity screen = splash;
                if (shadowOf(splash).peekNextStartedActivity() == null) {
                    System.out.println("Tapping the region \"" + AppTest.text(regions.getChildAt(0)).trim() + "\"");
                    regions.getChildAt(0).performClick();
                }
                while (shadowOf(screen).peekNextStartedActivity() != null
                        && shadowOf(screen).peekNextStartedActivity().getComponent() != null) {
                    screen = AppTest.follow(screen);
                    Activity shown = screen;
                    AppTest.waitFor(() -> shown.isFinishing() || shadowOf(shown).peekNextStartedActivity() != null
                            || AppTest.text(shown).split("\n").length > 3);
                    show(screen);
                }
            } finally {
                if (server != null) server.stop();
            }
        }

        private void show(Activity activity) throws Exception {
            View decor = activity.getWindow().getDecorView();
            String name = String.format("%02d-%s", ++step, activity.getClass().getSimpleName());
            System.out.println("=== " + name + " ===\n" + AppTest.text(decor) + AppTest.dialogText());
            if (decor.getWidth() == 0 || !(this instanceof WithPictures)) return;
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/start/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: " + file + ")");
        }
    }
}
