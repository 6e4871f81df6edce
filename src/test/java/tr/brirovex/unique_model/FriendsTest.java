/*
 * Drives the friends list for a signed-in user. It opens the first person's card and sends a
 * friend request. It then checks that a second send from a fresh card is refused with the server's
 * message, and that the server still holds one request row.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.unique_model.app.friend.Friends;

public class FriendsTest extends AppTest {

    @Test
    public void aPersonsCardSendsTheRequestOnceAndARepeatShowsTheServersMessage() {
        signIn();
        Friends friends = launch(Friends.class, new Intent(app, Friends.class).putExtra("title", "Friends"));
        waitFor(() -> text(friends).contains("Can Demir"));
        // The header title comes first, then each friend's name and city on separate lines.
        assertTrue(text(friends).contains("Friends\nDeniz Kaya\nAnkara\nCan Demir\nIzmir\n"));
        assertFalse(text(friends).contains("Elif"));
        ListView list = friends.findViewById(R.id.list);

        Dialog card = openCard(list);
        assertTrue(text(card.getWindow().getDecorView()).startsWith("Deniz Kaya\nAnkara\n"));
        click(card, R.id.lay_send);
        waitFor(() -> !card.isShowing());
        String[] request = server.rows("friend_requests").get(0);
        // Columns 1 and 2 of the stored row hold sender and receiver, so "1>2" means user 1 asked
        // user 2.
        assertEquals("1>2", request[1] + ">" + request[2]);

        Dialog again = openCard(list);
        click(again, R.id.lay_send);
        waitForDialog("You have already sent a friend request to Deniz Kaya.");
        assertTrue(again.isShowing());
        assertEquals(1, server.rows("friend_requests").size());
    }

    private static Dialog openCard(ListView list) {
        // Clicks row 0 and takes the newest dialog, so each call yields a new card for the first
        // person.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return ShadowDialog.getLatestDialog();
    }
}
