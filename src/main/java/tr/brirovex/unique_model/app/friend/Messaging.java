/*
 * Runs a chat screen between the user_id and receiver_id passed in the intent, showing the
 * conversation in a list and sending new messages. Connection fetches the conversation as XML,
 * splits it into messages, inserts a date separator row wherever the day changes, hands the list
 * to the lazy adapter and then queues the next fetch five seconds later while the screen is
 * visible. Sending goes through Connection2, which disables the compose bar until the server
 * answers; after a successful send, Connection3 reloads the list once without queuing a poll. The
 * static update() lets other code trigger an immediate refresh through the handler that the latest
 * onResume created. The background tasks write shared fields (part1, part2, results, sendPart1,
 * sendPart2) that their onPostExecute later reads on the main thread.
 */
package tr.brirovex.unique_model.app.friend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.MessageItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.R;
import tr.brirovex.unique_model.app.main.Main;

public class Messaging extends Activity {
    /**
     * Replaced on every onResume, so update() always posts to the handler made by the most recent
     * resume.
     */
    static Handler myHandler = null;
    /**
     * True between onResume and onPause; a queued poll reads it when it fires, not when it is
     * queued.
     */
    public static boolean visible = false;
    /** Holds the pending 5-second poll; at most one is pending, and none while paused. */
    Handler pollHandler = new Handler();
    JazzyListView list;
    /**
     * Shows whichever list was last passed to updateData; fetches swap in a new list instead of
     * changing the old one.
     */
    public lazy adapter;
    Activity m_activity;
    String baslik = "";
    String user_id = "";
    public String sendPart1 = null;
    /**
     * The decoded part1 field split on "[##]", one raw message per element; Connection and
     * Connection3 both overwrite it from their background threads.
     */
    public String[] part1;
    public ArrayList<MessageItem> results;
    public ArrayList<MessageItem> results_temp;
    private String receiver_id = "";
    /**
     * Second field of the fetch response, shown as the action bar's tv_online text after each
     * successful Connection.
     */
    private String part2;
    private String image;
    SimpleDraweeView img;
    LinearLayout lay_compose;
    EditText et_message;
    TransparentProgressDialog pd;
    ImageView img_send;
    private MyTextView tv_online;
    /**
     * Server text shown to the user when a send comes back "FAIL".
     */
    public String sendPart2;
    /**
     * The trimmed text captured when send is tapped; Connection2 reads it later on its background
     * thread.
     */
    String message;
    String statuspart1;

