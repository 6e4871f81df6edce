/*
 * Splits the notice on the [-] marker and uses its first two parts as the title and text of a
 * non-cancelable MyDialog with an OK button.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.view.View;

import tr.brirovex.unique_model.R;

/**
 * The server's notice, given as title[-]text[-]url[-]action; the caller acts on the button.
 */
public class MyInfoDialog extends MyDialog {

    public MyInfoDialog(Activity activity, String info) {
        super(activity, part(info, 0), part(info, 1), activity.getString(R.string.s_ok), false);
    }

    private static String part(String info, int index) {
        // split takes a regex, so the marker is escaped; a missing part becomes an empty string,
        // so Hi gives the title Hi and an empty text.
        String[] parts = info.split("\\[-\\]");
        return parts.length > index ? parts[index] : "";
    }

    public void setButtonClick(View.OnClickListener listener) {
        setPositiveClicl(listener);
    }
}
