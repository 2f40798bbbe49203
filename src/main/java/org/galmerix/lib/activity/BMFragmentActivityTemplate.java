/*
 * Gives activities one lazily built, non-cancelable "processing" dialog, shown by
 * showProcessDialog and hidden by dismissProcessDialog. The dialog is built once and reused, so
 * its look is fixed at first show.
 */
package org.galmerix.lib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qualano.videoeffect.magicfx.R;

/**
 * A FragmentActivity with one "processing" dialog: type 0 is the system progress dialog, type 1
 * the spinner layout bm_progress_custom.
 */
public class BMFragmentActivityTemplate extends FragmentActivity {

	/**
	 * Read when the dialog is first built and again at each show.
	 */
	private int processDialogType = 0;
	/**
	 * Built at the first show and reused afterwards.
	 */
	private Dialog processDialog;

	public void setProcessDialogType(int type) {
		this.processDialogType = type;
	}

	public void showProcessDialog() {
		if (processDialog == null) {
			if (processDialogType == 1) {
				processDialog = new Dialog(this, R.style.BMProcessDialog);
				View custom = View.inflate(this, R.layout.bm_progress_custom, null);
				((TextView) custom.findViewById(R.id.message)).setText(R.string.dlg_processing);
				processDialog.setContentView(custom);
			} else {
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.dlg_processing));
				processDialog = dialog;
			}
			// Not cancelable, so only dismissProcessDialog hides it.
			processDialog.setCancelable(false);
		}
		// Calling it again while the dialog is showing does nothing.
		if (!processDialog.isShowing()) {
			processDialog.show();
			// The spinner animation is started each time the dialog is shown.
			if (processDialogType == 1) {
				((AnimationDrawable) ((ImageView) processDialog.findViewById(R.id.spinnerImageView)).getBackground())
						.start();
			}
		}
	}

	public void dismissProcessDialog() {
		// Safe to call before any show; the dialog is kept for reuse.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
}
