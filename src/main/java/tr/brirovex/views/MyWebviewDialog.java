/*
 * A full-screen dialog with no title bar whose WebView loads the given URL with JavaScript on,
 * plus an image that closes it; the caller shows it.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tr.brirovex.unique_model.R;

/**
 * A full-screen page for a link, with a close button.
 */
public class MyWebviewDialog extends Dialog {

    public MyWebviewDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.a_my_webview_dialog);
        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to a browser app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
