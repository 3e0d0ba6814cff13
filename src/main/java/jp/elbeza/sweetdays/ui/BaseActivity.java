/*
 * Keeps one lazily created, non-cancelable progress dialog per activity that subclasses can show
 * with a message and hide.
 */
package jp.elbeza.sweetdays.ui;

import android.app.ProgressDialog;

import jp.elbeza.sweetdays.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseActivity extends Cocos2dxActivity {
    private ProgressDialog progressDialog;

    /**
     * Show progress dialog with message
     */
    public void showProgressDialog(String message) {
        // Null or empty falls back to the loading_message resource.
        if(message == null || message.isEmpty()) {
            message = getString(R.string.loading_message);
        }
        // Built once and reused; later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Hide progress dialog
     */
    public void hideProgressDialog() {
        // Does nothing if never created or already hidden.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
