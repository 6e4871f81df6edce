/*
 * Receives push messages, reads the JSON in the "message" data entry and posts a notification for
 * it. The body text is split on [#]. When its first field is "chat" and a user is stored in
 * preferences, the message either refreshes an open chat with that sender or goes to
 * SendImageNotification, which fetches the sender picture off the main thread and then calls
 * chatNotification. Every other body goes straight to generateNotification. main_user is loaded in
 * showNotification and read later by chatNotification, so the chat path depends on that order.
 */
package tr.brirovex.unique_model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.brirovex.classes.USER;
import tr.brirovex.unique_model.app.StartMain;
import tr.brirovex.unique_model.app.friend.Messaging;
import tr.brirovex.unique_model.app.main.Main;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Loaded from the "USER" preference on each chat message. chatNotification reads its id for
     * the chat intent after showNotification has set it.
     */
    private USER main_user;
    public int mNotificationId=0;
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor editor;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read; its "message" entry carries the JSON that
        // showNotification parses.
        Map<String, String> data = remoteMessage.getData();
        showNotification(data.get("message"),data);

    }

    //encrypt process start
    public String base64Encode(String data) {
        byte[] encodeValue = null;
        try {
            // UTF-8 here matches the charset base64Decode uses, so non-ASCII text survives a round
            // trip.
            encodeValue = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the output on one line, with no newline added every 76 characters.
        String base64 = Base64.encodeToString(encodeValue, Base64.NO_WRAP);
        return base64;
    }

    public String base64Decode(String base64Code) {
        byte[] decode = Base64.decode(base64Code, Base64.DEFAULT);
        // "fail" comes back only if the UTF-8 conversion throws. Input that is not valid base64
        // makes Base64.decode throw IllegalArgumentException instead, which is not caught here.
        String decodeString="fail";
        try {
            decodeString = new String(decode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeString;
    }
    //encrypt process end

    private void showNotification(String message,Map<String,String> data) {
        // getString throws on the first missing key, so that key and every later one keep "". If
        // the JSON does not parse, all four stay "".
        String title="",text="",page="",sound="";

        try {
            JSONObject object = new JSONObject(message);
            title = object.getString("title");
            text = object.getString("body");
            sound = object.getString("sound");
            page = object.getString("click_action");
        } catch (JSONException err) {
            err.printStackTrace();
        }

// chat [#] user_id [#] user_name [#] user_picture [#] text

        String[] part=text.split("\\[#\\]");

        // For example, an empty body from a failed parse splits to [""], so part[0] is "" and the
        // last branch posts a general notification with an empty title and text. A body with no
        // [#] gives one element, the whole text.
        if(part[0].contentEquals("chat"))
        {
            SendImageNotification task = new SendImageNotification();

            //check user
            myPrefs=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // The "myPrefs" file is the one read for the stored user; the JSON under "USER" is
            // turned back into a USER with Gson.
            myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            editor = myPrefs.edit();

            Gson gson = new Gson();
            String json = myPrefs.getString("USER", null);
            if (json != null)
                main_user = gson.fromJson(json, USER.class);
            else main_user=null;
            // With no stored user, a chat message posts nothing.
            if(main_user!=null) {

                // part[1] is the sender id in base64. When the chat screen is showing and its
                // selected chat is that sender, the open chat is refreshed and no notification is
                // posted.
                if (Messaging.visible && Main.selected_chat_id.contentEquals(base64Decode(part[1]))) {
                    Messaging.update();
                }
                else {
                    // The body text is passed here. The notification is posted from
                    // onPostExecute after the background step.
                    task.execute(text);
                }
            }
        }
        else if(part[0].contentEquals("friend"))
        {
            // Friend messages get the same general notification as every other non-chat type.
            generateNotification(title,text,sound,page);
        }
        else
        {
            generateNotification(title,text,sound,page);
        }


    }

    /**
     * Downloads a bitmap from the picture URL, part[3] of the given string decoded, off the main
     * thread, then posts the chat notification. The result is null on a bad URL or any I/O error,
     * and chatNotification still runs.
     */
    public class SendImageNotification extends AsyncTask<String, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
         * after the background step ends, so the value is visible there.
         */
        String msg;
        @Override
        protected Bitmap doInBackground(String... message) {

            msg=message[0];
            String[] part=msg.split("\\[#\\]");

            URL url = null;
            try {
                // part[3] is the base64 picture URL, following the chat layout of the body.
                url = new URL(base64Decode(part[3]));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the data is not a decodable image.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the main thread; a null result is passed on as it is.
            chatNotification(result,msg);

        }
    }//async task

    /**
     * Builds the chat notification from the [#]-separated body: fields 1 to 3 are base64 and are
     * decoded, and field 4 is the plain message text. Tapping it opens Messaging with the sender's
     * id, name and picture URL plus the local user's id.
     */
    private void chatNotification(Bitmap image, String message) {
        String chanelid = "my_channel_01";
        String chanelName = "my_channel";
        NotificationManager mNotificationManager = null;

        String user_id="",user_name="",user_picture="",text="";
        String[] part=message.split("\\[#\\]");

        Intent intent = new Intent(getApplicationContext(), Messaging.class);

        user_id=base64Decode(part[1]);
        user_name=base64Decode(part[2]);
        user_picture=base64Decode(part[3]);
        text=part[4];

        intent.putExtra("image", user_picture);
        intent.putExtra("title", user_name);
        intent.putExtra("receiver_id", user_id);
        intent.putExtra("user_id", main_user.id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT: extras are not part of PendingIntent matching,
        // so a later chat notification reuses the same PendingIntent and replaces its extras with
        // the newest sender's.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // notification sound resource
        Uri sound_uri=Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.pop);

        // The channel id is shared with generateNotification, so both kinds of notification go to
        // one channel.
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this, chanelid)
                .setSmallIcon(R.mipmap.notif_logo)
                .setContentTitle(user_name)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(sound_uri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // Channels exist only from Android 8.0 (API 26); below that, the sound set on the builder
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists keeps its first importance and sound and only
            // updates name and description. A different sound here therefore has no effect where
            // the channel was created earlier.
            NotificationChannel mChannel = new NotificationChannel(chanelid, chanelName, importance);
            mChannel.setDescription(description);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(sound_uri,audioAttributes);
            mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // generateNotification also uses id 101, so each new notification of either kind replaces
        // the one shown before.
        notificationManagerCompat.notify(101, mBuilder.build());

    }


    /**
     * Posts a notification with the parsed title and body. Tapping it opens StartMain with the
     * title as the "message" extra and call_type set to "notification".
     */
    private void generateNotification(String title_string,String text_string,String sound_string,String page_string) {

        String chanelid = "my_channel_01";
        String chanelName = "my_channel";

        NotificationManager mNotificationManager = null;

        Intent intent = new Intent(getApplicationContext(), StartMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra("message", title_string);
        intent.putExtra("call_type", "notification");

        // CLEAR_TOP clears any activities above an existing StartMain in its task before it is
        // shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This uses the same request code and flag as the chat path but a different target class,
        // so the two PendingIntents do not overwrite each other. Repeated general notifications
        // share one PendingIntent, which carries the newest title.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // notification sound resource
        Uri sound_uri=Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.pop);

        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this, chanelid)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSmallIcon(R.mipmap.notif_logo)
                .setContentTitle(title_string)
                .setContentText(text_string)
                .setAutoCancel(true)
                .setSound(sound_uri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text_string));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(chanelid, chanelName, importance);
            mChannel.setDescription(description);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(sound_uri,audioAttributes);
            mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(101, mBuilder.build());

    }

}
