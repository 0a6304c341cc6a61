/*
 * Shows one shared `ProgressDialog`, held in a static field, at the bottom of the screen with the
 * `loading_progressbar2` layout as its content. `stopProgressDlg` dismisses it and clears the
 * field. `LoginDialog`'s callbacks call it whether or not a dialog was shown. `showProgressDlg`
 * overwrites the field without dismissing an earlier dialog, so each show should be paired with a
 * stop.
 */
package com.valradex.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valradex.R;

public class ProgressLoading {
    static ProgressDialog progressDlg;
    static TextView title;

    public static void showProgressDlg(String msg, Context context) {

        progressDlg = new ProgressDialog(context);
        // Touching outside the dialog does not close it, but the dialog stays cancelable by other
        // means, such as the back key.
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.getWindow().setGravity(Gravity.BOTTOM);
        progressDlg.show();
        if (msg != null)
            progressDlg.setMessage(msg);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(
                R.layout.loading_progressbar2, null);
        // Set after `show()`, so this layout replaces the dialog's default content.
        progressDlg.setContentView(dialogView);
    }

    /**
     * Safe to call when nothing is showing, because the field is null-checked. Setting it to null
     * makes a second call a no-op.
     */
    public static void stopProgressDlg() {
        if (null != progressDlg) {
            progressDlg.dismiss();
            progressDlg = null;
        }
    }
}
