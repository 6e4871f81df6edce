/*
 * Drives the feedback screen: it loads three rated questions from the backend into lay_form, lets
 * the stars set each row's label and face image, takes a photo through EZPhotoPickActivity's
 * camera request, and sends the ratings, message and photo with a file part. takePhoto must run
 * right after the photo tap, because it reads the next activity Feedback started and then replays
 * the camera's and the pick screen's results by hand. The FileImageDecoder shadow is switched on
 * only for the photo test. Other tests cover a guest send, a send after a failed load, the
 * one-star floor and a user with no active form.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowDialog;

import siclo.com.ezphotopicker.ui.EZPhotoPickActivity;
import tr.brirovex.classes.USER;
import tr.brirovex.unique_model.app.main.Feedback;
import tr.brirovex.views.MyAlertDialog;
import tr.brirovex.views.MyZoomImageDialog;

public class FeedbackTest extends AppTest {

    /** Robolectric's image decoder lacks SDK 35's file-descriptor entry; this one reads the file as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // The 8192-byte array is the scratch buffer the stream variant reads through.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Feedback open() {
        // Every test opens the screen with the title extra, as a calling screen would.
        return launch(Feedback.class, new Intent(app, Feedback.class).putExtra("title", "Feedback"));
    }

    /**
     * Each question is one child of lay_form, holding its own rating bar, label and face image.
     */
    private static RatingBar stars(ViewGroup form, int row) {
        return form.getChildAt(row).findViewById(R.id.rating_bar);
    }

    private static String label(ViewGroup form, int row) {
        return ((TextView) form.getChildAt(row).findViewById(R.id.tv2)).getText().toString();
    }

    /**
     * The face is compared by the drawable resource it was made from.
     */
    private static int face(ViewGroup form, int row) {
        return shadowOf(((ImageView) form.getChildAt(row).findViewById(R.id.img_smile)).getDrawable()).getCreatedFromResId();
    }

    /** Plays the camera: the pick screen's capture intent gets a real photo, its answer goes back to Feedback. */
    private void takePhoto(Feedback feedback) throws Exception {
        // Must be read right after the photo tap; any other activity started in between would be
        // returned here instead.
        Intent pickIntent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(EZPhotoPickActivity.class.getName(), pickIntent.getComponent().getClassName());
        // The pick screen is built from Feedback's own intent, so it runs with the extras Feedback
        // sent.
        EZPhotoPickActivity pick = Robolectric.buildActivity(EZPhotoPickActivity.class, pickIntent).setup().get();
        Intent capture = shadowOf(pick).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is expected to write to the URI the pick screen supplied, so the JPEG is
        // written there.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The width of 120 is what later proves that both the shown image and the zoomed image are
        // this photo.
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data is enough, because the photo already sits at the output URI.
        shadowOf(pick).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The pick screen's own result intent goes back to Feedback as the answer to its original
        // request.
        shadowOf(feedback).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
    }

    /**
     * The star form, a camera photo, its zoom and a retake cancelled at the camera, and the send
     * with ratings, message and the photo still shown.
     * On SDK 35 ImageView.setImageURI decodes the file through ImageDecoder; see FileImageDecoder.
     */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void theFormIsAnsweredWithAPhotoAndSent() throws Exception {
        signIn();
        Feedback feedback = open();
        ViewGroup form = feedback.findViewById(R.id.lay_form);
        // The three questions come from the backend's feedback_questions table, and their text is
        // compared row by row.
        waitFor(() -> form.getChildCount() == 3);
        List<String[]> questions = server.rows("feedback_questions");
        for (int i = 0; i < 3; i++) {
            // Each row shows its question text and then the label for its starting rating of one
            // star.
            assertEquals(questions.get(i)[1] + "\nVery bad\n", text(form.getChildAt(i)));
            assertEquals(5, stars(form, i).getNumStars());
            assertEquals(1f, stars(form, i).getRating(), 0);
            assertEquals(R.drawable.rat1, face(form, i));
        }
        // Three stars gives the third of the five labels and faces: "Okay" and rat3.
        stars(form, 0).setRating(3);
        assertEquals("Okay", label(form, 0));
        assertEquals(R.drawable.rat3, face(form, 0));
        // Row 2 stays at one star, so the ratings go out as 3,5,1.
        stars(form, 1).setRating(5);

        ImageView photo = feedback.findViewById(R.id.img_photo);
        photo.performClick();
        takePhoto(feedback);
        assertEquals(120, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        // With a photo already shown, a second tap offers View or Change instead of going straight
        // to the picker.
        photo.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof MyAlertDialog);
        assertEquals("Photo\nTake a new photo or view this one.\nView photo\nChange photo\n", dialogText());
        // The negative button is "View photo", which opens the zoom dialog.
        click(offer, R.id.negative);
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof MyZoomImageDialog && zoom.isShowing());
        assertEquals(120, ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
        click(zoom, R.id.img_close);
        photo.performClick();
        // "Change photo" starts a new pick; cancelling it must keep the earlier photo, which the
        // send below still carries.
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        ((TextView) feedback.findViewById(R.id.et_message)).setText("Lovely studio");
        ((View) feedback.findViewById(R.id.tv_right)).performClick();
        waitForDialog("Thank you for your feedback.");
        assertTrue(dialogText().startsWith("Done\n"));
        // Columns 1 to 5 are user id, comma-joined ratings, message, full name and email; column 7
        // is the photo's stored name, which the file row repeats.
        String[] sent = server.rows("feedback").get(1);
        assertEquals("1|3,5,1|Lovely studio|Elif Yilmaz|model@agency.test",
                String.join("|", sent[1], sent[2], sent[3], sent[4], sent[5]));
        String[] file = server.rows("feedback_files").get(0);
        // The file row points back at the feedback row's id and uses the part name "file".
        assertEquals(sent[0], file[0]);
        assertEquals("file", file[1]);
        assertEquals(sent[7], file[2]);
        assertTrue(sent[7].endsWith(".jpg"));
    }

    /** A guest's form is sent as user "0", and a Send after a failed form load is answered too. */
    @Test
    public void aGuestSendsAndSendAfterAFailedLoadIsAnswered() {
        // Without signIn the send goes out as user "0", with the untouched ratings 1,1,1.
        Feedback feedback = open();
        waitFor(() -> ((ViewGroup) feedback.findViewById(R.id.lay_form)).getChildCount() == 3);
        feedback.findViewById(R.id.tv_right).performClick();
        waitForDialog("Thank you for your feedback.");
        assertEquals("0|1,1,1", String.join("|", server.rows("feedback").get(1)[1], server.rows("feedback").get(1)[2]));

        // With the backend stopped the form load fails, yet Send must still bring an answer.
        server.stop();
        Feedback failed = open();
        waitForDialog("An unexpected connection error has occurred.");
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.dismiss();
        failed.findViewById(R.id.tv_right).performClick();
        // The identity check makes sure this is a new error dialog, not the one dismissed above.
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && dialogText().contains("An unexpected connection error has occurred."));
    }

    /** One star at the least, and the label and face follow each rating. */
    @Test
    public void theRatingStaysAtOneStarOrMoreAndItsLabelFollows() {
        signIn();
        Feedback feedback = open();
        ViewGroup form = feedback.findViewById(R.id.lay_form);
        waitFor(() -> form.getChildCount() == 3);
        String[] labels = {"Very bad", "Bad", "Okay", "Good", "Excellent"};
        int[] faces = {R.drawable.rat1, R.drawable.rat2, R.drawable.rat3, R.drawable.rat4, R.drawable.rat5};
        // Walks from 5 down to 1 so every step changes the rating; e.g. rating 3 reads labels[2],
        // "Okay", and faces[2].
        for (int rating = 5; rating >= 1; rating--) {
            stars(form, 2).setRating(rating);
            assertEquals(labels[rating - 1], label(form, 2));
            assertEquals(faces[rating - 1], face(form, 2));
        }
        // Four stars first, so the zero below is a real change.
        stars(form, 2).setRating(4);
        // Zero stars is pushed back to one, along with the one-star label and face.
        stars(form, 2).setRating(0);
        assertEquals(1f, stars(form, 2).getRating(), 0);
        assertEquals("Very bad", label(form, 2));
        assertEquals(R.drawable.rat1, face(form, 2));
    }

    /** A user who has answered already gets "no active form", and the screen closes with it. */
    @Test
    public void noActiveFormClosesTheScreen() {
        // User 3 is set in memory only, and the backend answers this user with no active form.
        APP.main_user = new USER("3", "Can", "Demir", "can@agency.test", "+90 532 555 00 03", "", "Izmir", "secret3");
        Feedback feedback = open();
        waitForDialog("There is no active form.");
        assertTrue(dialogText().startsWith("Warning\n"));
        // No question rows are drawn when there is no form.
        assertEquals(0, ((ViewGroup) feedback.findViewById(R.id.lay_form)).getChildCount());
        click(ShadowDialog.getLatestDialog(), R.id.positive);
        // Runs the finish that the positive button queued before it is checked.
        shadowOf(feedback.getMainLooper()).idle();
        assertTrue(feedback.isFinishing());
    }
}
