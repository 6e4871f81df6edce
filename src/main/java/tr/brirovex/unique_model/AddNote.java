/*
 * Lets the user pick a day on a month calendar and post a note for that day. On start it shows a
 * progress dialog and runs Connection8, which posts the user id, month and year to
 * get_agenda_list.php, parses the XML reply and marks the days of entries whose meeting flag is
 * "1". Tapping a day only stores its year, month and day in the add_ fields. The save button, if
 * the text box is not empty, runs Connection, which posts those fields with the note to
 * insert_agenda_note.php and closes the screen a second after an OK reply. Scrolling the calendar
 * reloads the agenda for the new month.
 */
package tr.brirovex.unique_model;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.Notes;
import tr.brirovex.classes.AgendaStatuItem;
import tr.brirovex.classes.Content2;
import tr.brirovex.classes.Time;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.unique_model.app.main.Agenda;

public class AddNote extends AppCompatActivity{

    /**
     * m_activity is set first because the dialog and every later status message use it as their
     * context.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;

        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_add_note);

        // The stub is replaced by the shared top bar layout, and the title and back views below
        // can be found only after inflate().
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();

        MyTextView tv_title = findViewById(R.id.tv_baslik);
        tv_title.setText(getString(R.string.s_agenda));
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));
        tv_title.setAllCaps(true);

        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);
        LinearLayout top_left = findViewById(R.id.top_left);

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_note = findViewById(R.id.et_note);
        btn_save = findViewById(R.id.btn_save);
        tv_date = findViewById(R.id.tv_date);

        ImageView img_prew = findViewById(R.id.img_prew);
        img_prew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calendarView is assigned further down, but this runs only on a click, after
                // onCreate has set it. The scroll then fires onMonthScroll, which reloads that
                // month.
                calendarView.scrollLeft();

            }
        });

        ImageView img_next = findViewById(R.id.img_next);
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollRight();
            }
        });

        calendarView = findViewById(R.id.calendarView);

        mDate = new Date();
        calendarView.setCurrentDate(mDate);
        calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        calendarView.setListener(mCalendarViewListener);

        String dateText = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault()).format(mDate);
        tv_date.setText(dateText);

        results = new ArrayList<Content2>();
        notes_results = new ArrayList<Notes>();

        calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        // Calendar.MONTH counts from zero, hence the +1. The month is not zero-padded, so the
        // fifth month gives "5" and calendarDate becomes the year followed by "-5".
        calendarMonth = "" + (calendar.get(Calendar.MONTH) + 1);
        calendarYear = "" + calendar.get(Calendar.YEAR);
        calendarDate = calendarYear + "-" + calendarMonth;
        // Until a day is tapped, a save goes to today's date, because the add_ fields are the only
        // source of the note's day.
        add_month = calendarMonth;
        add_year = calendarYear;
        add_day = String.valueOf(calendar.get(Calendar.DATE));

        // Connection8.onPostExecute dismisses the dialog whether the load succeeds or fails.
        pd.show();
        new Connection8().execute();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                s_note = et_note.getText().toString();
                // Any text, even spaces alone, counts as a note. An empty box shows a type 2
                // status message and posts nothing.
                if(s_note.length()>0) {
                    new Connection().execute();
                }else {
                    APP.show_status(m_activity, 2, getString(R.string.s_please_add_note));
                }
            }
        });
    }

    Date mDate;
    Calendar calendar;
    /**
     * Year and unpadded month of the month being loaded, joined by "-" and sent as param4.
     */
    String calendarDate;
    String calendarMonth;
    String calendarYear;
    CompactCalendarView calendarView;
    TransparentProgressDialog pd;
    Activity m_activity;
    /**
     * Holds the entries of the last completed load. Connection swaps in an empty list when a save
     * starts.
     */
    ArrayList<Content2> results;
    ArrayList<AgendaStatuItem> results_status;
    ArrayList<Notes> notes_results;
    String subTitleDate;
    String selectedTextDate;
    private Agenda.lazy adapter;
    String selected_date;
    String selected_day;
    MyTextView tv_date;
    private String[] Part1;
    private String[] Part2;
    String sendPart1;
    String sendPart2;
    String addDay;
    /**
     * add_month, add_year and add_day name the day a note is saved to. They are set to today in
     * onCreate and replaced on each day tap.
     */
    String add_month;
    String add_year;
    String add_day;
    String s_note;
    TextView btn_save;
    EditText et_note;
    ArrayList<Notes> selected_notes_results;

