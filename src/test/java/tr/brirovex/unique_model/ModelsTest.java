/*
 * Follows the model-browsing path: the grid for each model type, then a model's details screen,
 * then the photo pager with its counter and zoom. Expected names come from the server's models
 * rows, with column 1 as the type and column 2 as the name. The grid check therefore follows
 * whatever data the server holds.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zolad.zoominimageview.ZoomInImageView;
import com.zolad.zoominimageview.ZoomInImageViewAttacher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tr.brirovex.unique_model.app.main.ModelDetails;
import tr.brirovex.unique_model.app.main.ModelPhoto;
import tr.brirovex.unique_model.app.main.Models;

public class ModelsTest extends AppTest {

    private Models models(String type) {
        // Each call launches a new Models screen, and the type extra picks which models are
        // listed.
        return launch(Models.class, new Intent(app, Models.class).putExtra("type", type).putExtra("title", "Models"));
    }

    /** The names the grid shows once its cells are laid out. */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Reads only laid-out children, so callers first wait for the child count to match.
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return names;
    }

    /** Each type lists the stand-in's models of that type. */
    @Test
    public void theGridListsTheModelsOfItsType() {
        for (String type : new String[]{"1", "2", "3"}) {
            List<String> expected = new ArrayList<>();
            for (String[] m : server.rows("models")) if (m[1].equals(type)) expected.add(m[2]);
            GridView grid = models(type).findViewById(R.id.list);
            // Waiting for the cell count to match makes the names get read after the load has
            // shown.
            waitFor(() -> grid.getChildCount() == expected.size());
            assertEquals(expected, names(grid));
        }
    }

    /** A model opens its details; a photo opens the pager with its counter and zoom. */
    @Test
    public void aModelOpensItsDetailsAndItsPhotoPager() throws Exception {
        Models models = models("1");
        GridView grid = models.findViewById(R.id.list);
        waitFor(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Peeking leaves the intent queued, so follow can then start the details screen from it.
        Intent open = shadowOf(models).peekNextStartedActivity();
        assertEquals("2", open.getStringExtra("request_id"));
        assertEquals("Mert Aksoy", open.getStringExtra("request_name"));

        Activity details = follow(models);
        assertEquals(ModelDetails.class, details.getClass());
        GridView photos = details.findViewById(R.id.list);
        waitFor(() -> photos.getChildCount() == 3);
        String shown = text(details);
        // The name comes first, then five measurements and two colour words, in the order the
        // details screen shows them.
        assertTrue(shown, shown.startsWith("Mert Aksoy\n188\n96\n78\n94\n44\nBlack\nBrown\n"));

        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Activity photo = follow(details);
        assertEquals(ModelPhoto.class, photo.getClass());
        TextView count = photo.findViewById(R.id.count);
        ViewPager pager = photo.findViewById(R.id.jazzy_pager);
        // Clicking the second photo opens the pager at item 1, shown as "2 / 3". The counter is
        // one-based and follows each page change.
        assertEquals("2 / 3", count.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3 / 3", count.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1 / 3", count.getText().toString());

        waitFor(() -> pager.getChildCount() > 0);
        // Every laid-out page's image must have the zoom attacher as its touch listener.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ZoomInImageView image = pager.getChildAt(i).findViewById(R.id.img);
            assertTrue(shadowOf(image).getOnTouchListener() instanceof ZoomInImageViewAttacher);
        }
    }
}
