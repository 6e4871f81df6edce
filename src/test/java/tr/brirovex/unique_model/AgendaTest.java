/*
 * Robolectric tests for Agenda and AddNote that tap the calendar, use the note list and its edit
 * and delete controls, and then read the server's notes table directly. Each test signs in first.
 * Note rows are read as id, user, day and text, with the day stored in one of two forms that day()
 * reads. tapDay turns a date into touch coordinates on the drawn calendar, so the tests tap real
 * cells.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.unique_model.app.main.Agenda;

public class AgendaTest extends AppTest {

    /**
     * Midnight of the day in the default zone, which is the key getEvents is queried with.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The stand-in stores seeded days as offsets from today and new ones as yyyy-MM-dd. */
    private static LocalDate day(String stored) {
        // A ten-character value is yyyy-MM-dd; anything else is an offset such as +3 or -2. The
        // plus sign is removed before parsing, and parseInt keeps a minus sign.
        return stored.length() == 10 ? LocalDate.parse(stored) : LocalDate.now().plusDays(Integer.parseInt(stored.replace("+", "")));
    }

    /**
     * Texts of one user's notes on one day, in table order; column 1 is the user and column 3 the
     * text.
     */
    private List<String> notes(String user, LocalDate on) {
        List<String> texts = new ArrayList<>();
        for (String[] n : server.rows("notes")) if (n[1].equals(user) && day(n[2]).equals(on)) texts.add(n[3]);
        return texts;
    }

    /** Taps a day of the shown month where the calendar draws it (weeks start on Monday, a header row first). */
    private static void tapDay(CompactCalendarView calendar, LocalDate day) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // apart from any earlier tap
        // The calendar is drawn before the touch so that it has rendered the current month when
        // the tap arrives.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The cell index counts from the Monday of the first week. For example, a month starting
        // on a Wednesday (getValue 3) puts day 10 at 3 - 1 + 10 - 1 = 11.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() - 1 + day.getDayOfMonth() - 1;
        int w = calendar.getWidth() / 7, h = calendar.getHeight() / 7;
        // The height is split into seven rows, and the first is the weekday header, so week rows
        // are shifted down by one; x and y hit the cell's centre. With w = 100, cell 11 sits in
        // column 4, so x = 450, and in week 1, so y = 2h + h/2.
        float x = (cell % 7) * w + w / 2f, y = (cell / 7 + 1) * h + h / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make one tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String listed(ListView list) {
        // A list with no adapter yet counts as empty text instead of failing.
        return list.getAdapter() == null ? "" : text(list);
    }

    /** Dots exactly on the days with notes (none elsewhere), today's notes, then a tapped day's. */
    @Test
    public void theCalendarMarksNoteDaysAndATapListsThatDaysNotes() {
        signIn();
        Agenda agenda = launch(Agenda.class);
        CompactCalendarView calendar = agenda.findViewById(R.id.calendarView);
        ListView list = agenda.findViewById(R.id.list);
        LocalDate today = LocalDate.now();
        // Waiting for today's dot ensures the notes have loaded before the month is checked.
        waitFor(() -> !calendar.getEvents(date(today)).isEmpty());
        // For every day of this month, a dot must appear exactly when user 1 has a note on that
        // day.
        for (LocalDate d = today.withDayOfMonth(1); d.getMonth() == today.getMonth(); d = d.plusDays(1))
            assertEquals(d.toString(), !notes("1", d).isEmpty(), !calendar.getEvents(date(d)).isEmpty());

        waitFor(() -> listed(list).contains("Fitting with the stylist"));
        // Today's notes are listed in order, each with a bullet and a closing newline.
        assertEquals("\u2022 Casting at the studio at 10:00\n\u2022 Fitting with the stylist\n", listed(list));

        // Three days back, or two days ahead when three back would leave the month, so the tap
        // lands in the month on show; get(0) needs a note on that day.
        LocalDate other = today.minusDays(3).getMonth() == today.getMonth() ? today.minusDays(3) : today.plusDays(2);
        tapDay(calendar, other);
        waitFor(() -> listed(list).equals("\u2022 " + notes("1", other).get(0) + "\n"));

        // The first day of the month with no note for user 1; tapping it must empty the list.
        LocalDate empty = today.withDayOfMonth(1);
        while (!notes("1", empty).isEmpty()) empty = empty.plusDays(1);
        tapDay(calendar, empty);
        // Runs pending main-thread work so the tap's result is in place before the check.
        shadowOf(agenda.getMainLooper()).idle();
        assertEquals("", listed(list));
    }

    /** Edit a note in its popup, then delete one after the confirm dialog. */
    @Test
    public void aNoteIsEditedAndDeleted() {
        signIn();
        Agenda agenda = launch(Agenda.class);
        ListView list = agenda.findViewById(R.id.list);
        // Two rows means today's two notes are shown.
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.edit).performClick();
        ViewGroup popup = agenda.findViewById(R.id.pop_ly);
        EditText note = popup.findViewById(R.id.pop_note);
        assertEquals("Casting at the studio at 10:00", note.getText().toString());
        note.setText("Casting moved to 11:00");
        popup.findViewById(R.id.pop_save).performClick();
        waitForDialog("Your note has been updated.");
        assertTrue(dialogText().startsWith("Done\n"));
        // The popup container is empty after saving, which means the popup was removed.
        assertEquals(0, popup.getChildCount());
        // The first note keeps id 1 and is now stored as today in yyyy-MM-dd form.
        String[] edited = server.rows("notes").get(0);
        assertEquals("1", edited[0]);
        assertEquals(LocalDate.now().toString(), edited[2]);
        assertEquals("Casting moved to 11:00", edited[3]);
        ShadowDialog.getLatestDialog().dismiss();

        // Deleting asks first: the confirm dialog must quote the note, and only its positive
        // button sends the delete.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        assertTrue(dialogText(), dialogText().contains("Fitting with the stylist"));
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        waitForDialog("Note deleted.");
        // Note 2 is gone from the table, and user 1's notes for today hold only the edited one.
        for (String[] n : server.rows("notes")) assertFalse(n[0].equals("2"));
        assertEquals(List.of("Casting moved to 11:00"), notes("1", LocalDate.now()));
    }

    /** Once the list scrolls, a reused row edits and deletes the note it shows. */
    @Test
    public void aReusedRowActsOnTheNoteItShows() {
        signIn();
        LocalDate today = LocalDate.now();
        // Posts six extra notes for today straight to the insert endpoint, with base64 parameters
        // for user, month, year, day and text, giving eight with the two seeded notes.
        for (int i = 1; i <= 6; i++) {
            List<Pair<String, String>> form = new ArrayList<>();
            String[] values = {"1", "" + today.getMonthValue(), "" + today.getYear(), "" + today.getDayOfMonth(), "Extra note " + i};
            for (int p = 0; p < values.length; p++) form.add(new Pair<>("param" + (p + 1), APP.base64Encode(values[p])));
            APP.post1(form, server.url() + "/insert_agenda_note.php");
        }
        Agenda agenda = launch(Agenda.class);
        ListView list = agenda.findViewById(R.id.list);
        // Waits until a row is drawn and the adapter holds all eight notes.
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 8);
        while (list.getLastVisiblePosition() < 7) list.scrollListBy(list.getHeight() / 2);
        // The last visible child is a reused view now showing the eighth note; its buttons must
        // act on that note, not on the one the view showed first.
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("\u2022 Extra note 6", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.edit).performClick();
        assertEquals("Extra note 6", ((EditText) agenda.findViewById(R.id.pop_note)).getText().toString());
        // close shuts the edit popup without saving before delete is tried.
        agenda.findViewById(R.id.close).performClick();
        row.findViewById(R.id.delete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        waitForDialog("Note deleted.");
        // Seven of today's notes remain, and none of them is the sixth extra.
        assertEquals(7, notes("1", today).size());
        assertFalse(notes("1", today).contains("Extra note 6"));
    }

    /** After an edit and a delete the list and the dots show the agenda as it now is; a failed load keeps the list. */
    @Test
    public void theListFollowsEachChangeAndOutlastsAFailedLoad() {
        signIn();
        Agenda agenda = launch(Agenda.class);
        CompactCalendarView calendar = agenda.findViewById(R.id.calendarView);
        ListView list = agenda.findViewById(R.id.list);
        LocalDate today = LocalDate.now();
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        // Scrolling the popup's calendar leaves the screen's month as it is.
        ((CompactCalendarView) agenda.findViewById(R.id.pop_calendarView)).scrollRight();
        ((EditText) agenda.findViewById(R.id.pop_note)).setText("Casting moved to 11:00");
        agenda.findViewById(R.id.pop_save).performClick();
        // The edited text replaces the old one in place, and today keeps its dot.
        waitFor(() -> listed(list).equals("\u2022 Casting moved to 11:00\n\u2022 Fitting with the stylist\n"));
        assertFalse(calendar.getEvents(date(today)).isEmpty());

        LocalDate other = today.minusDays(3).getMonth() == today.getMonth() ? today.minusDays(3) : today.plusDays(2);
        tapDay(calendar, other);
        waitFor(() -> listed(list).equals("\u2022 " + notes("1", other).get(0) + "\n"));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        // Deleting that day's only note must empty the list and remove the day's dot.
        waitFor(() -> listed(list).isEmpty() && calendar.getEvents(date(other)).isEmpty());

        tapDay(calendar, today);
        waitFor(() -> list.getChildCount() == 2);
        // With the server stopped, the reload fails; the adapter must still hold the two notes
        // from the last good load.
        server.stop();
        tapDay(calendar, today);
        waitForDialog("An unexpected connection error has occurred.");
        assertEquals(2, list.getAdapter().getCount());
    }

    /** AddNote, opened from the agenda, stores a note on the tapped day and closes. */
    @Test
    public void aNoteIsAddedOnTheChosenDay() throws Exception {
        signIn();
        Agenda agenda = launch(Agenda.class);
        agenda.findViewById(R.id.top_right).performClick();
        // top_right must start AddNote.
        Activity add = follow(agenda);
        assertEquals(AddNote.class, add.getClass());
        CompactCalendarView calendar = add.findViewById(R.id.calendarView);
        LocalDate today = LocalDate.now();
        // AddNote's own calendar shows dots too; today's dot means its load has finished.
        waitFor(() -> !calendar.getEvents(date(today)).isEmpty());

        // The 15th, or the 16th when today is the 15th, so the chosen day is never today.
        LocalDate chosen = today.withDayOfMonth(today.getDayOfMonth() == 15 ? 16 : 15);
        tapDay(calendar, chosen);
        ((EditText) add.findViewById(R.id.et_note)).setText("Meet the photographer");
        add.findViewById(R.id.btn_save).performClick();
        waitForDialog("Note saved.");
        // A successful save must also close the screen.
        waitFor(add::isFinishing);
        // The new note is the table's last row, stored for user 1 on the chosen day in yyyy-MM-dd
        // form.
        String[] stored = server.rows("notes").get(server.rows("notes").size() - 1);
        assertEquals("1", stored[1]);
        assertEquals(chosen.toString(), stored[2]);
        assertEquals("Meet the photographer", stored[3]);
    }

    /** An empty note is refused with a warning and nothing is stored. */
    @Test
    public void anEmptyNoteIsRefused() {
        signIn();
        AddNote add = launch(AddNote.class);
        int before = server.rows("notes").size();
        add.findViewById(R.id.btn_save).performClick();
        // The warning dialog's text is read as the title, message and button lines, each ending in
        // a newline.
        assertEquals("Warning\nPlease write a note.\nOK\n", dialogText());
        // Pending work is flushed so that a stray request would show up in the row count.
        shadowOf(add.getMainLooper()).idle();
        assertEquals(before, server.rows("notes").size());
        assertFalse(add.isFinishing());
    }
}
