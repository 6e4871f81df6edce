/*
 * Exercises three failure routes: a stopped backend, a server whose unmapped paths all answer
 * "fail", and records whose later fields are missing. The tiny server maps request paths to fixed
 * bodies and points APP.path at itself; stopTiny shuts it after each test, next to the base
 * class's own teardown. showsConnectionError dismisses any dialog left by the previous screen
 * first, because waitForDialog reads only the newest dialog.
 */
package tr.brirovex.unique_model;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.unique_model.app.SelectCity;
import tr.brirovex.unique_model.app.main.AboutUs;
import tr.brirovex.unique_model.app.main.Contact;
import tr.brirovex.unique_model.app.main.Main;
import tr.brirovex.unique_model.app.main.Models;
import tr.brirovex.unique_model.app.main.Notifications;

/**
 * The screens' own error branches and the record splitting they rest on. Messaging's day separator
 * rule (one only where the day changes) is checked in MessagingTest.
 */
public class ErrorPathsTest extends AppTest {
    /**
     * Created by answer(Map) in tests that need it; stays null otherwise, which stopTiny allows
     * for.
     */
    private HttpServer tiny;

    @After
    public void stopTiny() {
        if (tiny != null) tiny.stop(0);
    }

    @Test
    public void screensShowTheConnectionErrorWhenTheBackendIsDown() {
        // Requests now fail to connect, since the app's paths still point at the stopped backend.
        server.stop();
        showsConnectionError(Main.class, new Intent());
        showsConnectionError(Models.class, new Intent().putExtra("type", "1").putExtra("title", "Models"));
        showsConnectionError(Notifications.class, new Intent());
    }

    @Test
    public void screensShowTheConnectionErrorWhenTheBackendAnswersFail() throws IOException {
        // An empty map makes every path answer "fail", a reply that connects but carries no rows.
        answer(Map.of());
        showsConnectionError(AboutUs.class, new Intent());
        showsConnectionError(Contact.class, new Intent());
        showsConnectionError(SelectCity.class, new Intent());
    }

    @Test
    public void recordsWithTrailingFieldsLeftOutStillShow() throws IOException {
        // The tile record has an empty third field before its last; the models record "7[#]Short"
        // stops after its second field.
        String tile = xml("1[#]Short tile[#][#]SEQUEFORINTOWN");
        answer(Map.of("/get_models.php", xml("7[#]Short"), "/init_src.php", tile, "/init_scr.php", tile));
        Activity models = launch(Models.class, new Intent(app, Models.class).putExtra("type", "1").putExtra("title", "Models"));
        waitFor(() -> text(models).contains("Short"));
        Activity main = launch(Main.class);
        // Main's full load ends without the error dialog (its progress dialog is the newest dialog).
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> text(main).contains("Short tile"));
        // Main still leaves its badge hidden with these short replies.
        assertEquals(View.GONE, main.findViewById(R.id.badge).getVisibility());
    }

    private void showsConnectionError(Class<? extends Activity> screen, Intent intent) {
        Dialog last = ShadowDialog.getLatestDialog();
        if (last != null) last.dismiss();
        launch(screen, intent.setClass(app, screen));
        waitForDialog(app.getString(R.string.s_unexpected_connection_error_has_occured));
    }

    /** Points the app at a tiny server that answers these bodies by path and "fail" to anything else. */
    private void answer(Map<String, String> bodies) throws IOException {
        tiny = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tiny.createContext("/", ex -> {
            // The request body is read in full before the reply headers are sent.
            ex.getRequestBody().readAllBytes();
            // The lookup uses the path alone, so query strings never change which body is
            // returned.
            byte[] body = bodies.getOrDefault(ex.getRequestURI().getPath(), "fail").getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        tiny.start();
        APP.path = "http://127.0.0.1:" + tiny.getAddress().getPort();
    }

    /**
     * Wraps one record as the only part1 of a single row, Base64-encoded from UTF-8.
     */
    private static String xml(String part1) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><part1>"
                + Base64.getEncoder().encodeToString(part1.getBytes(UTF_8)) + "</part1></row></rows>";
    }
}
