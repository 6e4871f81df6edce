/*
 * Reads an e-mail and password, checks them on the UI thread, then posts them with location and
 * device values to the login endpoint on an AsyncTask while a progress dialog shows. The reply is
 * XML whose part1 and part2 elements hold base64 text. If part1 is exactly OK, part2 carries the
 * user's fields joined by [#]; if not, part2 is the message to show. The task hands its outcome to
 * onPostExecute as one of the strings true, error or false, and respPart2 is the one value that
 * passes between the two threads.
 */
package tr.brirovex.unique_model.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.USER;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.main.Main;

/**
 * Sign-in with e-mail and password. On success the user is stored as StartMain stores it, and
 * Main opens.
 */
public class LoginMain extends AppCompatActivity {
    private Activity m_activity;
    private TransparentProgressDialog pd;
    EditText et_email, et_pass;
    /**
     * email and pass are captured on the UI thread when the button is clicked and read later by
     * the task; respPart1 and respPart2 are written by the task.
     */
    String email, pass, respPart1, respPart2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        APP.setWindowsProperties(this, true);
        // Created once and reused for every attempt: shown before each task starts and dismissed
        // in onPostExecute.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_main);

        et_email = findViewById(R.id.et_email);
        et_pass = findViewById(R.id.et_pass);
        LinearLayout lay_login = findViewById(R.id.lay_login);
        lay_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the e-mail is trimmed; the password is taken as typed, so spaces in it
                // count.
                email = et_email.getText().toString().trim();
                pass = et_pass.getText().toString();
                // Emptiness is tested before format, so a blank e-mail gets the fill-in message
                // rather than the invalid-email one.
                if (email.isEmpty() || pass.isEmpty()) {
                    APP.show_status(m_activity, 2, getString(R.string.s_please_fill_email_password));
                } else if (!APP.isValidEmail(email)) {
                    APP.show_status(m_activity, 2, getString(R.string.s_invalid_email));
                } else {
                    pd.show();
                    // Each click builds a new task because an AsyncTask instance can be executed
                    // only once.
                    new Connection().execute();
                }
            }
        });
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Every value is base64-encoded before posting. lat and lon become text through + "",
            // param8 is the fixed value A, and a null version is sent as an empty string.
            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(email)));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(pass)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(APP.lat + "")));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(APP.lon + "")));
            nameValuePairs.add(new Pair<>("param7", APP.base64Encode(APP.device_id)));
            nameValuePairs.add(new Pair<>("param8", APP.base64Encode("A")));
            nameValuePairs.add(new Pair<>("param9", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<>("param14", APP.base64Encode(APP.version != null ? APP.version : "")));
            // A null reply or the literal body fail is treated as a connection failure, not as a
            // refusal from the server.
            String result = APP.post1(nameValuePairs, APP.path + "/account_panel/login.php");
            if (result == null || result.contentEquals("fail")) return "false";
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes()));
                // getElement is given the whole document rather than the i-th row, so each pass
                // reads the same pair; the loop only decides whether they are read at all, and
                // with zero rows nothing is assigned.
                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    respPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                    respPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                }
                // Any part1 other than exactly OK returns error, and onPostExecute then shows
                // respPart2 as the message.
                if (!respPart1.contentEquals("OK")) return "error";

                // split takes a regex, so the brackets are escaped. For example a[#]b[#]c gives
                // three fields, and the missing fields 3 to 6 become empty strings. The eighth
                // USER argument is the typed password.
                String[] fields = respPart2.split("\\[#\\]");
                APP.main_user = new USER(
                        fields.length > 0 ? fields[0] : "",
                        fields.length > 1 ? fields[1] : "",
                        fields.length > 2 ? fields[2] : "",
                        fields.length > 3 ? fields[3] : "",
                        fields.length > 4 ? fields[4] : "",
                        fields.length > 5 ? fields[5] : "",
                        fields.length > 6 ? fields[6] : "",
                        pass);
                // The user is saved as Gson JSON under USER and committed, so a later launch can
                // rebuild it.
                APP.e.putString("USER", new Gson().toJson(APP.main_user));
                APP.e.commit();
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before any navigation or dialog so that it does not
            // stay on top of them.
            if (pd != null) pd.dismiss();

            // Main opens and this screen finishes, so Back does not return to the login form.
            if (result.contentEquals("true")) {
                startActivity(new Intent(m_activity, Main.class));
                finish();
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 2, respPart2);
            } else {
                // Status is called with 1 for this connection error, while the user-input messages
                // use 2.
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
