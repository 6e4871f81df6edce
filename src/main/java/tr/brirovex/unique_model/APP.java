/*
 * onCreate restores the stored user and region from shared preferences and sets up the Fresco
 * image pipeline, leaving the results in static fields that every screen reads. The static helpers
 * build base64-encoded form posts over HttpURLConnection, read XML answers and show typed status
 * dialogs. The network helpers block, so screens call them from background tasks.
 */
package tr.brirovex.unique_model;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.REGION;
import tr.brirovex.classes.USER;

/**
 * The application: the state every screen shares, the stored user and region, and the helpers
 * that talk to the backend and show status messages.
 */
public class APP extends Application {
    /**
     * path is the chosen region's server base and stays null until a region is stored; language_id
     * starts as "1" and is sent with the list requests.
     */
    public static String path, path_main, language_id = "1", version, device_id = "", android_id = "",
            package_name, file_prefix = "unique_model";
    public static USER main_user;
    public static REGION region;
    public static SharedPreferences myPrefs;
    public static SharedPreferences.Editor e;
    public static LocationManager mLocationManager;
    public static double lat, lon;
    /** Releases a sound's player once it has played. */
    public static final MediaPlayer.OnCompletionListener releaseWhenPlayed = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    /** Status colours by type: 0 done, 1 error, 2 warning, 3 info. */
    private static final int[] STATUS_COLORS = {0xFF2E7D32, 0xFFC62828, 0xFFEF6C00, 0xFF1565C0};
    /**
     * Indexed by the same type as STATUS_COLORS, so type must be 0 to 3 or the dialog code throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] STATUS_TITLES = {R.string.s_done, R.string.s_error, R.string.s_warning, R.string.s_info};

    @Override
    public void onCreate() {
        super.onCreate();
        package_name = getPackageName();
        path_main = getString(R.string.backend_url);

        myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // One editor shared for the app's lifetime; its writes reach storage only when some caller
        // commits or applies them.
        e = myPrefs.edit();
        Gson gson = new Gson();
        // Gson returns null for a null string, so with nothing stored under "USER" main_user stays
        // null and screens send "0" as the user id.
        main_user = gson.fromJson(myPrefs.getString("USER", null), USER.class);
        region = gson.fromJson(myPrefs.getString("REGION", null), REGION.class);
        // The region url becomes the base of every service address.
        path = region != null ? region.url : null;

        // Java-only pipeline: no native memory chunks or transcoder.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // Must run before any SimpleDraweeView is inflated, which is why it sits in the
        // application's onCreate.
        Fresco.initialize(this, config, null, false);
    }

    public static String base64Encode(String data) {
        // Null is sent as an empty string. NO_WRAP keeps the output on one line, so "0" becomes
        // "MA==", and URL encoding then turns each "=" into "%3D".
        return Base64.encodeToString((data != null ? data : "").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64Decode(String data) {
        if (data == null) return null;
        // DEFAULT accepts line breaks in the input; text that is not valid base64 throws
        // IllegalArgumentException, which the list screens' try blocks catch.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Posts the pairs as a form and returns the body, or null when the request fails.
     */
    public static String post1(List<Pair<String, String>> pairs, String url) {
        try {
            StringBuilder form = new StringBuilder();
            for (Pair<String, String> pair : pairs) {
                if (form.length() > 0) form.append('&');
                // Pairs join in list order: ("a","x y") and ("b","1") give "a=x+y&b=1". A null key
                // or value throws, and the method returns null.
                form.append(URLEncoder.encode(pair.first, "UTF-8")).append('=').append(URLEncoder.encode(pair.second, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success, so even 201 or 204 returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at the end of the stream, then decodes all the bytes at
        // once, so UTF-8 characters split across chunks stay whole.
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        return body.toString("UTF-8");
    }

    /**
     * The text of the first element with this tag, or "" when there is none.
     */
    public static String getElement(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        // Only the first match is read. A missing tag gives "", which base64Decode turns back into
        // "".
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }

    public static void show_status(Activity activity, int type, String text) {
        show_status_with_dismiss(activity, type, text, null);
    }

    /**
     * A small dialog whose heading and colour follow the type; the listener runs when it closes.
     */
    public static void show_status_with_dismiss(Activity activity, int type, String text, DialogInterface.OnDismissListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.a_my_dialog);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(STATUS_TITLES[type]);
        title.setBackgroundColor(STATUS_COLORS[type]);
        ((TextView) dialog.findViewById(R.id.text)).setText(text);
        // The button only dismisses, so the listener also runs on back press or any other way the
        // dialog closes; show_status passes a null listener.
        dialog.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * Full screen hides the status bar; otherwise the window keeps it.
     */
    public static void setWindowsProperties(Activity activity, boolean fullScreen) {
        if (fullScreen)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
