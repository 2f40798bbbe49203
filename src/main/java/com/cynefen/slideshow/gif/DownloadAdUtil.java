/*
 * Shows a non-cancelable download dialog whose bar follows the caller's real progress until it
 * reaches trueDownloadScale, after which a timer advances it one point every 20 ms on its own
 * until it passes 100, then shows the done icon and "Downloaded" and reports completion through
 * OnCompleteListener. The cancel button dismisses the dialog and reports cancel, flagging
 * isCanceled only if the bar had not yet reached its maximum. showDialog is needed before each
 * download, since it clears the canceled flag, stops any running timer and zeroes the bar.
 */
package com.cynefen.slideshow.gif;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualano.videoeffect.magicfx.R;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadAdUtil {
    /**
     * Created with the constructing thread's Looper, so the object must be built on a looper
     * thread, normally the UI thread; timer ticks post their view updates through it back to that
     * thread.
     */
    Handler handler = new Handler();

    public AlertDialog dialog;

    boolean isCancelVisible = false;

    public boolean isCanceled = false;

    private View view;

    public ProgressBar pb_download;

    private Context mContext;

    public TextView tv_progress;

    private Button fl_cancle;

    public TextView loadDownText;

    public ImageView download_down_icon;
    private boolean isHasAD = false;
    /**
     * Non-null from the first time the simulated progress starts until showDialog cancels it;
     * while set, further setProgress calls above the threshold do not start a second timer, even
     * after the timer has stopped itself.
     */
    private Timer progressTimer;
    // Progress at which the simulated progress animation takes over
    public static int trueDownloadScale = 30;

    public DownloadAdUtil(Context context) {
        this.mContext = context;
        createDialog();
    }



    public OnCompleteListener listener;

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        view = View.inflate(mContext, R.layout.layout_dialog_download_with_ad, null);
        pb_download = view.findViewById(R.id.pb_download_res);
        tv_progress = view.findViewById(R.id.tv_progress);
        fl_cancle = view.findViewById(R.id.bt_cancel);
        fl_cancle.setVisibility(View.VISIBLE);
        loadDownText = view.findViewById(R.id.text_hint);
        download_down_icon = view.findViewById(R.id.download_down_icon);
        fl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press after the bar is full leaves isCanceled false, so the listener gets
                // cancel(false) for a finished download.
                if (pb_download != null && pb_download.getProgress() < pb_download.getMax()) {
                    isCanceled = true;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.cancel(isCanceled);
                }
            }
        });
        dialog = builder.create();
    }

    /**
     * 隐藏dialog
     */
    public void reset() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (download_down_icon != null) {
            download_down_icon.setVisibility(View.GONE);
        }
        if (tv_progress != null) {
            tv_progress.setVisibility(View.VISIBLE);
        }
        resetProgress();

    }

    public void showDialog() {
        isCanceled = false;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // dispose nulls the dialog, so it is rebuilt here, reinflating the layout and rebinding
        // every view field.
        if (dialog == null) {
            createDialog();
        }
        reset();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loadDownText.setText("Downloading");
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(view);
    }

    private void showProgress(final boolean finalIsHasAD) {
        if (progressTimer != null) {
            return;
        }
        final Timer timer = new Timer();
        progressTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 停止
                if (isCanceled) {
                    timer.cancel();
                    return;
                }

                // Reads the bar's current value on each tick, so real setProgress calls that move
                // the bar ahead also move the simulation ahead; starting from 30 it takes about 71
                // ticks, roughly 1.4 s, before a read of 100 gives 101 and ends the run.
                int progress = pb_download.getProgress() + 1;
                if (progress > 100 || progress <= 0) {
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (download_down_icon != null) {
                                download_down_icon.setVisibility(View.VISIBLE);
                            }
                            if (tv_progress != null) {
                                tv_progress.setVisibility(View.GONE);
                            }
                            loadDownText.setText("Downloaded");
                            // Checked again on the handler thread because a cancel press may land
                            // between the timer's last tick and this posted step.
                            if (listener != null && !isCanceled) {
                                listener.complete(finalIsHasAD);
                            }
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pb_download.setProgress(progress);
                        tv_progress.setText(progress + "%");
                    }
                });
            }


        }, 20, 20);
    }

    private void resetProgress() {
        if (pb_download != null)
            pb_download.setProgress(0);
        if (tv_progress != null)
            tv_progress.setText("0%");
    }

    public void setProgress(int progress) {
        if (!isCanceled) {
            if (pb_download != null) {
                pb_download.setProgress(progress);
                tv_progress.setText(progress + "%");
            }

            // With trueDownloadScale 30, setProgress(10) and setProgress(25) only update the bar,
            // while setProgress(30) hands over to the timer; later calls still set the bar and
            // call showProgress, which then returns at once.
            if (progress >= trueDownloadScale) {
                showProgress(isHasAD);
            }

        }
    }

    /**
     * After dispose, isShowing reports false and showDialog builds a fresh dialog.
     */
    public void dispose() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setmCancleVisible(int show) {
        isCancelVisible = true;
        fl_cancle.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        if (dialog == null)
            return false;
        return dialog.isShowing();
    }

    public int getProgress() {
        if (pb_download != null) {
            return pb_download.getProgress();
        } else {
            return 0;
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public boolean isDowloading() {
        // True only once the bar has reached 100, that is after the download or its simulation has
        // filled it.
        return pb_download != null && pb_download.getProgress() >= 100;
    }

    public interface OnCompleteListener {
        void complete(boolean hasAD);

        void cancel(boolean b);
    }
}
