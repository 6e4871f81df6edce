/*
 * Shows one model's measurements and a three-column grid of that model's photos, loaded for the
 * request_id passed in the starting intent. onCreate wires the header and grid, records the grid's
 * measured size once layout happens, then starts Connection. Its doInBackground posts the encoded
 * parameters and parses the reply into the shared results list, and onPostExecute on the UI thread
 * fills the measurement labels from the first record and binds the lazy adapter. The adapter and
 * the click handler read that same list, and tapping a cell opens ModelPhoto with the list and the
 * tapped position.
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

import tr.brirovex.classes.ModelDetailsItem;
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

public class ModelDetails extends AppCompatActivity {
    JazzyGridView list;
    RefreshLayout refreshLayout;
    private TransparentProgressDialog pd;
    /**
     * Measured grid size, zero until the first global layout pass; getView divides both by three
     * for each cell.
     */
    private int width = 0;
    private int height = 0;
    private lazy adapter;
    Activity m_activity;

    /**
     * Read from the starting intent: request_id is sent as the second request parameter and
     * request_name becomes the header title.
     */
    String request_id, request_name;

    /**
     * Records from the last parsed reply, split on "[##]"; stays null until a reply containing a
     * row element has been parsed.
     */
    String[] part1;
    /**
     * Replaced by doInBackground on each fetch and read by fillComponents, the adapter and the
     * item click handler, so all three work on the same list.
     */
    ArrayList<ModelDetailsItem> results;

    TextView tv_name, tv_length, tv_bust, tv_waist, tv_hips, tv_shoe, tv_hair, tv_eye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;

        request_id = getIntent().getStringExtra("request_id");
        request_name = getIntent().getStringExtra("request_name");

        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_model_details);

        tv_name = findViewById(R.id.tv_name);
        tv_length = findViewById(R.id.tv_length);
        tv_bust = findViewById(R.id.tv_bust);
        tv_waist = findViewById(R.id.tv_waist);
        tv_hips = findViewById(R.id.tv_hips);
        tv_shoe = findViewById(R.id.tv_shoe);
        tv_hair = findViewById(R.id.tv_hair);
        tv_eye = findViewById(R.id.tv_eye);


        // The stub is replaced by the shared header layout; the title and back button below can
        // only be found after inflate, because their views are not in the hierarchy before it.
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        final MyTextView t_title = findViewById(R.id.tv_baslik);
        t_title.setText(request_name);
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
        list.setNumColumns(3);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position travels as a string because ModelPhoto reads it with getStringExtra
                // and parses it; the whole list is sent too so the pager can move through every
                // photo, and ModelPhoto reads it back with getSerializableExtra.
                String click_position = String.valueOf(position);
                startActivity(new Intent(m_activity, ModelPhoto.class).putExtra("image", results.get(position).getImage()).putExtra("name", results.get(position).getName()).putExtra("results", results).putExtra("position", click_position));
            }
        });

        // The grid's size is known only after layout, so it is read in the first global layout
        // callback, and the listener removes itself so later layout passes keep the first values.
        list.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        width = list.getMeasuredWidth();
                        height = list.getMeasuredHeight();
                    }
                });

        // Started last so every view that onPostExecute touches has already been looked up.
        new Connection().execute();

    }

    /**
     * Only the first record supplies the measurement labels; with an empty list the method returns
     * and the labels keep whatever text the layout gives them.
     */
    public void fillComponents() {
        if (results.isEmpty()) {
            return;
        }
        tv_length.setText(results.get(0).getLength());
        tv_bust.setText(results.get(0).getBust());
        tv_waist.setText(results.get(0).getWaist());
        tv_hips.setText(results.get(0).getHips());
        tv_shoe.setText(results.get(0).getShoe());
        tv_hair.setText(results.get(0).getHair());
        tv_eye.setText(results.get(0).getEye());

    }
    /**
     * Grid adapter over the shared results list, one photo cell per record.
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
        public ModelDetailsItem getItem(int position) {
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
            final ModelDetailsItem item = results.get(position);

            // Each cell is inflated once and later reused through the ViewHolder kept in its tag,
            // so findViewById runs only for new cells.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_model_detail, null);
                holder.img = vi.findViewById(R.id.img);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Size is set on every bind, so a cell bound while width and height were still zero
            // gets real sizes on a later refresh; for a 900 by 1200 grid each cell is 300 by 400.
            vi.setLayoutParams(new AbsListView.LayoutParams(width / 3, height / 3));
            holder.img.setImageURI(Uri.parse(item.getImage()));
            return vi;
        }
    }

    /**
     * Runs the request off the UI thread and reports the outcome to onPostExecute as the string
     * "true" or "false".
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            // A new list is assigned before the request, so the adapter sees the new records on
            // its next refresh.
            results = new ArrayList<>();
            List<Pair<String, String>> nameValuePair = new ArrayList<>();
            // Every value is passed through base64Encode; with no logged-in user the id sent is
            // "0".
            nameValuePair.add(new Pair<>("param1", base64Encode((APP.main_user != null) ? APP.main_user.id : "0")));
            nameValuePair.add(new Pair<>("param2", base64Encode(request_id)));
            nameValuePair.add(new Pair<>("param3", base64Encode(language_id)));
            nameValuePair.add(new Pair<>("param4", base64Encode("A")));

            String result = post1(nameValuePair, path + "/get_model_details.php");
            // A null reply or the literal "fail" is treated as failure without any parsing.
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Entity references in the reply are not expanded while parsing.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

                    // Each pass reads the part1 element through getElement and overwrites part1,
                    // so the last pass decides the records; with no row element part1 keeps its
                    // earlier value, and if that is still null the check below throws and the
                    // catch returns "false".
                    for (int h = 0; h < doc.getElementsByTagName("row").getLength(); h++) {
                        String temp = base64Decode(getElement(doc, "part1"));
                        part1 = temp.split("\\[##\\]");
                    }

                    // An empty first record means the reply holds no records, and the list stays
                    // empty while the result is still "true".
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            // Fields are separated by "[#]" and read by position; for example
                            // "170[#]A[#]90" gives length "170", name "A", bust "90", and each
                            // later field falls back to "".
                            String[] result_array = part1[i].split("\\[\\#\\]");
                            String length = (result_array.length > 0) ? result_array[0] : "";
                            String name = (result_array.length > 1) ? result_array[1] : "";
                            String bust = (result_array.length > 2) ? result_array[2] : "";
                            String waist = (result_array.length > 3) ? result_array[3] : "";
                            String hips = (result_array.length > 4) ? result_array[4] : "";
                            String shoe = (result_array.length > 5) ? result_array[5] : "";
                            String hair = (result_array.length > 6) ? result_array[6] : "";
                            String eye = (result_array.length > 7) ? result_array[7] : "";
                            String id = (result_array.length > 8) ? result_array[8] : "";
                            String model_id = (result_array.length > 9) ? result_array[9] : "";
                            String image = (result_array.length > 10) ? result_array[10] : "";
                            String status = (result_array.length > 11) ? result_array[11] : "";
                            String date_details = (result_array.length > 12) ? result_array[12] : "";
                            // Thirteen positional fields, so their order here must match the field
                            // order the server sends.
                            ModelDetailsItem temp_d = new ModelDetailsItem(length, name, bust, waist, hips, shoe, hair, eye, id, model_id, image, status, date_details);
                            results.add(temp_d);
                        }
                    }
                } catch (Exception e) {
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
            // The progress dialog is dismissed on success and failure alike.
            if (pd != null) {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                fillComponents();

                // The adapter is created and attached only once; later data reaches it through
                // notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new lazy();
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // A second refresh half a second later rebinds every cell, so grid sizes measured
                // by then take effect through getView.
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
