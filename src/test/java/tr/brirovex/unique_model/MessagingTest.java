package tr.brirovex.unique_model;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.BackendServer;
import tr.brirovex.unique_model.app.friend.Messaging;

public class MessagingTest extends AppTest {

    /** Opens the chat of user 1 with user 2 as the chat notification's intent does. */
    private ActivityController<Messaging> openChat() {
        signIn();
        Intent intent = new Intent(app, Messaging.class).putExtra("title", "Deniz Kaya").putExtra("user_id", "1")
                .putExtra("receiver_id", "2").putExtra("image", server.url() + "/images/user2.png");
        return Robolectric.buildActivity(Messaging.class, intent).setup();
    }

    @Test
    public void conversationShowsDaySeparatorsSidesAndPollsWhileShown() throws Exception {
        // The stand-in seeded with one more message, from five days ago.
        Path data = Files.createTempFile("messages", ".txt");
        Files.writeString(data, Files.readString(Paths.get("stubs/server/data.txt"))
                + "\n[messages]\n5|2|1|-5|08:00:00|Older message\n");
        server.stop();
        server = BackendServer.start(0, data);
        APP.path = server.url();
        AtomicInteger tasks = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            tasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        });

        ActivityController<Messaging> chat = openChat();
        Messaging m = chat.get();
        waitFor(() -> rows(m).contains("Today"));
        Calendar older = Calendar.getInstance();
        older.add(Calendar.DATE, -5);
        assertEquals("- " + new SimpleDateFormat("dd MMM yyyy").format(older.getTime()) + "\n"
                + "< Older message 08:00\n"
                + "- Yesterday\n"
                + "< Hi Elif, are you free for a shoot next week? 10:15\n"
                + "> Yes, which day? 10:20\n"
                + "- Today\n"
                + "< Tuesday at 10:00 in the Taksim Studio. 09:30\n"
                + "> Great, see you there! 09:45\n", rows(m));
        assertTrue(text(m).contains("Deniz Kaya - online"));

        // A message stored meanwhile shows with the poll 5 s after the last load, not before.
        send("2", "1", "Are you there?");
        int started = tasks.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertEquals(started, tasks.get());
        waitFor(() -> rows(m).endsWith("< Are you there? " + time(6) + "\n"));

        // No poll once the screen is paused.
        chat.pause();
        started = tasks.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(started, tasks.get());
    }

    @Test
    public void sendStoresTheTextReloadsClearsTheInputAndAPushReloads() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Messaging m = openChat().get();
        waitFor(() -> rows(m).contains("Great, see you there!"));

        EditText input = m.findViewById(R.id.et_message);
        input.setText("  See you at ten ");
        m.findViewById(R.id.img_send).performClick();
        // A second tap while the send is in flight sends nothing.
        m.findViewById(R.id.img_send).performClick();
        // The looper's clock stands still, so no poll can load the list: the send's own reload does.
        settle(() -> rows(m).endsWith("> See you at ten " + time(5) + "\n"));
        assertEquals(5, server.rows("messages").size());
        assertEquals("", input.getText().toString());
        String[] stored = server.rows("messages").get(4);
        assertEquals("1|2|See you at ten", stored[1] + "|" + stored[2] + "|" + stored[5]);

        send("2", "1", "Perfect.");
        Messaging.update();
        settle(() -> rows(m).endsWith("< Perfect. " + time(6) + "\n"));

        // The sent and the received sound each release their player once played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, players.size());
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void overlappingLoadsKeepOnePollAndEachShowsItsOwnList() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Loads wait here until the test runs them, each in place.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<Messaging> chat = openChat();
        Messaging m = chat.get();
        runLoads(loads);

        // Leaving and coming back within the 5 s of a pending poll leaves one poll going, not two.
        chat.pause().resume();
        runLoads(loads);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, loads.size());

        // A push's load runs before that poll's load has shown, and fails: the poll's list shows.
        Messaging.update();
        shadowOf(Looper.getMainLooper()).idle();
        loads.remove(0).run();
        APP.path = server.url() + "/gone";
        runLoads(loads);
        assertTrue(rows(m).endsWith("> Great, see you there! " + time(4) + "\n"));
    }

    private static void runLoads(List<Runnable> loads) {
        while (!loads.isEmpty()) loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each list row as the adapter draws it: "<" left, ">" right, "-" centred (a day separator). */
    private static String rows(Messaging m) {
        ListView list = m.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            int side = Gravity.getAbsoluteGravity(row.getGravity(), View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
            out.append(side == Gravity.RIGHT ? "> " : side == Gravity.LEFT ? "< " : "- ")
                    .append(text(row).trim().replace('\n', ' ')).append('\n');
        }
        return out.toString();
    }

    /** HH:mm of the stand-in's message with this id. */
    private String time(int id) {
        List<String[]> messages = server.rows("messages");
        for (String[] r : messages) if (r[0].equals(String.valueOf(id))) return r[4].substring(0, 5);
        return "?";
    }

    /** Runs the main looper without moving its clock until the condition holds. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A chat message from one user to another, sent to the stand-in by a plain HTTP POST. */
    private void send(String from, String to, String text) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/send_chat_message.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("param1=" + b64(from) + "&param2=" + b64(to) + "&param3=" + b64(b64(text))).replace("+", "%2B").getBytes(UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), UTF_8).contains(b64("OK")));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
    }
}
