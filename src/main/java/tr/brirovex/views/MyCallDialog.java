/*
 * Reuses MyAlertDialog with no icon, the call label as both the title and the positive text, and
 * the phone as the message, then shows itself from the constructor.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tr.brirovex.unique_model.R;

/**
 * Shows the phone number at once and offers to dial it.
 */
public class MyCallDialog extends MyAlertDialog {

    public MyCallDialog(final Activity activity, final String phone) {
        super(activity, 0, activity.getString(R.string.s_call), phone, activity.getString(R.string.s_call), activity.getString(R.string.s_cancel), true);
        setPositiveClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the dialer opens. ACTION_DIAL only fills the number
                // into the dialer, so +123 becomes tel:+123.
                dismiss();
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        setNegativeClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
