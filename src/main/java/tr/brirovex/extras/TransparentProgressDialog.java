/*
 * Shows a modal dialog made from the a_loading layout with one message line; a single flag decides
 * whether the back key and a touch outside the window can close it.
 */
package tr.brirovex.extras;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import tr.brirovex.unique_model.R;

public class TransparentProgressDialog extends Dialog {

    TextView tv;

    public TransparentProgressDialog(Context context, String message, boolean  cancel_flag) {
        super(context, R.style.TransparentProgressDialog);

        setContentView(R.layout.a_loading);
        tv = findViewById(R.id.tv_message);
        tv.setText(message);
        // The same flag drives both settings, so false keeps the dialog up until dismiss() is
        // called.
        setCancelable(cancel_flag);
        setCanceledOnTouchOutside(cancel_flag);
    }

    @Override
    public void show() {
        super.show();
    }
}
