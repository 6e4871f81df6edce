/*
 * Shows an about screen whose content comes from the server in two variants, "1" and "2", selected
 * by the type field. Each Connection1 task posts the user, language and current type to
 * get_about.php on a worker thread. It parses the XML reply into AboutItem objects and, back on
 * the UI thread, puts the first item's image and description into the views. Tapping lay_change
 * flips type and starts a new task. A failed load keeps the previous results and views and shows
 * an error status.
 */
package tr.brirovex.unique_model.app.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.AboutItem;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;

public class AboutUs extends AppCompatActivity {
    TransparentProgressDialog pd;
    ArrayList<AboutItem> results;
    int value = 1;
    /**
     * Holds "1" or "2". Each Connection1 reads it in doInBackground to build param4, so the value
     * sent is whatever it holds when that task runs.
     */
    String type = "1";
    /**
     * An activity field that every load overwrites on its worker thread, so it holds the records
     * of the most recent parse.
     */
    String[] part1;
    /// Controls on the screen
    SimpleDraweeView img;
    TextView desc;
    ImageView shine;
    ImageView shine_bot;
    ImageView img_back;
    LinearLayout lay_change;
    TextView tv_change;
    Activity m_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_about_us);

        img = findViewById(R.id.img);

        desc = findViewById(R.id.desc);

        lay_change = findViewById(R.id.lay_change);
        tv_change = findViewById(R.id.tv_change);

        // back
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }});

        // change type
        lay_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type is changed before execute, so the new task sends the new variant. The label
                // text is set at the same moment, not when the load finishes.
                if (type.contentEquals("1")) {
                    type = "2";
                    new Connection1().execute();
                    tv_change.setText(getString(R.string.s_about));
                } else {
                    type = "1";
                    new Connection1().execute();
                    tv_change.setText(getString(R.string.s_ourfels));
                }
            }
        });

        // The first load uses the initial type "1".
        new Connection1().execute();

    }

    //get result from server
    class Connection1 extends AsyncTask<String, Void, String> {
        // Each load fills its own list, so a load that starts while an earlier one is being shown
        // cannot change the list under it.
        final ArrayList<AboutItem> loaded = new ArrayList<AboutItem>();

        @Override
        protected String doInBackground(String... params) {

            String retval = "false";

            List<Pair<String, String>> nameValuePairs = new ArrayList<>();

            // All four values are base64-encoded. With no signed-in user (main_user null), the id
            // sent is "0".
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode("A")));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(type)));
            String response = APP.post1(nameValuePairs, APP.path + "/get_about.php");
            // A null reply or the literal "fail" leaves retval "false", so onPostExecute shows the
            // connection error.
            if (response != null && !response.contentEquals("fail")) {

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));

                    AboutItem p;
                    // With no row, this load has no items, whatever an earlier load held.
                    part1 = new String[]{""};
                    // The loop body repeats the same lookup for each row. Its only effect is that
                    // part1 is decoded only when at least one row exists.
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        // Decodes the part1 element and splits it on "[##]" into records.
                        part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }
                    if(!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            // Each record splits on "[#]" into up to three fields, and missing
                            // ones become "". For example, "a[#]b" gives AboutItem("a", "b", "").
                            String[] obj = part1[i].split("\\[#\\]");
                            p = new AboutItem(obj.length > 0 ? obj[0] : "", obj.length > 1 ? obj[1] : "",
                                    obj.length > 2 ? obj[2] : "");
                            loaded.add(p);
                        }
                    }

                    // Zero parsed items still count as success, so an empty reply clears results
                    // instead of raising an error.
                    retval = "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                retval = "false";
            }
            return retval;
        }


        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed on both success and failure.
            if (pd != null) pd.dismiss();
            if (result.contentEquals("true")) {
                // Replaces the previous results with this task's own list.
                results = loaded;

                // the server may send no items
                if (!results.isEmpty()) {
                    // Only the first item is shown, and its image string is used as the URI for
                    // the Fresco view.
                    img.setImageURI(results.get(0).getImage());
                    desc.setText(results.get(0).getDesc());
                }

            } else {
                // On failure, results and the views keep what the last successful load put there.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }

}
