/*
 * Drives the model application form end to end: each test opens the form with storage access
 * granted, fills the text fields, country and birthday through the screen's own widgets, and
 * answers the gallery requests with PNG files written to the cache directory. Each test then taps
 * send and checks either the refusal warning or the success dialog, along with the rows the
 * backend recorded. The helpers act only through taps and activity results, so their order mirrors
 * a user's steps. The country list depends on a server reply, which is why those steps keep
 * running the looper until the data arrives.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.unique_model.app.main.BecomeModel;

public class BecomeModelTest extends AppTest {
    /**
     * Relaunched before each test, so no picked photo or typed field carries over from another
     * test.
     */
    private BecomeModel form;

    @Before
    public void openForm() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form = launch(BecomeModel.class, new Intent(app, BecomeModel.class).putExtra("title", "Become a Model"));
    }

    /** Taps a photo slot and answers the gallery intent it sends with a real image file. */
    private File pickPhoto(int slot, int color) throws Exception {
        // The gallery intent is read right after the tap; an earlier unconsumed started activity
        // would be returned here instead, which is why a cancelled pick elsewhere consumes its own
        // intent first.
        form.findViewById(slot).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Each colour gives its own file name, e.g. 0xFFFF0000 is the int -65536, so the file is
        // "photo-65536.png", and the backend's recorded names can be matched back to slots.
        File file = new File(app.getCacheDir(), "photo" + color + ".png");
        // The 60 by 80 size is checked after the pick, which proves the slot now shows this very
        // file.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request the way a picker does, with the chosen file as the result's
        // data URI.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(slot)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(80, shown.getHeight());
        // The file is returned so callers can compare its name and byte length with the backend's
        // file rows.
        return file;
    }

    /** Fills the text fields, picks France from the country list and 5 March 2000 from the date dialog. */
    private void fillFields() {
        ((EditText) form.findViewById(R.id.et_name)).setText("Ayla");
        ((EditText) form.findViewById(R.id.et_surname)).setText("Demir");
        ((EditText) form.findViewById(R.id.et_email)).setText("ayla@mail.test");
        ((EditText) form.findViewById(R.id.et_height)).setText("176");

        ViewGroup popup = form.findViewById(R.id.popupLy);
        waitFor(() -> { // tap the country field again until the list has come from the server
            // A popup left open by the previous round is closed first, so each tap starts from an
            // empty popup.
            if (popup.getChildCount() > 0) popup.findViewById(R.id.pop_close).performClick();
            form.findViewById(R.id.spinner).performClick();
            return ((ListView) popup.findViewById(R.id.listview)).getAdapter().getCount() > 0;
        });
        ListView countries = popup.findViewById(R.id.listview);
        // The adapter can hold the countries before the ListView has made its row views, so the
        // four rows are awaited separately.
        waitFor(() -> countries.getChildCount() == 4);
        // Each row shows the country name and then its code, giving two lines per country.
        assertEquals("Turkey\nTR\nGermany\nDE\nFrance\nFR\nItaly\nIT\n", text(countries));
        // Index 2 is France in the order above: 0 Turkey, 1 Germany, 2 France.
        countries.getChildAt(2).performClick();
        assertEquals("France", ((TextView) form.findViewById(R.id.spinner)).getText().toString());
        // Picking a row closes the popup, which empties its container.
        assertEquals(0, popup.getChildCount());

        form.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March; the form shows day-month-year
        // with two digits each, giving 05-03-2000.
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button queued on the main looper before the field is read.
        shadowOf(form.getMainLooper()).idle();
        assertEquals("05-03-2000", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
    }

    /**
     * Returns at once; callers wait for the dialog that the request's result brings.
     */
    private void send() {
        ((View) form.findViewById(R.id.tv_right)).performClick();
    }

    /** Countries, birthday, three photos, then the multipart send and the success dialog. */
    @Test
    public void aCompleteApplicationIsSentWithItsThreePhotos() throws Exception {
        fillFields();
        // Photos are picked in slot order 1, 2, 3, and the file rows below are compared in that
        // order.
        File[] photos = {pickPhoto(R.id.img_photo1, 0xFFFF0000), pickPhoto(R.id.img_photo2, 0xFF00FF00), pickPhoto(R.id.img_photo3, 0xFF0000FF)};
        send();
        waitForDialog("your application has been received");
        assertEquals("Congratulations\nThank you Ayla, your application has been received. We will contact you soon.\nOK\n", dialogText());

        // Columns 1 to 7 are name, surname, email, birthday, country, height and photo count;
        // column 0 is the application id that each file row points back to.
        List<String[]> applications = server.rows("applications");
        assertEquals(1, applications.size());
        String[] a = applications.get(0);
        assertEquals("Ayla|Demir|ayla@mail.test|05-03-2000|France|176|3",
                String.join("|", a[1], a[2], a[3], a[4], a[5], a[6], a[7]));
        List<String[]> files = server.rows("application_files");
        assertEquals(3, files.size());
        // Each file row holds the application id, the part name file0 to file2 in slot order, the
        // uploaded file name and its byte size, so a reordered or altered upload fails here.
        for (int i = 0; i < 3; i++) {
            assertEquals(a[0], files.get(i)[0]);
            assertEquals("file" + i, files.get(i)[1]);
            assertEquals(photos[i].getName(), files.get(i)[2]);
            assertEquals(String.valueOf(photos[i].length()), files.get(i)[3]);
        }

        click(ShadowDialog.getLatestDialog(), R.id.positive);
        assertTrue(form.isFinishing());
    }

    /** An incomplete form, and two photos with every field filled, are refused and nothing is sent. */
    @Test
    public void incompleteFormsAndTwoPhotosAreRefused() throws Exception {
        String refused = "Warning\nPlease fill in every field and add three photos.\nOK\n";
        // An untouched form is refused before any request is made.
        send();
        assertEquals(refused, dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        fillFields();
        // Every field filled but only two photos picked must still be refused.
        pickPhoto(R.id.img_photo1, 0xFFFF0000);
        pickPhoto(R.id.img_photo2, 0xFF00FF00);
        send();
        assertEquals(refused, dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        pickPhoto(R.id.img_photo3, 0xFF0000FF);
        ((EditText) form.findViewById(R.id.et_surname)).setText(" ");
        send();
        assertEquals(refused, dialogText());
        // Pending main-looper work runs before the table is checked for an application.
        shadowOf(form.getMainLooper()).idle();
        assertTrue(server.rows("applications").isEmpty());
    }

    /** A cancelled pick leaves its slot open, and a slot picked again keeps only its last photo. */
    @Test
    public void eachSlotHoldsOnePhotoAndACancelledPickLeavesItOpen() throws Exception {
        fillFields();
        form.findViewById(R.id.img_photo1).performClick();
        // A cancelled pick with no data must leave slot 1 empty.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        pickPhoto(R.id.img_photo2, 0xFFFF0000);
        pickPhoto(R.id.img_photo2, 0xFF00FF00);
        // Slot 2 is picked three times; only this last, yellow file may be kept, so it stands as
        // the slot's photo.
        File second = pickPhoto(R.id.img_photo2, 0xFFFFFF00);
        send();
        // Slots 1 and 3 are still empty, so the form is refused even though three picks were made.
        assertEquals("Warning\nPlease fill in every field and add three photos.\nOK\n", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // Slot 3 and then slot 1 are filled out of order.
        File third = pickPhoto(R.id.img_photo3, 0xFF0000FF);
        File first = pickPhoto(R.id.img_photo1, 0xFFFFFFFF);
        send();
        waitForDialog("your application has been received");
        // The count is 3, not the five picks made, because a repick replaces its slot's photo.
        assertEquals("3", server.rows("applications").get(0)[7]);
        List<String[]> files = server.rows("application_files");
        assertEquals(3, files.size());
        // Files must be sent in slot order whatever the pick order, with slot 2 carrying only its
        // last pick.
        File[] photos = {first, second, third};
        for (int i = 0; i < 3; i++) assertEquals(photos[i].getName(), files.get(i)[2]);
    }

    /** The country list opened while the countries are still coming fills in when they arrive. */
    @Test
    public void theCountryListOpenedDuringTheDownloadFillsIn() throws Exception {
        // The latch holds the country reply back until the test has opened the empty list.
        CountDownLatch opened = new CountDownLatch(1);
        answer(opened, "1[#]Turkey[#]TR[#]" + server.url() + "/images/flag_tr.png"); // answers once the list is open
        // A new form is launched after answer(), so its countries request reaches the gated server
        // and not the backend.
        BecomeModel early = launch(BecomeModel.class, new Intent(app, BecomeModel.class));
        early.findViewById(R.id.spinner).performClick();
        shadowOf(early.getMainLooper()).idle(); // the empty list is drawn
        opened.countDown();
        ListView countries = early.findViewById(R.id.listview);
        // The open list must redraw when the late reply lands; one row matches the single record
        // served.
        waitFor(() -> countries.getChildCount() == 1);
        assertEquals("Turkey\nTR\n", text(countries));
    }
}
