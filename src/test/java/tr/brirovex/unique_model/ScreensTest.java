/*
 * Two screen tests. The first checks the notification list, row by row and in order, with
 * timestamps relative to the run day; its second row opens the video player, which starts playing
 * and closes from its button. The second launches a set of screens that show nothing but their
 * title string.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import tr.brirovex.unique_model.app.main.ChatWithAgency;
import tr.brirovex.unique_model.app.main.Direct;
import tr.brirovex.unique_model.app.main.InTown;
import tr.brirovex.unique_model.app.main.MyCalender;
import tr.brirovex.unique_model.app.main.News;
import tr.brirovex.unique_model.app.main.Notifications;

public class ScreensTest extends AppTest {

    @Test
    @Config(qualifiers = "h1000dp")
    public void notificationsListNewestFirstAndAVideoRowPlaysItUntilClosed() throws Exception {
        signIn();
        Notifications notifications = launch(Notifications.class, new Intent(app, Notifications.class).putExtra("title", "Notifications"));
        waitFor(() -> text(notifications).contains("Casting tomorrow"));
        // The expected timestamps are today, yesterday and two days ago, so the backend's rows are
        // dated relative to the day the test runs.
        LocalDate today = LocalDate.now();
        assertTrue(text(notifications), text(notifications).startsWith("Notifications\n"
                + "Your photos are ready\n" + today + " 08:15:00\nThe photos of your last shoot are ready.\n"
                + "New showreel\n" + today.minusDays(1) + " 14:30:00\nWatch the new agency showreel.\n"
                + "Casting tomorrow\n" + today.minusDays(2) + " 09:00:00\n"));

        ListView list = notifications.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // The first row carries no video, so tapping it starts nothing.
        assertNull(shadowOf(notifications).peekNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Activity player = follow(notifications);
        assertEquals(MyVideoDialog.class, player.getClass());
        VideoView video = player.findViewById(R.id.video);
        assertEquals(server.url() + "/videos/showreel.mp4", shadowOf(video).getVideoPath());
        // START shows that playback began as soon as the player opened.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        player.findViewById(R.id.img_close).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void staticScreensShowTheirNames() {
        Class<?>[] screens = {InTown.class, Direct.class, News.class, MyCalender.class, ChatWithAgency.class};
        int[] names = {R.string.s_intown, R.string.s_direct, R.string.s_news, R.string.s_my_calendar, R.string.s_chat_with_agency};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<Activity>) screens[i]);
            // Each screen's whole text must be its title plus a newline, so any other visible text
            // fails the test.
            assertEquals(app.getString(names[i]) + "\n", text(screen));
        }
    }
}
