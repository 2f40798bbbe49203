/*
 * Lists songs in a RecyclerView, showing in each row a download control when the song's file is
 * absent from the app folder on external storage and a use control when it is present; both
 * controls forward to listeners the caller sets. AudioPlayAndUse opens a dialog that plays a given
 * file in a VideoView with a play/pause button, a seek bar and time labels, and hands its path
 * back to the host activity as a result when the user confirms. The dialog's views, the play state
 * and the seek position are adapter fields, so they always refer to the dialog opened last. A
 * Handler task refreshes the labels and seek bar every 100 ms until a seek bar touch or the
 * dialog's dismissal removes it, and the adapter itself is the seek bar's listener.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.SongData;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class OnlineSongListAdapter extends RecyclerView.Adapter<OnlineSongListAdapter.ViewHolder> implements SeekBar.OnSeekBarChangeListener {
    public static final String DOWNLOAD_URL = "http://songs.example/audio/image/";
    Button btn_cancel;
    Button btn_use;
    TextView currentDuration;
    private File file;
    OnItemClickListener onItemClickListener;
    OnUseClickListener onUseClickListener;
    ImageView playPause;
    public SeekBar progressBar;
    /**
     * Playback position in ms, saved on pause or dismissal and reset to 0 on completion; resuming
     * seeks here unless a seek bar drag left a pending target in time.
     */
    int stopPosition;
    TextView text;
    TextView totalDuration;
    VideoView videoView;
    public AlertDialog alert_Detail = null;

    public Handler mHandler = new Handler();
    /**
     * Re-posts itself every 100 ms, so once started it runs until removeCallbacks; it reads the
     * dialog's views, so AudioPlayAndUse must have set them first.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long duration = OnlineSongListAdapter.this.videoView.getDuration();
            long currentDuration = OnlineSongListAdapter.this.videoView.getCurrentPosition();
            OnlineSongListAdapter.this.totalDuration.setText("" + OnlineSongListAdapter.this.milliSecondsToTimer(duration));
            OnlineSongListAdapter.this.currentDuration.setText("" + OnlineSongListAdapter.this.milliSecondsToTimer(currentDuration));
            OnlineSongListAdapter.this.progressBar.setProgress(OnlineSongListAdapter.this.getProgressPercentage(currentDuration, duration));
            OnlineSongListAdapter.this.mHandler.postDelayed(this, 100);
        }
    };

    /**
     * True while playing; time holds the ms target of the last drag, and time_set marks that the
     * drag ended while paused so the next play seeks there.
     */
    boolean play_state = true;
    int time = 0;
    boolean time_set = false;

    private ArrayList<SongData> listdata;
    public FragmentActivity fragmentActivity;



    public interface OnItemClickListener {
        void onItemCLickListener(String fileName);
    }

    public interface OnUseClickListener {
        void onUseCLickListener(String path);
    }

    /**
     * Both values are truncated to whole seconds before dividing: 65,400 of 200,000 ms gives
     * 65/200*100 = 32.5, returned as 32. With a total under one second the divisor is zero, which
     * gives 0 from NaN or Integer.MAX_VALUE from infinity.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        return Double.valueOf(((double) ((int) (currentDuration / 1000))) / ((double) ((int) (totalDuration / 1000))) * 100.0d).intValue();
    }

    /**
     * Stops the periodic refresh so it does not move the thumb while the user drags it.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
    }

    public OnlineSongListAdapter(ArrayList<SongData> listdata, FragmentActivity fragmentActivity) {
        this.listdata = listdata;
        this.fragmentActivity = fragmentActivity;
    }
    /**
     * Each call starts its own self-repeating chain, so the task is removed first wherever this is
     * called again, as in onStopTrackingTouch.
     */
    public void updateProgressBar() {
        this.mHandler.postDelayed(this.mUpdateTimeTask, 100);
    }

    /**
     * Minutes are not zero-padded: 3,725,000 ms splits into 1 h, 2 min, 5 s and gives "1:2:05",
     * while 65,000 ms gives "1:05".
     */
    public String milliSecondsToTimer(long millis) {
        int hours = (int) (millis / 3600000);
        int minutes = (int) ((millis % 3600000) / 60000);
        int seconds = (int) (((millis % 3600000) % 60000) / 1000);
        String hoursPart = "";
        String secondsText;
        if (hours > 0) {
            hoursPart = hours + ":";
        }
        if (seconds < 10) {
            secondsText = "0" + seconds;
        } else {
            secondsText = seconds + "";
        }
        return hoursPart + minutes + ":" + secondsText;
    }

    /**
     * Converts the thumb back to ms and seeks; when paused, time_set keeps the target so the play
     * button resumes from it instead of stopPosition.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);

        this.time = progressToTimer(seekBar.getProgress(), this.videoView.getDuration());
        this.time_set = !this.play_state;
        this.videoView.seekTo(this.time);
        updateProgressBar();
    }

    /**
     * Inverse of getProgressPercentage at whole-second resolution: progress 32 of 200,000 ms gives
     * 0.32*200 = 64, returned as 64,000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return ((int) (((double) progress) / 100.0d * ((double) (totalDuration / 1000)))) * 1000;
    }

    /**
     * The thumb position is read only when the touch ends, so intermediate changes need no
     * handling.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @NonNull
    @Override
    public OnlineSongListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_song, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineSongListAdapter.ViewHolder holder, final int position) {
        final SongData myListData = listdata.get(position);
        holder.SongName.setText(listdata.get(position).getsData_filepath());


        // The stored file path is appended to the app folder, so it must be a name relative to
        // that folder; the lookup also creates the folder when missing.
        String folderPath =getExternalDirectoryPath();
        String fileName=myListData.getsData_filepath();
        file=new File(folderPath+fileName);

        // A missing file shows only the download control and a present one only the use control;
        // both branches set both views because rows are recycled.
        if(!file.exists()) {
            holder.down_img.setVisibility(View.VISIBLE);
            holder.mUseText.setVisibility(View.GONE);
        }else {
            if (myListData.getsData_filepath().equals(listdata.get(position).getsData_filepath())) {
                holder.down_img.setVisibility(View.GONE);
                holder.mUseText.setVisibility(View.VISIBLE);
            }
        }

        holder.down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("tty--", "position--" + myListData.getsData_filepath());
                // Clicks do nothing until setOnItemClickListener is called; the listener gets the
                // stored name, not a full path.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemCLickListener(myListData.getsData_filepath());
                }


            }
        });
        holder.mUseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("te--","position--"+position);
                // The path is rebuilt at click time instead of read from the file field, which
                // holds whichever row was bound last.
                String folderPath =getExternalDirectoryPath();
                String fileName=myListData.getsData_filepath();
                File    songFile=new File(folderPath+fileName);
                if (onUseClickListener != null) {
                    Log.i("te--","position--"+position);
                    onUseClickListener.onUseCLickListener(songFile.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Unlike milliSecondsToTimer it pads minutes and returns "00:00" for zero, negative or
     * day-long durations: 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05".
     */
    public static String getDuration(long duration) {
        if (duration <= 0 || duration >= DateUtils.DAY_IN_MILLIS)
            return "00:00";
        long dur = duration / 1000;
        int seconds = (int) (dur % 60);
        int minutes = (int) ((dur / 60) % 60);
        int hours = (int) (dur / 3600);
        // Uses the device's default locale, so the digits follow that locale.
        Formatter f = new Formatter(new StringBuilder(), Locale.getDefault());

        if (hours > 0) {
            return f.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return f.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * Builds and shows the player dialog for one file and starts playback at once; each call
     * replaces the shared view and state fields.
     */
    public void AudioPlayAndUse(final File vFilePath){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(fragmentActivity);

        LayoutInflater vInflater = (LayoutInflater) fragmentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vDialogLayout = vInflater.inflate(
                R.layout.my_music_player, null);
        videoView = vDialogLayout.findViewById(R.id.VideoView);  // initialize the VideoView
        text = vDialogLayout.findViewById(R.id.video_title);
        btn_cancel = vDialogLayout.findViewById(R.id.buttonCancel);
        btn_use = vDialogLayout.findViewById(R.id.buttonSave);
        currentDuration = vDialogLayout.findViewById(R.id.player_overlay_time);
        totalDuration = vDialogLayout.findViewById(R.id.player_overlay_length);
        progressBar = vDialogLayout.findViewById(R.id.player_overlay_seekbar);
        progressBar.setOnSeekBarChangeListener(this);

        videoView.setVideoPath(vFilePath.getAbsolutePath());// set the path of the video
        text.setText(vFilePath.getName());
        playPause = vDialogLayout.findViewById(R.id.play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing saves the position; resuming seeks to a pending drag target if set,
                // otherwise to the saved position, or restarts from 0 when that position is at or
                // past the end.
                if (play_state) {
                    play_state = false;
                    playPause.setImageResource(R.drawable.play_but1);
                    stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
                    videoView.pause();
                } else {
                    play_state = true;
                    playPause.setImageResource(R.drawable.pause_but1);
                    if (stopPosition < videoView.getDuration()) {

                        if (time_set) {
                            videoView.seekTo(time);
                            time_set = false;
                        } else {
                            videoView.seekTo(stopPosition);
                        }
                        videoView.start();
                    } else {
                        videoView.seekTo(0);
                        videoView.start();
                    }
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal runs the dismiss listener, which stops the refresh and pauses
                // playback.
                alert_Detail.dismiss();
            }
        });
        btn_use.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // The dialog is dismissed before the activity finishes, which runs the dismiss
                // listener and pauses playback. The caller receives result code RESULT_SONG with
                // the absolute path in the "STRING_PATH_SONG" extra.
                alert_Detail.dismiss();
                Log.d("jjjjj===>","111=online=Path==="+vFilePath.getAbsolutePath());
                // The host reads the path from the "STRING_PATH_SONG" extra after checking for
                // RESULT_SONG.
                Intent intent = new Intent();
                intent.putExtra("STRING_PATH_SONG", vFilePath.getAbsolutePath());
                fragmentActivity.setResult(AddMusicActivity.RESULT_SONG, intent);
                fragmentActivity.finish();
                fragmentActivity.overridePendingTransition(R.anim.slide_lr_away, R.anim.alpha_animation_exit);

            }
        });

        // A MediaController is attached but hidden, so only the dialog's own controls are visible.
        MediaController mc = new MediaController(fragmentActivity);
        videoView.setMediaController(mc);
        mc.setVisibility(View.INVISIBLE);
        videoView.requestFocus();

        // After completion the button shows play and stopPosition is 0, so the next press plays
        // from the start.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPause.setImageResource(R.drawable.play_but1);
                stopPosition = 0; //stopPosition is an int
                play_state = false;
            }
        });
        // Resets the state for each new dialog so that a pause or pending seek from an earlier one
        // does not carry over.
        play_state = true;
        time_set = false;
        videoView.start();
        // The refresh starts before the dialog is shown, so the labels fill in immediately.
        updateProgressBar();

        alertDialogBuilder.setView(vDialogLayout);
        alertDialogBuilder.setCancelable(true);
        alert_Detail = alertDialogBuilder.create();
        // Runs on every dismissal, whether by cancel, use, back or an outside touch, since the
        // dialog is cancelable; it stops the refresh and pauses at the current position.
        alert_Detail.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                play_state = false;
                playPause.setImageResource(R.drawable.play_but1);
                stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
                videoView.seekTo(stopPosition);
                videoView.pause();
            }
        });

        alert_Detail.show();

    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Holds one row's views: the use control, the download icon, the name label and the root
     * layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mUseText;
        ImageView down_img;
        TextView SongName;
        RelativeLayout mainlayout_online_song;
        public ViewHolder(View itemView) {
            super(itemView);

            this.mUseText = itemView.findViewById(R.id.use_image);
            this.down_img = itemView.findViewById(R.id.item_download);
            this.SongName = itemView.findViewById(R.id.audio_name_online_song);
            this.mainlayout_online_song = itemView.findViewById(R.id.mainlayout_online_song);
        }

    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the MagicVideoPlus folder on primary external storage with a trailing separator;
     * mkdir creates only that last level when it is missing.
     */
    public static String getExternalDirectoryPath() {
        String APP_ROOT = Environment.getExternalStorageDirectory().toString() + File.separator + "MagicVideoPlus";
        File file = new File(APP_ROOT);
        if (!file.exists())
            file.mkdir();
        APP_ROOT = file.getAbsolutePath() + File.separator;
        return APP_ROOT;
    }

    /**
     * Holds a single listener, so each call replaces the previous one.
     */
    public void setOnUseClickListener(OnUseClickListener onUseClickListener) {
        this.onUseClickListener = onUseClickListener;
    }
}
