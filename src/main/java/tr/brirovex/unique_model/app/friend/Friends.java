/*
 * Lists people the signed-in user may befriend. onCreate builds the header and list, shows the
 * progress dialog and starts Connection. Connection's background step posts to the region server
 * and parses the XML answer into results. onPostExecute then hides the dialog and either attaches
 * the lazy adapter over results or shows an error status. Tapping a row opens the friend-request
 * dialog for that person.
 */
package tr.brirovex.unique_model.app.friend;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.FindFriendsItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.views.MyFriendAddDialog;

/**
 * People the signed-in user can befriend; tapping one opens the friend-request card.
 */
public class Friends extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    JazzyListView list;
    /**
     * Replaced by a new list at the start of each load, on the background thread; the adapter and
     * the click handler read it afterwards.
     */
    ArrayList<FindFriendsItem> results;
    /**
     * The records of the decoded part1 answer, split on the [##] separator.
     */
    String[] part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_list);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        // Inflating the stub puts the header views in place, so the findViewById calls below must
        // come after it.
        stub.inflate();
        ((MyTextView) findViewById(R.id.tv_baslik)).setText(getIntent().getStringExtra("title"));
        ((ImageView) findViewById(R.id.img_left)).setImageResource(R.drawable.b_ic_prew_white);
        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes results directly, because the adapter shows results in
                // the same order.
                new MyFriendAddDialog(m_activity, results.get(i)).show();
            }
        });

        pd.show();
        new Connection().execute();
    }

    public class lazy extends BaseAdapter {
        public int getCount() {
            return results.size();
        }

        public FindFriendsItem getItem(int position) {
            return results.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, so every field below is set on each call
            // to avoid showing the previous person's data.
            View vi = convertView != null ? convertView : LayoutInflater.from(m_activity).inflate(R.layout.c_item_friend, null);
            FindFriendsItem item = results.get(position);
            ((SimpleDraweeView) vi.findViewById(R.id.img)).setImageURI(item.getImage());
            ((MyTextView) vi.findViewById(R.id.name)).setText(item.getName());
            ((MyTextView) vi.findViewById(R.id.desc)).setText(item.getCity());
            return vi;
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            results = new ArrayList<>();
            List<Pair<String, String>> nameValuePairs = new ArrayList<>();
            // Every value is base64 encoded before sending; with no stored user the id sent is
            // "0".
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode("A")));
            String response = APP.post1(nameValuePairs, APP.path + "/friendship_services/get_find_friends_list.php");
            // A failed request and the literal answer "fail" both end as "false", which shows the
            // connection error.
            if (response == null || response.contentEquals("fail")) return "false";
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));
                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                }
                // An empty part1 decodes to "", and splitting "" yields one empty string, so this
                // check turns an empty answer into an empty list rather than one blank person.
                if (!part1[0].contentEquals("")) {
                    for (int i = 0; i < part1.length; i++) {
                        // Fields are split on [#]. "id1[#]name1[#]city1[#]img1[##]id2[#]name2"
                        // gives two people, the second with an empty city and image, since missing
                        // fields default to "".
                        String[] obj = part1[i].split("\\[#\\]");
                        results.add(new FindFriendsItem(obj.length > 0 ? obj[0] : "", obj.length > 1 ? obj[1] : "",
                                obj.length > 2 ? obj[2] : "", obj.length > 3 ? obj[3] : ""));
                    }
                }
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so setting the adapter here is allowed; the dialog closes
            // on both outcomes.
            if (pd != null) pd.dismiss();
            if (result.contentEquals("true"))
                list.setAdapter(new lazy());
            else
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
