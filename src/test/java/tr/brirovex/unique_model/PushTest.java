/*
 * Feeds push messages to the app's messaging service and checks the results. A chat push notifies
 * only once a user is stored, and a chat push for the open chat reloads it without notifying. A
 * generic push notifies and leads through StartMain and Main to the notifications screen. Setup
 * makes AsyncTasks run in place, and push idles the main looper, so each push's work has shown
 * before the assertions.
 */
package tr.brirovex.unique_model;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tr.brirovex.classes.MessageItem;
import tr.brirovex.unique_model.app.StartMain;
import tr.brirovex.unique_model.app.friend.Messaging;
import tr.brirovex.unique_model.app.main.Main;
import tr.brirovex.unique_model.app.main.Notifications;

public class PushTest extends AppTest {

    @Before
    public void runTasksInPlace() {
        // The app's AsyncTasks run in place (their results still go through the main looper), so
        // after an idle looper everything a push set off has shown.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // visible is static, so it is reset here so that no earlier test's chat screen counts as
        // open.
        Messaging.visible = false;
    }

    @Test
    public void chatPushNotifiesAStoredUserWithTheTextAndOpensTheChat() throws Exception {
        push(chat("2", "Deniz Kaya", "Are you free tomorrow?"));
        // Without a signed-in user the push shows no notification.
        assertEquals(0, notifications().size());

        signIn();
        push(chat("2", "Deniz Kaya", "Are you free tomorrow?"));
        Notification n = notifications().get(0);
        assertEquals("Deniz Kaya", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you free tomorrow?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Messaging.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries the sender as receiver_id and the signed-in user 1 as
        // user_id, so it opens that chat from the user's side.
        assertEquals("2|Deniz Kaya|1", open.getStringExtra("receiver_id") + "|" + open.getStringExtra("title") + "|" + open.getStringExtra("user_id"));
    }

    @Test
    public void chatPushForTheOpenChatRefreshesItInsteadOfNotifying() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signIn();
        Messaging chat = launch(Messaging.class, new Intent(app, Messaging.class).putExtra("title", "Deniz Kaya")
                .putExtra("user_id", "1").putExtra("receiver_id", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the chat records partner 2 in Main.selected_chat_id, and the list starts with
        // six rows.
        assertEquals("2", Main.selected_chat_id);
        ListView list = chat.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());

        // The message is stored on the server first, so the reload set off by the push finds it as
        // the seventh item, at index 6.
        sendAsUser2("Are you free tomorrow?");
        push(chat("2", "Deniz Kaya", "Are you free tomorrow?"));
        assertEquals("Are you free tomorrow?", ((MessageItem) list.getAdapter().getItem(6)).getText());
        assertEquals(0, notifications().size());
    }

    @Test
    public void genericPushNotifiesAndOpensTheNotificationsScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn();
        push(new JSONObject().put("title", "Casting news").put("body", "Open casting on Saturday")
                .put("sound", "default").put("click_action", "NOTIFICATION").toString());
        Notification n = notifications().get(0);
        assertEquals("Casting news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open casting on Saturday", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartMain.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("call_type"));

        // StartMain, launched with the notification's intent, starts Main, which in turn opens
        // Notifications.
        Activity start = launch(StartMain.class, open);
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = follow(start);
        assertEquals(Main.class, main.getClass());
        Activity notifications = follow(main);
        assertEquals(Notifications.class, notifications.getClass());
        waitFor(() -> text(notifications).contains("Your photos are ready"));
    }

    /** A chat push's message: body chat[#]sender id[#]name[#]picture (each Base64)[#]text. */
    private String chat(String senderId, String name, String text) throws Exception {
        // Id, name and picture URL are Base64 while the text stays plain. The notification shows
        // the text as is, with the name as its title.
        String body = "chat[#]" + b64(senderId) + "[#]" + b64(name) + "[#]" + b64(server.url() + "/images/user2.png") + "[#]" + text;
        return new JSONObject().put("title", name).put("body", body).put("sound", "default").put("click_action", "CHAT").toString();
    }

    private static void push(String message) {
        // Each push builds a new service, passes the JSON under the message extra and runs one
        // start command.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("message", message)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void sendAsUser2(String text) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/send_chat_message.php").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // param3 is the text Base64-encoded twice, and "+" is escaped as %2B so the form
            // decoding keeps it instead of turning it into a space.
            out.write(("param1=" + b64("2") + "&param2=" + b64("1") + "&param3=" + b64(b64(text))).replace("+", "%2B").getBytes(UTF_8));
        }
        // The reply must contain OK in Base64, so the message is stored before the push arrives.
        assertTrue(new String(post.getInputStream().readAllBytes(), UTF_8).contains(b64("OK")));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
    }
}
