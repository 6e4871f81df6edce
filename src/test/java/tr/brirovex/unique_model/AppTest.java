package tr.brirovex.unique_model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import tr.brirovex.classes.USER;

/**
 * Base of the tests: a fresh backend stand-in on a free loopback port for each test, pointed at by
 * the app's settings, and helpers that play the host's part (run the looper, wait for the app's
 * background tasks, tap views, read the screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0, Paths.get("stubs/server/data.txt"));
        app = RuntimeEnvironment.getApplication();
        APP.path_main = server.url();
        APP.path = server.url();
        APP.mLocationManager = null;
    }

    @After
    public void stopBackend() {
        server.stop();
        if (fixed != null) fixed.stop(0);
    }

    private HttpServer fixed;

    /**
     * Points the app at a server that answers every request, once the gate is open, with one XML
     * document of these rows (each row's parts joined by "|").
     */
    protected void answer(CountDownLatch gate, String... rows) throws IOException {
        StringBuilder xml = new StringBuilder("<rows>");
        for (String row : rows) {
            xml.append("<row>");
            String[] parts = row.split("\\|", -1);
            for (int i = 1; i <= parts.length; i++)
                xml.append("<part" + i + ">" + Base64.getEncoder().encodeToString(parts[i - 1].getBytes(StandardCharsets.UTF_8)) + "</part" + i + ">");
            xml.append("</row>");
        }
        byte[] body = xml.append("</rows>").toString().getBytes(StandardCharsets.UTF_8);
        if (fixed != null) fixed.stop(0);
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        APP.path = "http://127.0.0.1:" + fixed.getAddress().getPort();
    }

    protected void answer(String... rows) throws IOException {
        answer(new CountDownLatch(0), rows);
    }

    /** Signs user 1 in the way the app stores a signed-in user. */
    protected USER signIn() {
        APP.main_user = new USER("1", "Elif", "Yilmaz", "model@agency.test", "05550000001", server.url() + "/images/elif.png", "Istanbul", "secret");
        APP.e.putString("USER", new Gson().toJson(APP.main_user)).commit();
        return APP.main_user;
    }

    /** Runs the main looper, advancing its clock, until the condition holds (30 s at the most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Launches the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started by " + from);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** All the text a view tree shows, joined by new lines. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    protected static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The text of the newest dialog while it is shown, else "". */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    protected static void waitForDialog(String part) {
        waitFor(() -> dialogText().contains(part));
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
