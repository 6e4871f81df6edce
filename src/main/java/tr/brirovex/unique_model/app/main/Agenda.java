/*
 * Shows a month calendar of the user's agenda, marks the days that have entries, and lists the
 * notes of a chosen day with edit and delete actions. Each server call is an AsyncTask subclass
 * that posts base64-encoded pairs through APP.post1, parses the XML answer, and splits the
 * base64-decoded fields on "[##]" between records and on "[#]" between fields. onPostExecute then
 * updates the calendar or the list on the main thread. Connection3 loads the month's dots and
 * Connection2 the notes of selected_day; ConnectionT saves an edited note and Connection4 deletes
 * one, and both reload through Connection3 and Connection2 when they succeed. The tasks take no
 * arguments and read activity fields (mDate, selected_day, the edit_ fields, select_remove_not),
 * so those must be set before a task is executed.
 */
package tr.brirovex.unique_model.app.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.CompactCalendarView.CompactCalendarViewListener;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.twotoasters.jazzylistview.JazzyListView;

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
import tr.brirovex.unique_model.APP;
import tr.brirovex.unique_model.AddNote;
import tr.brirovex.unique_model.R;
import tr.brirovex.views.MyAlertDialog;

public class Agenda extends Activity {
	/**
	 * Record arrays from the latest Connection3 or Connection2 parse; they are written on the
	 * background thread of whichever task ran last.
	 */
	private String[] Part1, Part2;
	/**
	 * Status and message fields of the last edit answer (editPart1, editPart2) and of the last
	 * delete answer (sendPart1, sendPart2), read by the matching onPostExecute.
	 */
	String editPart1, editPart2, sendPart1, sendPart2;

	Activity m_activity;
	TransparentProgressDialog pd;
	LinearLayout popupLy;
	ArrayList<AgendaStatuItem> results_status;
	JazzyListView list;
	CompactCalendarView calendarView;
	Calendar calendar;
	/**
	 * Month and year strings built from Calendar, whose MONTH is zero-based, so index 2 becomes
	 * "3" with no leading zero; calendarDate joins the year and that month with a dash.
	 */
	String calendarDate;
	String calendarDay;
	String calendarMonth;
	String calendarYear;
	String selectedTextDate;
	String selected_date, selected_day;
	/**
	 * Id of the note confirmed for deletion; Connection4 sends it because it takes no arguments.
	 */
	String select_remove_not;
	MyTextView tv_date;
	/**
	 * mDate is the clicked day or the first day of the shown month, and Connection3 and
	 * Connection2 derive the month and year they send from it; pop_mDate plays the same part for
	 * the edit popup's calendar.
	 */
	Date mDate, pop_mDate;
	String subTitleDate;
	private lazy adapter;

	/**
	 * Reads selected_notes_results directly, so that list must stay non-null while an adapter is
	 * attached; Connection2 sets it before creating each adapter.
	 */
	public class lazy extends BaseAdapter {
		private LayoutInflater inflater = null;

		public lazy() {
			inflater = LayoutInflater.from(m_activity);
		}

		public int getCount() {
			return selected_notes_results.size();
		}

