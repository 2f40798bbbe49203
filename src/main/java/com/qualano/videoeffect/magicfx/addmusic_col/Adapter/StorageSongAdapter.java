/*
 * Lists audio files in a RecyclerView, each row showing a title and a formatted duration, and can
 * open a dialog that plays one file in a VideoView with its own play/pause button, seek bar and
 * time labels. The adapter is itself the seek bar listener, and one Handler task polls the player
 * every 100 ms to refresh the labels and the bar. The dialog widgets, play_state and stopPosition
 * are fields shared by all these listeners, so AudioPlayAndUse must run before the polling task or
 * seek callbacks touch them. The dialog's use button returns the chosen path to the calling
 * activity, while a row's use image hands the path to the registered OnItemClickListener.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.Model_Audio_Video;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.StorageSongFragment;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class StorageSongAdapter extends RecyclerView.Adapter<StorageSongAdapter.ViewHolder> implements SeekBar.OnSeekBarChangeListener {
    public AlertDialog alert_Detail = null;

    public StorageSongFragment storageSongFragment;
    public ArrayList<Model_Audio_Video> storage_song_list;
    Button btn_cancel;
    Button btn_use;
    TextView currentDuration;
    OnItemClickListener onItemClickListener;
    ImageView playPause;
    public SeekBar progressBar;

    int stopPosition;
    TextView text;
    TextView totalDuration;
    VideoView videoView;

    public Handler mHandler = new Handler();
    /**
     * Reschedules itself every 100 ms until it is removed from mHandler; it reads videoView and
     * the label fields, so it only works after AudioPlayAndUse has assigned them.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = StorageSongAdapter.this.videoView.getDuration();
            long currentDuration = StorageSongAdapter.this.videoView.getCurrentPosition();
            StorageSongAdapter.this.totalDuration.setText(StorageSongAdapter.this.milliSecondsToTimer(totalDuration));
            StorageSongAdapter.this.currentDuration.setText(StorageSongAdapter.this.milliSecondsToTimer(currentDuration));
            int progress = StorageSongAdapter.this.getProgressPercentage(currentDuration, totalDuration);
            StorageSongAdapter.this.progressBar.setProgress(progress);
            StorageSongAdapter.this.mHandler.postDelayed(this, 100);
        }
    };
    /**
     * True while playback is treated as running; the play/pause handler reads it to choose between
     * pausing and resuming.
     */
    boolean play_state = true;
    int time = 0;
    boolean time_set = false;

    /**
     * Both values are cut to whole seconds before dividing, e.g. 65,900 of 130,400 ms gives 65 /
     * 130 = 50. A total under one second divides by zero on doubles, which gives NaN (intValue 0)
     * or infinity (intValue Integer.MAX_VALUE).
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        double currentSeconds = (double) ((int) (currentDuration / 1000));
        double totalSeconds = (double) ((int) (totalDuration / 1000));
        double fraction = currentSeconds / totalSeconds;
        return Double.valueOf(fraction * 100).intValue();
    }

    /**
     * Each call queues another independent polling loop, so callers that restart it remove the
     * task first, as onStopTrackingTouch does.
     */
    public void updateProgressBar() {
        this.mHandler.postDelayed(this.mUpdateTimeTask, 100);
    }

    /**
     * Produces [h:]m:ss with minutes not zero-padded, e.g. 3,725,000 ms leaves 125,000 ms within
     * the hour, so 2 minutes and 5 seconds, giving "1:2:05".
     */
    public String milliSecondsToTimer(long millis) {
        long millisInHour = millis % 3600000;
        int hours = (int) (millis / 3600000);
        int minutes = (int) (millisInHour / 60000);
        int seconds = (int) ((millisInHour % 60000) / 1000);
        String hoursPart = hours > 0 ? hours + ":" : "";
        String secondsText;
        if (seconds < 10) {
            StringBuilder sb = new StringBuilder("0");
            sb.append(seconds);
            secondsText = sb.toString();
        } else {
            secondsText = String.valueOf(seconds);
        }
        StringBuilder timer = new StringBuilder(String.valueOf(hoursPart));
        timer.append(minutes);
        timer.append(":");
        timer.append(secondsText);
        return timer.toString();
    }

    /**
     * Stops polling during the drag so the task does not move the thumb away from the user's
     * finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        StorageSongAdapter.this.mHandler.removeCallbacks(StorageSongAdapter.this.mUpdateTimeTask);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        StorageSongAdapter.this.mHandler.removeCallbacks(StorageSongAdapter.this.mUpdateTimeTask);
        // Turns the thumb percentage back into milliseconds, seeks there and restarts polling; the
        // result is also kept as the resume position for the play/pause button.
        StorageSongAdapter.this.stopPosition = progressToTimer(seekBar.getProgress(), StorageSongAdapter.this.videoView.getDuration());
        StorageSongAdapter.this.videoView.seekTo(StorageSongAdapter.this.stopPosition);
        StorageSongAdapter.this.updateProgressBar();
    }

    /**
     * E.g. progress 50 with 130,400 ms gives 130 seconds, 0.5 × 130 = 65, so 65,000 ms; the result
     * is always a whole number of seconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // duration is truncated to whole seconds before scaling
        double totalSeconds = (double) (totalDuration / 1000);
        double fraction = progress / 100.0d;
        return ((int) (fraction * totalSeconds)) * 1000;
    }

    /**
     * Progress is applied only when the drag ends, in onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * The list is kept by reference, so changes to it show only after a notify call.
     */
    public StorageSongAdapter(StorageSongFragment storageSongFragment, ArrayList<Model_Audio_Video> arrayList) {
        this.storageSongFragment = storageSongFragment;
        this.storage_song_list = arrayList;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_default_song, viewGroup, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView audio_fDuration;
        TextView audio_fName;
        RelativeLayout rl_select;
        TextView use_image;

        public ViewHolder(View view) {
            super(view);
            this.rl_select = view.findViewById(R.id.mainlayout_default_song);
            this.audio_fName = view.findViewById(R.id.audio_name_default_song);
            this.audio_fDuration = view.findViewById(R.id.audio_duration_default_song);
            this.use_image = view.findViewById(R.id.use_image);
        }
    }

    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.audio_fName.setText(this.storage_song_list.get(position).getStr_title());
        // getSet_duration must hold a decimal millisecond count; any other text makes
        // Long.parseLong throw NumberFormatException while the row is bound.
        viewHolder.audio_fDuration.setText(getDuration(Long.parseLong(this.storage_song_list.get(position).getSet_duration())));
        viewHolder.use_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StorageSongAdapter.this.onItemClickListener != null) {
                    // Reports the path of the item at the position captured when this row was
                    // bound.
                    StorageSongAdapter.this.onItemClickListener.onItemCLickListener((StorageSongAdapter.this.storage_song_list.get(position).getStr_path()));
                }
            }
        });
    }

    /**
     * Builds the preview dialog for one song and reassigns every shared widget field, then starts
     * playback and polling before the dialog is shown.
     */
    public void AudioPlayAndUse(final Model_Audio_Video song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.storageSongFragment.getActivity());
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        View dialogView = ((LayoutInflater) this.storageSongFragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.my_music_player, null);
        this.videoView = dialogView.findViewById(R.id.VideoView);
        this.text = dialogView.findViewById(R.id.video_title);
        this.btn_cancel = dialogView.findViewById(R.id.buttonCancel);
        this.btn_use = dialogView.findViewById(R.id.buttonSave);
        this.currentDuration = dialogView.findViewById(R.id.player_overlay_time);
        this.totalDuration = dialogView.findViewById(R.id.player_overlay_length);
        this.progressBar = dialogView.findViewById(R.id.player_overlay_seekbar);
        // The adapter receives the seek events of this dialog's bar.
        this.progressBar.setOnSeekBarChangeListener(this);
        this.videoView.setVideoPath(song.getStr_path());
        this.text.setText(song.getStr_title());
        this.playPause = dialogView.findViewById(R.id.play_pause);
        this.playPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StorageSongAdapter.this.play_state) {
                    StorageSongAdapter.this.play_state = false;
                    StorageSongAdapter.this.playPause.setImageResource(R.drawable.play_but1);
                    StorageSongAdapter.this.stopPosition = StorageSongAdapter.this.videoView.getCurrentPosition();//remembers the paused playback position
                    StorageSongAdapter.this.videoView.pause();
                    return;
                }
                StorageSongAdapter.this.play_state = true;
                StorageSongAdapter.this.playPause.setImageResource(R.drawable.pause_but1);
                // A saved position before the end is resumed from (or time, when time_set is set);
                // otherwise playback restarts from 0.
                if (StorageSongAdapter.this.stopPosition < StorageSongAdapter.this.videoView.getDuration()) {
                    if (StorageSongAdapter.this.time_set) {
                        StorageSongAdapter.this.videoView.seekTo(StorageSongAdapter.this.time);
                        StorageSongAdapter.this.time_set = false;
                    } else {
                        StorageSongAdapter.this.videoView.seekTo(StorageSongAdapter.this.stopPosition);
                    }
                    StorageSongAdapter.this.videoView.start();
                    return;
                }
                StorageSongAdapter.this.videoView.seekTo(0);
                StorageSongAdapter.this.videoView.start();
            }
        });
        this.btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StorageSongAdapter.this.alert_Detail.dismiss();
            }
        });
        this.btn_use.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StorageSongAdapter.this.alert_Detail.dismiss();
                Log.d("jjjjj===>", "111=storage=Path===" + song.getStr_path());
                Log.i("rr--", "getStr_path()-33--" + song.getStr_path());
                Intent intent = new Intent();
                intent.putExtra("STRING_PATH_SONG", song.getStr_path());
                // The caller receives result code RESULT_SONG with the chosen path under
                // "STRING_PATH_SONG", and the activity then finishes.
                storageSongFragment.getActivity().setResult(AddMusicActivity.RESULT_SONG, intent);
                storageSongFragment.getActivity().finish();
                storageSongFragment.getActivity().overridePendingTransition(R.anim.slide_lr_away, R.anim.alpha_animation_exit);
            }
        });
        MediaController mediaController = new MediaController(this.storageSongFragment.getActivity());
        this.videoView.setMediaController(mediaController);
        // The controller is attached but kept invisible, so only the custom play/pause button and
        // seek bar are shown.
        mediaController.setVisibility(View.INVISIBLE);
        this.videoView.requestFocus();
        // Marking the state as paused with position 0 makes the next button press take the resume
        // branch and start again from the beginning.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                StorageSongAdapter.this.playPause.setImageResource(R.drawable.play_but1);
                StorageSongAdapter.this.stopPosition = 0;
                StorageSongAdapter.this.play_state = false;
            }
        });
        // Set to true because playback starts at once, so the first button press pauses.
        this.play_state = true;
        this.videoView.start();
        updateProgressBar();
        builder.setView(dialogView);
        builder.setCancelable(true);
        this.alert_Detail = builder.create();
        // Runs on every dismissal, including cancel, use and back press since the dialog is
        // cancelable: polling stops and playback pauses at its current position.
        this.alert_Detail.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                StorageSongAdapter.this.mHandler.removeCallbacks(StorageSongAdapter.this.mUpdateTimeTask);
                StorageSongAdapter.this.play_state = false;
                StorageSongAdapter.this.playPause.setImageResource(R.drawable.play_but1);
                StorageSongAdapter.this.stopPosition = StorageSongAdapter.this.videoView.getCurrentPosition();//remembers the paused playback position
                StorageSongAdapter.this.videoView.seekTo(StorageSongAdapter.this.stopPosition);
                StorageSongAdapter.this.videoView.pause();
            }
        });
        this.alert_Detail.show();
    }


    /**
     * Returns "00:00" for zero, negative, or 24 hours or more; otherwise zero-padded mm:ss, or
     * h:mm:ss when there are hours, e.g. 65,000 ms gives "01:05" and 3,725,000 ms gives "1:02:05".
     * Digits follow the default locale.
     */
    public static String getDuration(long millis) {
        if (millis <= 0 || millis >= 86400000) {
            return "00:00";
        }
        long totalSeconds = millis / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public int getItemCount() {
        return this.storage_song_list.size();
    }

    public interface OnItemClickListener {
        void onItemCLickListener(String vFilePath);
    }

    /**
     * Replaces the list with a new copy of the given items, so later changes to the caller's list
     * do not reach the adapter, then rebinds every row.
     */
    public void setFilter(List<Model_Audio_Video> list) {
        this.storage_song_list = new ArrayList<>();
        this.storage_song_list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds a single listener; a later call replaces it, and null makes the row's use image do
     * nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
