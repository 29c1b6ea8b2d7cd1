/*
 * Gives the update module the Context stored in GlobalVars.context, and shows long Toasts from any
 * thread.
 */
package cn.uc.gamesdk.update.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.uc.gamesdk.global.GlobalVars;

public class ContextHolder {

    public static Context getContext() {
        return GlobalVars.context;
    }

    /** Shows a Toast on the main thread, whichever thread calls. */
    public static void showMessage(final String text) {
        // Posting to a Handler on the main looper moves the Toast onto the UI thread even when a
        // worker thread calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
