/*
 * Builds a dialog with no title bar from a_my_alert_dialog, showing an optional icon, a title, a
 * message and positive and negative text buttons. The buttons are kept in fields so callers can
 * attach listeners and set all-caps before they show the dialog; the constructor itself does not
 * show it.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import tr.brirovex.unique_model.R;

/**
 * A question with an icon and two buttons; each button does nothing until its click is set.
 */
public class MyAlertDialog extends Dialog {
    TextView positive, negative;

    public MyAlertDialog(Activity activity, int icon, String title, String text, String positiveText, String negativeText, boolean cancelable) {
        super(activity);
        // The window feature must be requested before setContentView, because requesting it after
        // the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_my_alert_dialog);
        setCancelable(cancelable);

        ImageView img = findViewById(R.id.img);
        // An icon value of 0 means no icon; the image view is set to GONE so it takes up no space.
        if (icon != 0) img.setImageResource(icon);
        else img.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.text)).setText(text);
        positive = findViewById(R.id.positive);
        positive.setText(positiveText);
        negative = findViewById(R.id.negative);
        negative.setText(negativeText);
    }

    public void setPositiveClicl(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setNegativeClicl(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }

    /**
     * Applies the same caps setting to both buttons at once.
     */
    public void allCaps(boolean caps) {
        positive.setAllCaps(caps);
        negative.setAllCaps(caps);
    }
}
