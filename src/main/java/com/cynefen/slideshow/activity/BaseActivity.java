/*
 * Shows and hides one reusable full-screen busy spinner for any activity that extends this class.
 * showProgressDialog builds the dialog lazily and swaps in a custom layout, and
 * dismissProgressDialog hides it but keeps the instance for the next call.
 */
package com.cynefen.slideshow.activity;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.qualano.videoeffect.magicfx.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first show and reused afterwards; null until then.
     */
    private Dialog mProgressDialog;

    public void showProgressDialog() {
        // Hides a dialog that is already showing, so a second call restarts it instead of stacking
        // another one.
        dismissProgressDialog();

        if (mProgressDialog == null) {
            mProgressDialog = new AlertDialog.Builder(this)
                    .create();
        }
        // The window is set up only after show(), and setContentView then replaces the builder's
        // default layout, so the custom view is inflated again on every call.
        mProgressDialog.show();
        Window window = mProgressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            View custom = View.inflate(this, R.layout.bm_progress_custom, null);
            window.setContentView(custom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ((TextView) custom.findViewById(pub.devrel.easypermissions.R.id.message)).setText(R.string.dlg_processing);
            // The cast only works if the layout gives spinnerImageView an AnimationDrawable
            // background; any other drawable throws ClassCastException.
            AnimationDrawable spinner = (AnimationDrawable) ((ImageView) custom.findViewById(
                    R.id.spinnerImageView)).getBackground();
            spinner.start();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
