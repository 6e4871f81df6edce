/*
 * Writes each message to the Android log at error priority under one fixed tag.
 */
package tr.brirovex.unique_model.app.util;

import android.util.Log;

public class Logger {

    public static void L(String text)
    {
        Log.e("UNIQUE MODELS", text);
    }
}
