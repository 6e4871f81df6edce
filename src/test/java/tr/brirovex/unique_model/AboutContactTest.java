/*
 * Robolectric tests of AboutUs and Contact that run against the test server, using helpers from
 * AppTest such as launch, waitFor, text, dialogText, click and answer. AboutUs must show the first
 * about row's text and flip between the two rows when lay_change is tapped. Contact must show its
 * details and map marker and start the dial, mail and directions intents. A reply without a row
 * must bring up the connection error dialog.
 */
package tr.brirovex.unique_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.unique_model.app.main.AboutUs;
import tr.brirovex.unique_model.app.main.Contact;

public class AboutContactTest extends AppTest {
    /** The first text, then lay_change switches to the other text and back. */
    @Test
    public void aboutUsSwitchesBetweenItsTwoTexts() {
        AboutUs about = launch(AboutUs.class, new Intent(app, AboutUs.class).putExtra("title", "About Us"));
        TextView desc = about.findViewById(R.id.desc), change = about.findViewById(R.id.tv_change);
        // Column 3 of each about row is the text the screen should show, with the first row shown
        // first.
        String first = server.rows("about").get(0)[3], second = server.rows("about").get(1)[3];
        // The text is waited for rather than asserted at once, because it arrives after launch.
        waitFor(() -> desc.getText().toString().equals(first));
        assertEquals("Who we are", change.getText().toString());

        // Each click swaps both the text and the label, so two clicks bring back the first state.
        about.findViewById(R.id.lay_change).performClick();
        waitFor(() -> desc.getText().toString().equals(second));
        assertEquals("About us", change.getText().toString());

        about.findViewById(R.id.lay_change).performClick();
        waitFor(() -> desc.getText().toString().equals(first));
        assertEquals("Who we are", change.getText().toString());
    }

    /** Details, the map marker, the call dialog, e-mail and directions. */
    @Test
    public void contactShowsTheDetailsAndStartsCallMailAndDirections() {
        Contact contact = launch(Contact.class);
        waitFor(() -> text(contact).contains("Marker: "));
        String shown = text(contact);
        // Each detail is checked with a trailing newline, so it must end a line of the screen text
        // and not just appear inside one.
        assertTrue(shown, shown.contains("info@agency.test\n"));
        assertTrue(shown, shown.contains("+90 212 555 01 23\n"));
        assertTrue(shown, shown.contains("Istiklal Caddesi 100, Beyoglu, Istanbul\n"));
        assertTrue(shown, shown.contains("Marker: Model Agency Head Office 41.037, 28.985 "
                + "[Model Agency Head Office - Istiklal Caddesi 100, Beyoglu] | Camera: 41.037, 28.985 zoom 10.0"));

        // The call dialog must show the dialable number without spaces, which differs from the
        // spaced number listed on screen.
        contact.findViewById(R.id.top_right).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(), dialogText().contains("+902125550123"));
        // Clicking positive must both start ACTION_DIAL with the tel: URI and close the dialog.
        click(call, R.id.positive);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+902125550123", dial.getDataString());
        assertFalse(call.isShowing());

        // top_right2 must send a mailto SENDTO intent whose scheme-specific part is the address.
        contact.findViewById(R.id.top_right2).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@agency.test", mail.getData().getSchemeSpecificPart());

        // img_path must open a VIEW intent whose URI carries the coordinates as daddr=lat,lon.
        contact.findViewById(R.id.img_path).performClick();
        Intent route = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertTrue(route.getDataString(), route.getDataString().contains("daddr=41.037,28.985"));
    }

    /** A reply without a row is a connection error, and a name without a second part still gets its marker. */
    @Test
    public void contactCopesWithNoRowAndANameWithoutASecondPart() throws Exception {
        // An empty answer gives a reply without a row, which Contact must turn into the connection
        // error dialog.
        answer();
        launch(Contact.class);
        waitForDialog("An unexpected connection error has occurred.");

        // The fields here are e-mail, shown phone, address, dial number, lat[#]lon and name[#].
        // The name's second part is empty, so the snippet ends in a dash with nothing after it.
        answer("info@agency.test|+90 212 555 01 23|Istiklal Caddesi 100|+902125550123|41.037[#]28.985|Head Office[#]");
        Contact contact = launch(Contact.class);
        waitFor(() -> text(contact).contains("Marker: "));
        assertTrue(text(contact), text(contact).contains("Marker: Head Office 41.037, 28.985 [Head Office - ]"));
    }
}
