/*
 * Lists the models of the type given in the starting intent in a two-column grid of name and photo
 * cells, and opens ModelDetails for the tapped model. onCreate sets up the header and grid, stores
 * a reduced copy of the grid's measured size once layout happens, then starts Connection.
 * Connection posts the encoded parameters, parses the reply into the shared results list and, back
 * on the UI thread, binds the lazy adapter. The adapter, the click handler and the request all
 * share that list.
 */
package tr.brirovex.unique_model.app.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.ModelsItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;

import static tr.brirovex.unique_model.APP.base64Decode;
import static tr.brirovex.unique_model.APP.base64Encode;
import static tr.brirovex.unique_model.APP.getElement;
import static tr.brirovex.unique_model.APP.language_id;
import static tr.brirovex.unique_model.APP.path;
import static tr.brirovex.unique_model.APP.post1;
import static tr.brirovex.unique_model.APP.show_status;

public class Models extends AppCompatActivity {
    JazzyGridView list;
    RefreshLayout refreshLayout;
    private TransparentProgressDialog pd;
    /**
     * Grid size after the layout callback shrinks it to 95% of the width and 98% of the height;
     * zero before that.
     */
    private int width = 0;
    private int height = 0;
    private lazy adapter;
    Activity m_activity;

    /**
     * type is sent as the fourth request parameter and title is shown in the header.
     */
    String type, title;

    String[] part1;
    ArrayList<ModelsItem> results;
    ArrayList<ModelsItem> results_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;

        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");

        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_models);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        final MyTextView t_title = findViewById(R.id.tv_baslik);
        t_title.setText(title);
        t_title.setTextColor(getResources().getColor(R.color.a_white11));

        final ImageView img_top_left = findViewById(R.id.img_left);
        img_top_left.setImageResource(R.drawable.b_ic_prew_white);
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = findViewById(R.id.list);
        // Two columns, matching the width / 2 cell width set in getView.
        list.setNumColumns(2);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id and name are sent under the keys ModelDetails reads as request_id and
                // request_name.
                startActivity(new Intent(m_activity, ModelDetails.class).putExtra("request_id", results.get(position).getId()).putExtra("request_name", results.get(position).getName()));
            }
        });

        list.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so only the first measured size is kept.
                        list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        width = list.getMeasuredWidth();
                        height = list.getMeasuredHeight();

                        // For a 1000 by 1500 grid the stored size becomes 950 by 1470, giving
                        // cells of 475 by 490.
                        float fWidth = width * 0.95f;
                        float fHeight = height * 0.98f;
                        width = (int) fWidth;
                        height = (int) fHeight;
                    }
                });

        new Connection().execute();

    }

    /**
     * Grid adapter over the shared results list, one name and photo cell per model.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public class ViewHolder {
            SimpleDraweeView img;
            TextView title;
        }

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public ModelsItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;
            final ModelsItem item = results.get(position);

            // Each cell is inflated once and later reused through the ViewHolder stored in its
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_model, null);
                holder.title = vi.findViewById(R.id.title);
                holder.img = vi.findViewById(R.id.img);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Size is set on every bind, so cells first bound while the size was still zero get
            // real sizes on a later refresh.
            vi.setLayoutParams(new AbsListView.LayoutParams(width / 2, height / 3));
            holder.title.setText(item.getName());
            holder.img.setImageURI(Uri.parse(item.getImage()));
            return vi;
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            // A new list is assigned before the request, so the adapter sees the new records on
            // its next refresh.
            results = new ArrayList<>();
            List<Pair<String, String>> nameValuePair = new ArrayList<>();
            // Each value goes through base64Encode; with no logged-in user the id sent is "0".
            nameValuePair.add(new Pair<>("param1", base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            nameValuePair.add(new Pair<>("param2", base64Encode(language_id)));
            nameValuePair.add(new Pair<>("param3", base64Encode("A")));
            nameValuePair.add(new Pair<>("param4", base64Encode(type)));

            String result = post1(nameValuePair, path + "/get_models.php");
            // A null reply or the literal "fail" is treated as failure without parsing.
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

                    // Each pass overwrites part1 with the decoded part1 element, so the last pass
                    // decides the records; with no row element and part1 still null, the check
                    // below throws and the catch returns "false".
                    for (int h = 0; h < doc.getElementsByTagName("row").getLength(); h++) {
                        String temp = base64Decode(getElement(doc, "part1"));
                        part1 = temp.split("\\[##\\]");
                    }

                    // An empty first record means no models: the result is still "true" and the
                    // grid stays empty.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            // Fields are read by position; for example "7[#]A[#]B" gives id "7",
                            // name "A", profession "B" and image "".
                            String[] result_array = part1[i].split("\\[\\#\\]");
                            String id = (result_array.length > 0) ? result_array[0] : "";
                            String name = (result_array.length > 1) ? result_array[1] : "";
                            String profession = (result_array.length > 2) ? result_array[2] : "";
                            String image = (result_array.length > 3) ? result_array[3] : "";
                            ModelsItem temp_d = new ModelsItem(id, name, profession, image);
                            results.add(temp_d);
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure becomes "false", so onPostExecute shows the error
                    // message.
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";

            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                // The adapter is created and attached only once; later data reaches it through
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new lazy();
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // A second refresh half a second later rebinds every cell, so a grid size measured
                // after the first bind takes effect.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);

            } else {
                // On failure the generic connection error text is shown through show_status with
                // type 1.
                show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));

            }
        }
    }
}