		public Notes getItem(int position) {
			return selected_notes_results.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Child views cached as the row's tag, so findViewById runs only when a row is inflated
		 * and not on each reuse.
		 */
		public class ViewHolder {
			MyTextView title;
			ImageView edit;
			ImageView delete;
		}

		/**
		 * Listeners are attached only when a row is inflated; they read the row's Notes from the
		 * button tag, which is refreshed at every bind, so a reused row acts on its current note.
		 */
		@SuppressLint({ "NewApi", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder = null;
			final Notes item = getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.c_item_agenda_statu, null);
				holder.title = vi.findViewById(R.id.title);
				holder.delete = vi.findViewById(R.id.delete);
				holder.edit = vi.findViewById(R.id.edit);
				holder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row's note is read from the tag set at each bind, as the row view is
						// reused for other positions.
						final Notes item = (Notes) v.getTag();
						// Kept in a field because Connection4 reads the id from the activity
						// rather than from arguments.
						select_remove_not = item.getId();
						final MyAlertDialog alert = new MyAlertDialog(m_activity, R.drawable.ic_delete_black1,
								getString(R.string.s_notes_delete_ask), "' " + item.getTitle() + " '", getString(R.string.s_delete), getString(R.string.s_cancel), true);
						alert.allCaps(false);
						alert.setNegativeClicl(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
						alert.setPositiveClicl(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								// The delete request runs only after the positive button is
								// pressed; the negative one just closes the dialog.
								new Connection4().execute();
							}
						});
						alert.show();
					}
				});
				holder.edit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String pop_selected_date;
						final Notes item = (Notes) v.getTag();
						// Id of the note being edited, sent by ConnectionT.
						edit_id = item.getId();
						View newView = getLayoutInflater().inflate(R.layout.pop_note, null);
						// The inflated view is shown by adding it to popupLy at the end of this
						// handler; the close button removes it from there again.
						popupWindow = new PopupWindow(newView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						popupWindow.setFocusable(true);
						ImageView close = newView.findViewById(R.id.close);
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								popupLy.removeAllViews();
							}
						});
						final EditText note = newView.findViewById(R.id.pop_note);
						note.setText(item.getTitle());
						// Stored in a field because popCalenderListener.onMonthScroll rewrites
						// this header when the popup calendar is scrolled.
						date = newView.findViewById(R.id.pop_date);
						TextView old_date = newView.findViewById(R.id.old_note_date);
						edit_day = selected_day;
						final CompactCalendarView calendarView2 = newView.findViewById(R.id.pop_calendarView);
						// The popup calendar opens at the current day, not at the note's day.
						pop_mDate = new Date();
						calendarView2.setCurrentDate(pop_mDate);
						calendarView2.shouldDrawIndicatorsBelowSelectedDays(true);
						calendarView2.setListener(popCalenderListener);
						final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
						pop_selected_date = dateFormat.format(pop_mDate);
						date.setText(pop_selected_date);
						// Shows the note's present day from selected_day with the month and year
						// of the main calendar.
						old_date.setText(selected_day + " / " + calendarMonth + " / " + calendarYear + " " + getString(R.string.s_ait));
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(pop_mDate);
						// Defaults taken from the current day, so saving without tapping a popup
						// day sends today; a day tap replaces all of them with zero-padded values.
						edit_month = calendar.get(Calendar.MONTH) + 1 + "";
						edit_year = calendar.get(Calendar.YEAR) + "";
						edit_date = calendarYear + "-" + calendarMonth;
						edit_day = calendar.get(Calendar.DAY_OF_MONTH) + "";
						TextView save = newView.findViewById(R.id.pop_save);
						save.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The request is sent only with a day to move the note to;
								// otherwise a status message asks for a date.
								if (edit_day != null) {
									edit_note = note.getText().toString();
									// ConnectionT reads edit_month, edit_year, edit_day, edit_note
									// and edit_id from the fields set above.
									new ConnectionT().execute();
								} else {
									APP.show_status(m_activity, 2, getString(R.string.s_please_select_date));
								}
							}
						});
						popupLy.addView(newView);
					}
				});
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.title.setText("\u2022 " + item.getTitle());
			// The tags are set on every bind, which is what the click listeners read.
			holder.delete.setTag(item);
			holder.edit.setTag(item);
			return vi;
		}
	}

	/**
	 * Listener of the main calendar: a day tap loads that day's notes, and a month scroll reloads
	 * the month's dots.
	 */
	private CompactCalendarViewListener mCalendarViewListener = new CompactCalendarViewListener() {
		@Override
		public void onDayClick(Date dateClicked) {
			// The events come from Connection3.onPostExecute, which stores a Content2 as each
			// event's data.
			List<Event> events = calendarView.getEvents(dateClicked);
			if (events.size() > 0) {
				Content2 object = (Content2) events.get(0).getData();
				selected_date = object.getSelectedDate();
				// The third dash-separated part of the entry's date, so a date in the form
				// yyyy-MM-dd with day "07" gives "07".
				selected_day = selected_date.split("-")[2];
				new Connection2().execute();
			} else if (selected_notes_results != null) {
				list.setAdapter(null);
				selected_notes_results.clear();
			}
			// Kept as the last clicked day for later reloads.
			mDate = dateClicked;
		}

		@Override
		public void onMonthScroll(Date firstDayOfNewMonth) {
			// Pattern "MMMM/yyyy" gives the full month name in the default locale and a four-digit
			// year for the header.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
			String selected_date2 = dateFormat.format(firstDayOfNewMonth);
			tv_date.setText(selected_date2);
			mDate = firstDayOfNewMonth;
			// Connection3 reads mDate, which was just set, so the dots of the new month are
			// loaded.
			new Connection3().execute();
		}
	};
	/**
	 * Listener of the edit popup's calendar; it only fills the edit_ fields and pop_mDate and
	 * leaves the main calendar's selection alone.
	 */
	private CompactCalendarViewListener popCalenderListener = new CompactCalendarViewListener() {
		@Override
		public void onDayClick(Date dateClicked) {
			calendarView.getEvents(dateClicked);
			// Unlike Connection3, this pattern zero-pads, so a March day gives edit_month "03" and
			// a fifth day gives edit_day "05".
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String selected_date = dateFormat.format(dateClicked);
			edit_date = selected_date;
			edit_month = edit_date.split("-")[1];
			edit_year = edit_date.split("-")[0];
			edit_day = edit_date.split("-")[2];
			pop_mDate = dateClicked;
		}

		@Override
		public void onMonthScroll(Date firstDayOfNewMonth) {
			final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
			String selected_date = dateFormat.format(firstDayOfNewMonth);
			// Writes to the popup's header view stored by the edit handler.
			date.setText(selected_date);
			pop_mDate = firstDayOfNewMonth;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		pd.show();
		new Connection3().execute();
		new Connection2().execute();
	}

	/**
	 * Sets up the top bar, the list and the main calendar on the current day, then starts the
	 * first month load behind the progress dialog.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = Agenda.this;
		// Created before any task, since every onPostExecute dismisses it.
		pd = new TransparentProgressDialog(m_activity, "", true);
		setContentView(R.layout.z_layout_agenda);
		popupLy = findViewById(R.id.pop_ly);
		MyTextView title;
		// The top bar comes from a ViewStub; its ids can be found only after inflate().
		ViewStub stub = findViewById(R.id.lay_stub);
		stub.setLayoutResource(R.layout.b_top_img_txt_img);
		stub.inflate();
		title = findViewById(R.id.tv_baslik);
		title.setText(getString(R.string.s_agenda));
		title.setTextColor(getResources().getColor(R.color.a_white11));
		title.setAllCaps(true);
		ImageView imgLeft = findViewById(R.id.img_left);
		imgLeft.setImageResource(R.drawable.b_ic_prew_white);
		ImageView imgRight = findViewById(R.id.img_right);
		imgRight.setImageResource(R.drawable.ic_add);
		LinearLayout right = findViewById(R.id.top_right);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AddNote; the reload in onResume shows what it added.
				startActivity(new Intent(m_activity, AddNote.class));
			}
		});
		LinearLayout left = findViewById(R.id.top_left);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Agenda.this.finish();
			}
		});
		this.list = findViewById(R.id.list);
		this.list.setTransitionEffect(10);
		this.list.setDivider(new ColorDrawable(getResources().getColor(R.color.a_white12)));
		this.list.setDividerHeight((int) getResources().getDimension(R.dimen.dp1));
		tv_date = findViewById(R.id.tv_date);
		ImageView prew = findViewById(R.id.img_prew);
		prew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Scrolling fires onMonthScroll, which reloads the dots of the new month.
				calendarView.scrollLeft();
			}
		});
		ImageView next = findViewById(R.id.img_next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarView.scrollRight();
			}
		});
		calendarView = findViewById(R.id.calendarView);
		mDate = new Date();
		calendarView.setCurrentDate(mDate);
		calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
		calendarView.setListener(mCalendarViewListener);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM/yyyy", Locale.getDefault());
		String selected_date = dateFormat.format(mDate);
		tv_date.setText(selected_date);
		// Created here because Connection3 appends to notes_results without creating it.
		results = new ArrayList<Content2>();
		notes_results = new ArrayList<Notes>();
		calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		calendarMonth = calendar.get(Calendar.MONTH) + 1 + "";
		calendarYear = calendar.get(Calendar.YEAR) + "";
		calendarDate = calendarYear + "-" + calendarMonth;
		// With today as the selected day, the Connection2 run in onResume lists today's notes.
		selected_day = calendar.get(Calendar.DAY_OF_MONTH) + "";
		pd.show();
		new Connection3().execute();
	}

	ArrayList<Content2> results;
	ArrayList<Notes> notes_results;
	/**
	 * Null until the first Connection2 run that returns "true".
	 */
	ArrayList<Notes> selected_notes_results;

	/**
	 * Loads the entries of the month in mDate into results and the notes into notes_results. It
	 * returns "true" when the answer is read, also for a month with no entries.
	 */
	private class Connection3 extends AsyncTask<String, Void, String> {
		// Each run fills its own list, so a run that starts while another is being drawn cannot
		// empty the list under it.
		final ArrayList<Content2> loaded = new ArrayList<Content2>();

		@SuppressWarnings({ "deprecation", "static-access" })
		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... params) {
			// Uses the shared calendar field and rewrites calendarMonth, calendarYear and
			// calendarDate, which the edit popup later shows.
			calendar.setTime(mDate);
			calendarMonth = calendar.get(calendar.MONTH) + 1 + "";
			calendarYear = calendar.get(calendar.YEAR) + "";
			calendarDate = calendarYear + "-" + calendarMonth;
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			// The user id is sent as "0" when no user is signed in.
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode((APP.main_user != null ? APP.main_user.id : "0"))));
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(calendarMonth)));
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(calendarYear)));
			nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(calendarDate)));
			nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param6", APP.base64Encode("A")));
			// APP.post1 is checked for null and for "fail", both of which are treated as a failed
			// request.
			String str = APP.post1(nameValuePairs, APP.path + "/get_agenda_list.php");
			String result = "false";
			if (str != null && !str.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						// This parser feature rejects input with a DOCTYPE declaration; where the
						// factory does not support it, parsing goes on without it.
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (Exception ignored) {
						// the platform parser may not support this feature
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));
					NodeList NodeLst = doc.getElementsByTagName("row");
					Part1 = Part2 = null;
					for (int s = 0; s < NodeLst.getLength(); s++) {
						// APP.getElement is given the whole document, not the current row, so
						// every pass assigns the same split result. With no row at all, Part1 and
						// Part2 stay null, the check below throws and the run reports "false".
						Part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
						Part2 = APP.base64Decode(APP.getElement(doc, "part2")).split("\\[##\\]");
					}
					// An empty part1 still splits into one element, [""], so Part1[0] being empty
					// is how "no entries" shows up. Such a month is loaded all the same, with no
					// entries, and its notes in part2 are still read.
					if (!Part1[0].contentEquals("")) {
						for (int i = 0; i < Part1.length; i++) {
							String[] p1 = Part1[i].split("\\[#\\]");
							// Missing trailing fields become "", so a record "a[#]b" gives two
							// values and three empty strings instead of an index error.
							final Content2 content = new Content2(p1.length > 0 ? p1[0] : "", p1.length > 1 ? p1[1] : "", p1.length > 2 ? p1[2] : "", p1.length > 3 ? p1[3] : "", p1.length > 4 ? p1[4] : "");
							loaded.add(content);
						}
					}
					if (!Part2[0].contentEquals("")) {
						for (int i = 0; i < Part2.length; i++) {
							String[] p1 = Part2[i].split("\\[#\\]");
							// Only the first two fields of each part2 record are used for a note.
							final Notes note = new Notes(p1.length > 0 ? p1[0] : "", p1.length > 1 ? p1[1] : "");
							notes_results.add(note);
						}
					}
					result = "true";
				} catch (Exception e) {
					// A parse or split failure leaves result at "false", which shows the
					// connection error.
					e.printStackTrace();
				}
			} else {
				result = "false";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// The finished list replaces results only on success; a failed run keeps the
				// previous entries and dots.
				final List<Content2> contents = results = loaded;
				// Old dots are removed first so repeated loads of a month do not stack events.
				calendarView.removeAllEvents();
				for (int i = 0; i < contents.size(); i++) {
					// Only entries whose meetings flag is "1" get a dot.
					if (contents.get(i).getMeetingsControl().equals("1")) {
						long lTime = Time.getTimeInMillis(contents.get(i).getSelectedDate(), "yyyy-MM-dd");
						// The Content2 stored here is read back by onDayClick to get the entry's
						// date.
						Event event = new Event(Color.parseColor("#CB6752"), lTime, contents.get(i));
						calendarView.addEvent(event);
					}
				}
			} else {
				APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	private class Connection2 extends AsyncTask<String, Void, String> {
		// Each run fills its own list, and onPostExecute hands it to a new adapter, so the attached
		// adapter never reads a list that is being filled.
		final ArrayList<Notes> loaded = new ArrayList<Notes>();

		@Override
		protected String doInBackground(String... params) {
			// A local Calendar, so this task does not share the calendar field that Connection3
			// changes.
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDate);
			String month = cal.get(cal.MONTH) + 1 + "";
			String year = cal.get(cal.YEAR) + "";
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode((APP.main_user != null ? APP.main_user.id : "0"))));
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(month)));
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(year)));
			// The day is sent as it is stored, so it can be unpadded from onCreate or padded from
			// an entry date.
			nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(selected_day)));
			nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param6", APP.base64Encode("A")));
			String str = APP.post1(nameValuePairs, APP.path + "/get_agenda_selected_date_list.php");
			String result = "false";
			if (str != null && !str.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (Exception ignored) {
						// the platform parser may not support this feature
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));
					NodeList NodeLst = doc.getElementsByTagName("row");
					Part1 = null;
					for (int s = 0; s < NodeLst.getLength(); s++) {
						Part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
					}
					// "true" only when at least one note was read; an empty part1 leaves "false",
					// which empties the list.
					if (!Part1[0].contentEquals("")) {
						for (int i = 0; i < Part1.length; i++) {
							String[] p1 = Part1[i].split("\\[#\\]");
							final Notes note = new Notes(p1.length > 0 ? p1[0] : "", p1.length > 1 ? p1[1] : "");
							loaded.add(note);
						}
						result = "true";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse failures and failed requests both give "error", which shows the
					// connection message and leaves the list as it was.
					result = "error";
				}
			} else {
				result = "error";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// A new adapter is built over the new list instead of changing the list the
				// attached adapter reads.
				selected_notes_results = loaded;
				if (selected_notes_results.size() > 0) {
					adapter = new lazy();
					list.setAdapter(adapter);
				}
			} else if (result.contentEquals("false")) {
				// The day has no notes (any more), so the list is emptied.
				list.setAdapter(null);
			} else {
				APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	String edit_day, edit_date, edit_note, edit_month, edit_year, edit_id;
	TextView date;
	PopupWindow popupWindow;

	private class ConnectionT extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			// The note's target day, its new text and its id are sent; the month and year come
			// from the edit popup and not from the main calendar.
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode((APP.main_user != null ? APP.main_user.id : "0"))));
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(edit_month)));
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(edit_year)));
			nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(edit_day)));
			nameValuePairs.add(new Pair<String, String>("param5", APP.base64Encode(edit_note)));
			nameValuePairs.add(new Pair<String, String>("param6", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param7", APP.base64Encode("A")));
			nameValuePairs.add(new Pair<String, String>("param8", APP.base64Encode(edit_id)));
			String str = APP.post1(nameValuePairs, APP.path + "/edit_agenda_note.php");
			String result = "false";
			if (str != null && !str.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (Exception ignored) {
						// the platform parser may not support this feature
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));
					NodeList NodeLst = doc.getElementsByTagName("row");
					// Reset so that an answer with no row makes the check below throw.
					editPart1 = editPart2 = null;
					for (int s = 0; s < NodeLst.getLength(); s++) {
						editPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
						editPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
					}
					// The server answers "OK", "FAIL" or something else. onPostExecute shows
					// editPart2 for every answer; with no row the check throws and gives "false".
					if (editPart1.contentEquals("OK")) {
						result = "true";
					} else if (editPart1.contentEquals("FAIL")) {
						result = "error";
					} else {
						result = "hata";
					}
				} catch (Exception e) {
					// A failure here keeps result at "false" and shows the general connection
					// error.
					e.printStackTrace();
				}
			} else {
				result = "false";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// editPart2 is the server's message, shown as is.
				APP.show_status(m_activity, 0, editPart2);
				// Removes the edit popup only on success, so the text stays for another try after
				// an error.
				popupLy.removeAllViews();
				// The month's dots and the day's notes are loaded again to show the edit.
				new Connection3().execute();
				new Connection2().execute();
			} else if (result.contentEquals("false")) {
				APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			} else {
				// "error" and "hata" both show the server's message from editPart2.
				APP.show_status(m_activity, 1, editPart2);
			}
		}
	}

	private class Connection4 extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
			nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode((APP.main_user != null ? APP.main_user.id : "0"))));
			// The id stored by the delete confirmation dialog.
			nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(select_remove_not)));
			nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.language_id)));
			nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode("A")));
			String str = APP.post1(nameValuePairs, APP.path + "/send_agenda_remove.php");
			String result = "false";
			if (str != null && !str.contentEquals("fail")) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (Exception ignored) {
						// the platform parser may not support this feature
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(str.getBytes()));
					NodeList NodeLst = doc.getElementsByTagName("row");
					sendPart1 = sendPart2 = null;
					for (int s = 0; s < NodeLst.getLength(); s++) {
						sendPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
						sendPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
					}
					// "OK" means deleted; "FAIL" and any other text both end in the same error
					// message, and with no row sendPart1 is null, the check throws and the run
					// reports "false".
					if (sendPart1.contentEquals("OK")) {
						result = "true";
					} else if (sendPart1.contentEquals("FAIL")) {
						result = "error";
					} else {
						result = "hata";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				result = "false";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result.contentEquals("true")) {
				// Only success shows the deleted message and reloads; every other result shows the
				// connection error.
				APP.show_status(m_activity, 0, getResources().getString(R.string.s_notes_deleted));
				// The month's dots and the day's notes are loaded again without the deleted note.
				new Connection3().execute();
				new Connection2().execute();
			} else if (result.contentEquals("false")) {
				APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			} else {
				APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}
}
