/*
 * Checks the place selection dialog against the list it is given: it opens over a News screen with
 * two places, the second preselected, and each row's radio image must follow its item's selected
 * flag. Tapping a row toggles the flag in the caller's own PlacesItem list, so the test reads
 * selection from that list. The positive button runs the listener set on the dialog and the
 * negative button dismisses it.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tr.brirovex.classes.PlacesItem;
import tr.brirovex.unique_model.app.main.News;
import tr.brirovex.views.MyCategorySelectionDialog;

public class DialogsTest extends AppTest {

    @Test
    public void placeRowsFlipTheCallersFlagsAndTheButtonsAct() {
        ArrayList<PlacesItem> places = new ArrayList<>(List.of(new PlacesItem("Studio", false), new PlacesItem("Runway", true)));
        MyCategorySelectionDialog dialog = new MyCategorySelectionDialog(launch(News.class), places);
        boolean[] confirmed = {false};
        dialog.setPozitiveListener(v -> confirmed[0] = true);
        dialog.show();
        ListView list = dialog.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(R.drawable.ic_radio_selector_unselected, radio(list, 0));
        assertEquals(R.drawable.ic_radio_selector_selected_main, radio(list, 1));

        list.getChildAt(0).performClick();
        // Advances the main looper so the row has redrawn before its image is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(places.get(0).isSelected());
        assertEquals(R.drawable.ic_radio_selector_selected_main, radio(list, 0));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertFalse(places.get(0).isSelected());
        assertEquals(R.drawable.ic_radio_selector_unselected, radio(list, 0));
        assertTrue(places.get(1).isSelected());

        click(dialog, R.id.positive);
        assertTrue(confirmed[0]);
        click(dialog, R.id.negative);
        assertFalse(dialog.isShowing());
    }

    /**
     * Compares selection by the drawable resource the row's image was made from, not by pixels.
     */
    private static int radio(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }
}