    @Override
    protected void onPause() {
        super.onPause();
        // A fetch that finishes after the pause still queues a poll, but that poll sees visible
        // false and does not fetch.
        visible = false;
        // onResume starts a fetch, which schedules the next poll again.
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        // handleMessage ignores the message's contents: any message plays the pop sound and starts
        // a new fetch.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(APP.releaseWhenPlayed);
                mp.start();
                new Connection().execute("");
            }
        };
        // The dialog built in onCreate is dismissed in Connection.onPostExecute on either outcome;
        // because each resume also starts a fetch, each resume also restarts the poll chain.
        pd.show();
        new Connection().execute("");
    }

    void hideKeyboard(EditText view) {
        // Hides the soft keyboard for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;

        // Extras from the launching intent: title for the action bar, and the two ids sent with
        // every request.
        baslik = getIntent().getExtras().getString("title");
        user_id = getIntent().getExtras().getString("user_id");
        receiver_id = getIntent().getExtras().getString("receiver_id");

        if (getIntent().hasExtra("image")) {
            image = getIntent().getExtras().getString("image");
        }

        // Stores the open conversation's receiver id in a static field of Main, where other code
        // can read it.
        Main.selected_chat_id = receiver_id;
        // Created here so it exists before onResume first calls show() on it.
        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_messaging);

        // The standard title is replaced by a custom layout; the back button, avatar, title and
        // online text are all looked up inside that view v.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.b_custom_action_bar_layout);
        View v = getActionBar().getCustomView();

        lay_compose = findViewById(R.id.lay_compose);
        LinearLayout top_left = v.findViewById(R.id.top_left);

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top-left area closes the chat.
                finish();
            }
        });

        ((SimpleDraweeView) v.findViewById(R.id.img)).setImageURI(image);

        ((ImageView) v.findViewById(R.id.img_left)).setImageResource(R.drawable.b_ic_prew_white);
        ((MyTextView) v.findViewById(R.id.tv_baslik)).setText(baslik);
        // Kept as a field because Connection.onPostExecute rewrites it after every fetch.
        tv_online = v.findViewById(R.id.tv_online);

        list = findViewById(R.id.list);

        et_message = findViewById(R.id.et_message);

        img_send = findViewById(R.id.img_send);

        img_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message = et_message.getText().toString().trim();

                // message is already trimmed, so whitespace-only input is never sent. A tap while
                // the compose bar is disabled (a send in flight) sends nothing.
                if (message.trim().length() > 0 && lay_compose.isEnabled()) {
                    // Disabled and dimmed while a send is in flight. Connection2.onPostExecute
                    // restores it whatever the outcome.
                    lay_compose.setEnabled(false);
                    // The dimming is only a visual cue; the isEnabled() check above is what blocks
                    // a second send.
                    lay_compose.setAlpha(0.5f);
                    new Connection2().execute("");
                }
            }
        });

        results = new ArrayList<MessageItem>();

        // The adapter starts out holding the empty results list, so the list shows nothing until
        // the first fetch finishes.
        adapter = new lazy(results);

        list.setAdapter(adapter);
    }

    /**
     * Parses the leading yyyy-MM-dd of the string, then compares its year and DAY_OF_YEAR against
     * now and against now minus one day. Matching the year as well keeps the same day number in
     * another year from counting; Calendar.add also moves the year back, so on the first day of a
     * year the last day of the previous year counts as yesterday. It returns the localized today
     * or yesterday string, otherwise the input unchanged, and throws ParseException if the start
     * does not parse.
     */
    public String formatToYesterdayOrToday(String date) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTime = dateFormat.parse(date);

        Calendar c = Calendar.getInstance();
        c.setTime(dateTime);

        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);

        if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return getResources().getString(R.string.s_today);
        } else if (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return getResources().getString(R.string.s_yesterday);
        } else {
            return date;
        }
    }

    class Connection extends AsyncTask<String, Void, String> {
        // Each run fills its own list (this field hides the activity's), so a run that starts
        // before this one's onPostExecute cannot swap in a list it is still filling.
        ArrayList<MessageItem> results_temp;

        @Override
        protected String doInBackground(String... Params) {
            // A fresh list per run, so the list the adapter is showing is never changed by a later
            // run.
            results_temp = new ArrayList<MessageItem>();

            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            // Each value is base64-encoded before posting; param4 is always the fixed value "A".
            nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(user_id)));
            nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(receiver_id)));
            nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode("A")));

            String result = APP.post1(nameValuePairs, APP.path + "/get_chat_messages.php");

            // A null response or the literal "fail" counts as a connection failure, with no
            // parsing attempted.
            if (result == null || result.contentEquals("fail")) {
                return "false";
            }

            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes()));

                NodeList nodeList = document.getElementsByTagName("row");

                // The loop runs once per row element, but the body uses neither p nor the row
                // node: it reads part1 and part2 from the whole document each time. With zero rows
                // both keep the values from an earlier run.
                for (int p = 0; p < nodeList.getLength(); p++) {
                    part1 = APP.base64Decode(APP.getElement(document, "part1")).split("\\[##\\]");
                    part2 = APP.base64Decode(APP.getElement(document, "part2"));
                }

                // An empty response body splits to a single empty string, so this means no
                // messages and results_temp stays empty.
                if (!part1[0].contentEquals("")) {
                    for (int i = 0; i < part1.length; i++) {
                        // Each message holds "[#]"-separated fields: type, a date-time whose day
                        // and time are separated by a space, the text encoded twice in base64
                        // (hence the double decode), and a fourth field; missing fields become
                        // empty strings.
                        String[] parts = part1[i].split("\\[#\\]");

                        if (i == 0) {
                            // The first message always gets a separator before it. A separator has
                            // type "0" and carries the message's date-time as its third argument,
                            // which getView reads through getText() for type "0" rows.
                            MessageItem date_separator = new MessageItem("0", "", (parts.length > 1) ? parts[1] : "", "");
                            results_temp.add(date_separator);

                            MessageItem messageItem = new MessageItem((parts.length > 0) ? parts[0] : "", (parts.length > 1) ? parts[1] : "", APP.base64Decode(APP.base64Decode((parts.length > 2) ? parts[2] : "")), (parts.length > 3) ? parts[3] : "");
                            results_temp.add(messageItem);
                        } else {
                            // The previous day is taken from the previous raw element again, not
                            // from the last item added. For messages on days D, D and E the list
                            // becomes separator(D), message, message, separator(E), message.
                            String previous_date = part1[i - 1].split("\\[#\\]")[1];
                            String previous_date_ = previous_date.split(" ")[0];

                            String current_date = parts[1];
                            String current_date_ = current_date.split(" ")[0];

                            // A date separator row is inserted whenever the day changes
                            if (!previous_date_.contentEquals(current_date_)) {
                                MessageItem date_separator = new MessageItem("0", "", (parts.length > 1) ? parts[1] : "", "");
                                results_temp.add(date_separator);
                            }

                            MessageItem messageItem = new MessageItem((parts.length > 0) ? parts[0] : "", (parts.length > 1) ? parts[1] : "", APP.base64Decode(APP.base64Decode((parts.length > 2) ? parts[2] : "")), (parts.length > 3) ? parts[3] : "");
                            results_temp.add(messageItem);
                        }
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
            if (pd != null) {
                pd.dismiss();
            }

            // The next poll is scheduled only after a successful fetch, so a failure stops polling
            // until the next onResume or update(). It replaces any poll still pending, so
            // overlapping fetches keep a single chain.
            if (result.contentEquals("true")) {
                tv_online.setText(part2);
                // The adapter switches to this run's list only on success; after a failure the
                // previous list stays on screen.
                adapter.updateData(results_temp);
                pollHandler.removeCallbacksAndMessages(null);
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delay expires, so a poll that was queued but not
                        // removed before a pause does not fetch.
                        if (Messaging.visible) {
                            new Connection().execute("");
                        }
                    }
                }, 5000);
            } else {
                // Status type 1 with a generic message; no poll is queued, so polling stops here.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    class Connection3 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... Params) {
            // Unlike Connection, this writes the activity's own results field, which the adapter
            // may still be showing from creation.
            results = new ArrayList<MessageItem>();

            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(user_id)));
            nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(receiver_id)));
            nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode("A")));

            String result = APP.post1(nameValuePairs, APP.path + "/get_chat_messages.php");

            if (result == null || result.contentEquals("fail")) {
                return "false";
            }

            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes()));

                NodeList nodeList = document.getElementsByTagName("row");

                // Only part1 is read; the online text is left as it was.
                for (int p = 0; p < nodeList.getLength(); p++) {
                    part1 = APP.base64Decode(APP.getElement(document, "part1")).split("\\[##\\]");
                }

                if (!part1[0].contentEquals("")) {
                    for (int i = 0; i < part1.length; i++) {
                        String[] parts = part1[i].split("\\[#\\]");

                        if (i == 0) {
                            MessageItem date_separator = new MessageItem("0", "", (parts.length > 1) ? parts[1] : "", "");
                            results.add(date_separator);

                            MessageItem messageItem = new MessageItem((parts.length > 0) ? parts[0] : "", (parts.length > 1) ? parts[1] : "", APP.base64Decode(APP.base64Decode((parts.length > 2) ? parts[2] : "")), (parts.length > 3) ? parts[3] : "");
                            results.add(messageItem);
                        } else {
                            String previous_date = part1[i - 1].split("\\[#\\]")[1];
                            String previous_date_ = previous_date.split(" ")[0];

                            String current_date = parts[1];
                            String current_date_ = current_date.split(" ")[0];

                            if (!previous_date_.contentEquals(current_date_)) {
                                MessageItem date_separator = new MessageItem("0", "", (parts.length > 1) ? parts[1] : "", "");
                                results.add(date_separator);
                            }

                            MessageItem messageItem = new MessageItem((parts.length > 0) ? parts[0] : "", (parts.length > 1) ? parts[1] : "", APP.base64Decode(APP.base64Decode((parts.length > 2) ? parts[2] : "")), (parts.length > 3) ? parts[3] : "");
                            results.add(messageItem);
                        }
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
            if (pd != null) {
                pd.dismiss();
            }

            // No poll is queued on either outcome, and a failure is silent apart from dismissing
            // the dialog.
            if (result.contentEquals("true")) {
                adapter.updateData(results);
            }
        }
    }

    class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... Params) {
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(user_id)));
            nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(receiver_id)));
            // The message text is base64-encoded twice, matching the double decode applied to
            // message text in the fetch tasks. The parameter order here differs from the fetch:
            // language is param4 and the fixed "A" is param5.
            nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.base64Encode(message))));
            nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode("A")));

            String result = APP.post1(nameValuePairs, APP.path + "/send_chat_message.php");

            if (result == null || result.contentEquals("fail")) {
                return "false";
            }

            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(result.getBytes()));
                NodeList nodeList = document.getElementsByTagName("row");

                for (int p = 0; p < nodeList.getLength(); p++) {
                    sendPart1 = APP.base64Decode(APP.getElement(document, "part1"));
                    sendPart2 = APP.base64Decode(APP.getElement(document, "part2"));
                }

                // Three outcomes: "OK" maps to "true"; "FAIL" maps to "error", which shows the
                // server's sendPart2 text; anything else, including null, maps to "hata" and falls
                // through to the generic error branch.
                if (sendPart1 != null && sendPart1.contentEquals("OK")) {
                    return "true";
                } else if (sendPart1 != null && sendPart1.contentEquals("FAIL")) {
                    return "error";
                } else {
                    return "hata";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Re-enabled and the "right" sound played whatever the result, so a failed send can be
            // retried with the text still in the box.
            lay_compose.setEnabled(true);
            lay_compose.setAlpha(1f);
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.right);
            mp.setOnCompletionListener(APP.releaseWhenPlayed);
            mp.start();

            if (result.contentEquals("true")) {
                // The input box is cleared only after the server confirms the send, and the list
                // is then reloaded once through Connection3.
                et_message.setText("");
                new Connection3().execute("");
            } else if (result.contentEquals("error")) {
                if (pd != null) {
                    pd.dismiss();
                }
                // Status type 2 shows the server's own explanation; any other failure falls to
                // type 1 with the generic text.
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                if (pd != null) {
                    pd.dismiss();
                }
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    public static void update() {
        // Posts what value 1 to the handler made in onResume; since that handler was created on
        // the main thread, the sound and the fetch start there whatever thread calls update().
        myHandler.sendEmptyMessage(1);
    }

    /**
     * List adapter for the chat rows; it shares the list reference it is given instead of copying
     * it.
     */
    public class lazy extends BaseAdapter {
        LayoutInflater inflater = null;
        ArrayList<MessageItem> data = new ArrayList<MessageItem>();

        public lazy(ArrayList<MessageItem> items) {
            data = items;
            inflater = LayoutInflater.from(m_activity);
        }

        /**
         * Switches to the given list and redraws; callers pass a new list each time.
         */
        public void updateData(ArrayList<MessageItem> items) {
            data = items;
            notifyDataSetChanged();
        }

        public int getCount() {
            return data.size();
        }

        public MessageItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the item id, so ids are not stable across updates.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final MessageItem item = data.get(position);

            View vi = convertView;

            // A new row is inflated on every call and convertView is never reused, so a recycled
            // row of another layout type is never rebound.
            LayoutInflater row_inflater = (LayoutInflater) m_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // Type "1" is a sent message, "2" a received one, anything else a date separator
            if (item.getType().contentEquals("1")) {
                vi = row_inflater.inflate(R.layout.c_item_chat_list_item_message_right, null);
            } else if (item.getType().contentEquals("2")) {
                vi = row_inflater.inflate(R.layout.c_item_chat_list_item_message_left, null);
            } else {
                vi = row_inflater.inflate(R.layout.c_item_chat_list_item_date, null);
            }

            LinearLayout lay = vi.findViewById(R.id.lay);
            TextView date = vi.findViewById(R.id.date);
            TextView text = vi.findViewById(R.id.text);
            ImageView img = vi.findViewById(R.id.img);

            // A separator's text is its message's date-time; the day before the first space
            // becomes today, yesterday or a formatted date.
            if (item.getType().contentEquals("0")) {
                String date_time = item.getText();
                String[] parts = date_time.split(" ");

                String date_part = parts[0];
                String time_part = parts[1];

                String[] time_part_parts = time_part.split(":");
                String hours = time_part_parts[0];
                String minutes = time_part_parts[1];

                try {
                    // formatToYesterdayOrToday is called up to twice, and its result is compared
                    // against the same localized resource strings it returns.
                    if (formatToYesterdayOrToday(parts[0]).contentEquals(getResources().getString(R.string.s_today))) {
                        text.setText(getResources().getString(R.string.s_today));
                    } else if (formatToYesterdayOrToday(parts[0]).contentEquals(getResources().getString(R.string.s_yesterday))) {
                        text.setText(getResources().getString(R.string.s_yesterday));
                    } else {
                        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date formatedDate = null;

                        try {
                            formatedDate = readFormat.parse(parts[0]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Reformats the day as two-digit day, abbreviated month name in the
                        // default locale, and four-digit year.
                        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy");
                        String formatedDate1 = format1.format(formatedDate);

                        text.setText(formatedDate1);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Message rows show only hours and minutes: the second space-separated token of
                // the date, cut at its colons, turns "14:05:33" into "14:05".
                String date_ = item.getDate().split(" ")[1];
                String[] parts = date_.split(":");

                date.setText(parts[0] + ":" + parts[1]);
                text.setText(item.getText());

                // The status image stays hidden on every message row; received rows also get the
                // ic_sending drawable set while hidden.
                if (item.getType().contentEquals("2")) {
                    img.setVisibility(View.GONE);
                    img.setImageResource(R.drawable.ic_sending);
                } else {
                    img.setVisibility(View.GONE);
                }
            }

            vi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
            return vi;
        }
    }
}
