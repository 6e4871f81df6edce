/*
 * A single-button version of the same no-title dialog, built from a_my_dialog with a title, a text
 * and a button label. The constructor does not show it, and the caller sets the button's action
 * through setPositiveClicl.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tr.brirovex.unique_model.R;

/**
 * A message with one button, which does nothing until its click is set.
 */
public class MyDialog extends Dialog {
    TextView positive;

    public MyDialog(Activity activity, String title, String text, String buttonText, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_my_dialog);
        // When cancelable is false, neither Back nor a touch outside closes the dialog, so the
        // button's listener has to dismiss it.
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.text)).setText(text);
        positive = findViewById(R.id.positive);
        positive.setText(buttonText);
    }

    public void setPositiveClicl(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }
}