    /**
     * Loads the agenda of one month in the background and draws it on the UI thread. Each run
     * reads calendarMonth, calendarYear and calendarDate when its background work starts, not when
     * it is created.
     */
    private class Connection8 extends AsyncTask<String, Void, String> {
        // Each run fills its own list, so a later load or a save cannot empty the list that an
        // earlier load is drawing.
        final ArrayList<Content2> loaded = new ArrayList<Content2>();

        @Override
        protected String doInBackground(String... strings) {

            List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
            // Every value is base64-encoded before posting, and a missing user is sent as "0".
            param.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id :"0" ) ));
            param.add(new Pair<String, String>("param2", APP.base64Encode(calendarMonth)));     //Month
            param.add(new Pair<String, String>("param3", APP.base64Encode(calendarYear)));     //Year
            param.add(new Pair<String, String>("param4", APP.base64Encode(calendarDate)));
            param.add(new Pair<String, String>("param5", APP.base64Encode(APP.language_id)));     //lang_id
            param.add(new Pair<String, String>("param6", APP.base64Encode("A")));

            // A null reply or the literal "fail" both end as "false", which shows the connection
            // error.
            String respond = APP.post1(param, APP.path + "/get_agenda_list.php");
            if (respond != null) {
                if (respond.contentEquals("fail")) return "false";
                else {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new ByteArrayInputStream(respond.getBytes()));
                        // Only the count of row elements is used. Each pass makes the same
                        // getElement calls on the whole document, not on the row.
                        NodeList nList = doc.getElementsByTagName("row");

                        // Part1 and Part2 keep what the last pass set; with no row elements they
                        // stay null, the next line throws, and the catch turns that into "false".
                        Part1 = Part2 = null;
                        for (int temp1 = 0; temp1 < nList.getLength(); temp1++) {

                            String sPart1 = APP.getElement(doc, "part1");
                            String sPart2 = APP.getElement(doc, "part2");

                            sPart1 = APP.base64Decode(sPart1);
                            sPart2 = APP.base64Decode(sPart2);

                            // Records are separated by [##] and fields by [#]. split takes a
                            // regex, which is why the brackets are escaped.
                            Part1 = sPart1.split("\\[##\\]");
                            Part2 = sPart2.split("\\[##\\]");
                        }
                        // Splitting an empty part1 gives one empty record: a month with no
                        // entries, which is loaded all the same.
                        if (!Part1[0].contentEquals("")) {
                            for (int i = 0; i < Part1.length; i++) {
                                // Missing fields become "". For example, "a[#]b" fills two fields
                                // and three empty strings. split also drops trailing empty fields,
                                // so "a[#]b[#][#]" gives the same result.
                                String[] temp = Part1[i].split("\\[#\\]");
                                Content2 cnt = null;

                                cnt = new Content2(
                                        temp.length > 0 ? temp[0] : "",
                                        temp.length > 1 ? temp[1] : "",
                                        temp.length > 2 ? temp[2] : "",
                                        temp.length > 3 ? temp[3] : "",
                                        temp.length > 4 ? temp[4] : ""
                                );
                                loaded.add(cnt);
                            }
                        }

                        // Notes from part2 are read whether or not part1 had entries.
                        if(!Part2[0].contentEquals("")) {
                            for (int i = 0; i < Part2.length; i++) {
                                String[] temp = Part2[i].split("\\[#\\]");
                                Notes cnt = null;
                                cnt = new Notes(
                                        temp.length > 0 ? temp[0] : "",
                                        temp.length > 1 ? temp[1] : ""
                                );
                                // Unlike loaded, this list belongs to the activity and is never
                                // cleared here, so each load appends its notes to those of earlier
                                // loads.
                                notes_results.add(cnt);
                            }
                        }
                        return "true";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String status) {
            // Loads started by a month scroll never showed the dialog, and dismissing a dialog
            // that is not showing does nothing.
            if (pd != null) {
                pd.dismiss();
            }
            if (status.contentEquals("true")) {
                // The results field now points at this run's list. Events are removed and rebuilt,
                // so a month change drops the previous month's markers.
                ArrayList<Content2> contents = results = loaded;
                calendarView.removeAllEvents();
                for (int i = 0; i < contents.size(); i++) {
                    // Only entries with meeting flag "1" get a marker. The entry itself is stored
                    // as the event's data, parsed from its yyyy-MM-dd date.
                    if(contents.get(i).getMeetingsControl().equals("1")) {
                        long date = Time.getTimeInMillis(contents.get(i).getSelectedDate(), "yyyy-MM-dd");
                        Event event = new Event(Color.parseColor("#CB6752"), date, contents.get(i));
                        calendarView.addEvent(event);
                    }
                }
            }else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Posts the note for the stored day. Reply "OK" maps to "true", "FAIL" to "error" and anything
     * else to "hata", while no reply, "fail" or a parse error gives "false".
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            List<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
            // This also leaves results empty, in a new list, so the list a load is drawing is kept.
            results = new ArrayList<Content2>();
            param.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id :"0" ) ));
            param.add(new Pair<String, String>("param2", APP.base64Encode(add_month)));     //Month
            param.add(new Pair<String, String>("param3", APP.base64Encode(add_year)));     //Year
            param.add(new Pair<String, String>("param4", APP.base64Encode(add_day)));     //Day
            param.add(new Pair<String, String>("param5", APP.base64Encode(s_note)));     //Note
            param.add(new Pair<String, String>("param6", APP.base64Encode(APP.language_id)));     //lang_id
            param.add(new Pair<String, String>("param7", APP.base64Encode("A")));

            String respond = APP.post1(param, APP.path + "/insert_agenda_note.php");
            if (respond != null) {
                if (respond.contentEquals("fail")) return "false";
                else {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new ByteArrayInputStream(respond.getBytes()));
                        NodeList nList = doc.getElementsByTagName("row");

                        // As in Connection8, only the number of rows matters. With no row
                        // elements, sendPart1 keeps its earlier value, which is null before any
                        // save has parsed a row; contentEquals then throws into the catch and the
                        // result is "false".
                        for (int temp1 = 0; temp1 < nList.getLength(); temp1++) {

                            String sPart1 = APP.getElement(doc, "part1");
                            String sPart2 = APP.getElement(doc, "part2");

                            sendPart1 = APP.base64Decode(sPart1);
                            sendPart2 = APP.base64Decode(sPart2);

                        }
                        if (sendPart1.contentEquals("OK")) {
                            return "true";
                        }
                        else if(sendPart1.contentEquals("FAIL")){
                            return "error";
                        }
                        else{
                            return "hata";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return "false";
        }
        @Override
        protected void onPostExecute(String status) {
            if (pd != null) {
                pd.dismiss();
            }

            // Only "true" counts as success. "error", "hata" and "false" all show the same
            // connection error message.
            if (status.contentEquals("true")) {
                APP.show_status(m_activity, 0, getResources().getString(R.string.s_note_complated));
                // finish() runs one second later, after the success message has been shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 1000);

            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

   private CompactCalendarView.CompactCalendarViewListener mCalendarViewListener = new CompactCalendarView.CompactCalendarViewListener() {
        @Override
        public void onDayClick(Date dateClicked) {

            calendarView.getEvents(dateClicked);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The date is formatted as yyyy-MM-dd and split on "-", so the add_ fields come out
            // zero-padded. For example, the fifth month becomes "05", unlike the unpadded month
            // that onCreate sets.
            addDay = sdf.format(dateClicked);
            add_month = addDay.split("-")[1];
            add_year = addDay.split("-")[0];
            add_day = addDay.split("-")[2];
        }



        @Override
        public void onMonthScroll(Date firstDayOfNewMonth) {

            // The header shows the month name and four-digit year separated by a slash, in the
            // device locale.
            String dateText = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault()).format(firstDayOfNewMonth);
            tv_date.setText(dateText);
            mDate = firstDayOfNewMonth;
            // the agenda list is requested for the month now shown
            calendar.setTime(firstDayOfNewMonth);
            calendarMonth = "" + (calendar.get(Calendar.MONTH) + 1);
            calendarYear = "" + calendar.get(Calendar.YEAR);
            calendarDate = calendarYear + "-" + calendarMonth;
            // A new load starts on each scroll without showing the dialog. The add_ fields are
            // left alone, so a save still goes to the last tapped day, or to today, even after
            // scrolling to another month.
            new AddNote.Connection8().execute();
        }
    };
}
