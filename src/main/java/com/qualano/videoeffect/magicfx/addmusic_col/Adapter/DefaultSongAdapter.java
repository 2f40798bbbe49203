/*
 * Lists default songs in a RecyclerView and lets the user preview one in a player dialog. Each row
 * shows a title and a formatted duration, and its "use" view passes the song's title and path to a
 * registered listener. AudioPlayAndUse builds the dialog around a VideoView, with the adapter
 * itself as the seek bar listener and a Handler runnable that re-posts itself to drive the time
 * labels. The player fields are shared by the dialog's buttons, the completion and dismiss
 * listeners and the ticker, so AudioPlayAndUse must run before any of them fire.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.DefaultSongFragment;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The SeekBar listener methods serve only the dialog's seek bar, which AudioPlayAndUse registers;
 * the list rows never use them.
 */
public class DefaultSongAdapter extends RecyclerView.Adapter<DefaultSongAdapter.ViewHolder> implements SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the most recently built dialog; the cancel and use buttons dismiss whatever this field
     * points to when they are clicked.
     */
    public AlertDialog alert_Detail = null;
    public ArrayList<Model_Audio_Video> default_song_list;
    public DefaultSongFragment defaultSongFragment;
    public Handler mHandler = new Handler();
    public SeekBar progressBar;
    Button btn_cancel;
    Button btn_use;
    TextView currentDuration;
    OnItemClickListener onItemClickListener;
    ImageView playPause;
    /**
     * Playback position in milliseconds used to resume: set on pause, seek-bar release and
     * dismiss, and reset to 0 on completion.
     */
    int stopPosition;
    TextView text;
    TextView totalDuration;
    VideoView videoView;
    // Refreshes the player's time labels and seek bar every 100 ms
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            DefaultSongAdapter.this.totalDuration.setText(milliSecondsToTimer(totalDuration));
            DefaultSongAdapter.this.currentDuration.setText(milliSecondsToTimer(currentDuration));
            progressBar.setProgress(getProgressPercentage(currentDuration, totalDuration));
            mHandler.postDelayed(this, 100L);
        }
    };
    /**
     * True while the dialog's button shows the pause icon, that is, while playback is meant to be
     * running.
     */
    boolean play_state = true;
    int time = 0;
    boolean time_set = false;

    public DefaultSongAdapter(DefaultSongFragment defaultSongFragment, ArrayList<Model_Audio_Video> songList) {
        this.defaultSongFragment = defaultSongFragment;
        this.default_song_list = songList;
    }

    /**
     * Both values are cut to whole seconds before dividing, e.g. 45,900 ms of 180,500 ms gives 45
     * / 180 = 25.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        double currentSeconds = (double) ((int) (currentDuration / 1000));
        double totalSeconds = (double) ((int) (totalDuration / 1000));
        return Double.valueOf((currentSeconds / totalSeconds) * 100.0d).intValue();
    }

    /**
     * Only the first tick is scheduled here; the runnable re-posts itself, so the loop runs until
     * removeCallbacks is called.
     */
    public void updateProgressBar() {
        this.mHandler.postDelayed(this.mUpdateTimeTask, 100);
    }

    /**
     * Hours appear only when non-zero, minutes are unpadded and seconds are padded to two digits,
     * e.g. 3,725,000 ms gives 1 h, 2 min, 5 s, so "1:2:05", and 65,000 ms gives "1:05".
     */
    public String milliSecondsToTimer(long millis) {
        String hoursPart;
        String secondsPrefix = "";
        int hours = (int) (millis / 3600000L);
        int minutes = (int) ((millis % 3600000L) / 60000L);
        int seconds = (int) (((millis % 3600000L) % 60000L) / 1000L);
        if (hours > 0) {
            hoursPart = hours + ":";
        } else {
            // secondsPrefix is still "" here, so an empty hours part is produced before the prefix
            // may become "0".
            hoursPart = secondsPrefix;
        }
        if (seconds < 10) {
            secondsPrefix = "0";
        }
        return hoursPart + minutes + ":" + secondsPrefix + seconds;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticker while the thumb is dragged so periodic updates do not pull it back.
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
        // Saving the seek target in stopPosition lets a later resume from the play button continue
        // from the dragged point.
        this.stopPosition = progressToTimer(seekBar.getProgress(), this.videoView.getDuration());
        this.videoView.seekTo(this.stopPosition);
        updateProgressBar();
    }

    /**
     * The duration and the result are both truncated to whole seconds, e.g. progress 25 of 180,500
     * ms gives 180 s, then 45 s, then 45,000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        double totalSeconds = (double) (totalDuration / 1000);
        return (int) ((progress / 100.0d) * totalSeconds) * 1000;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_default_song, viewGroup, false));
    }

    public void onBindViewHolder( ViewHolder holder, int position) {
        holder.audio_fName.setText(this.default_song_list.get(position).getStr_title());
        // set_duration holds milliseconds as text; a non-numeric value makes parseLong throw
        // NumberFormatException.
        holder.audio_fDuration.setText(getDuration(Long.parseLong(this.default_song_list.get(position).getSet_duration())));
        // The song is read from the list at click time using the bound position; nothing happens
        // when no listener is set.
        holder.use_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Model_Audio_Video audio_video = default_song_list.get(position);
                Log.i("rr--", "str_path--" + audio_video.str_path);
                Log.i("rr--", "getStr_path-1-" + audio_video.getStr_title());
                Log.i("rr--", "getStr_path-1-" + audio_video.getStr_path());
                Log.i("rr--", "getStr_path-1-" + audio_video.getStr_path());
                if (onItemClickListener != null) {
                    onItemClickListener.onItemCLickListener(audio_video.getStr_title(), audio_video.getStr_path());

                }
            }
        });

    }

    /**
     * View fields are reassigned on every call, so the ticker and seek handlers always act on the
     * newest dialog; playback and the ticker start before the dialog is shown.
     */
    public void AudioPlayAndUse(final Model_Audio_Video song) {
        Log.i("rr--", "getStr_path()--22-" + song.getStr_path());
        AlertDialog.Builder builder = new AlertDialog.Builder(this.defaultSongFragment.getActivity());
        View dialogView = ((LayoutInflater) this.defaultSongFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_music_player, null);
        this.videoView = dialogView.findViewById(R.id.VideoView);
        this.text = dialogView.findViewById(R.id.video_title);
        this.btn_cancel = dialogView.findViewById(R.id.buttonCancel);
        this.btn_use = dialogView.findViewById(R.id.buttonSave);
        this.currentDuration = dialogView.findViewById(R.id.player_overlay_time);
        this.totalDuration = dialogView.findViewById(R.id.player_overlay_length);
        this.progressBar = dialogView.findViewById(R.id.player_overlay_seekbar);
        this.progressBar.setOnSeekBarChangeListener(this);
        this.videoView.setVideoURI(Uri.parse(song.getStr_path()));
        this.text.setText(song.getStr_title());
        this.playPause = dialogView.findViewById(R.id.play_pause);
        this.playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing records the current position first, so the resume branch below can seek
                // back to it.
                if (play_state) {
                    play_state = false;
                    playPause.setImageResource(R.drawable.play_but1);
                    stopPosition = videoView.getCurrentPosition();
                    videoView.pause();
                    return;
                }
                play_state = true;
                playPause.setImageResource(R.drawable.pause_but1);
                // Resume seeks to the stored position when it lies before the end; a position at
                // or past the duration restarts from 0 instead.
                if (DefaultSongAdapter.this.stopPosition < videoView.getDuration()) {
                    // When time_set is true, time overrides stopPosition for this single resume
                    // and the flag is then cleared.
                    if (time_set) {
                        DefaultSongAdapter.this.videoView.seekTo(time);
                        time_set = false;
                    } else {
                        DefaultSongAdapter.this.videoView.seekTo(stopPosition);
                    }
                    DefaultSongAdapter.this.videoView.start();
                    return;
                }
                DefaultSongAdapter.this.videoView.seekTo(0);
                videoView.start();
            }
        });
        this.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_Detail.dismiss();
            }
        });
        this.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_Detail.dismiss();
            }
        });
        // Dismissing first triggers the dismiss listener, which pauses playback and stops the
        // ticker, before the host activity finishes.
        this.btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                DefaultSongAdapter.this.alert_Detail.dismiss();
                Log.i("yyy--", "path--" + song.getStr_path());
                Intent intent = new Intent();
                // The caller reads the chosen path under "STRING_PATH_SONG" with result code
                // RESULT_SONG.
                intent.putExtra("STRING_PATH_SONG", song.getStr_path());
                DefaultSongAdapter.this.defaultSongFragment.getActivity().setResult(AddMusicActivity.RESULT_SONG, intent);
                DefaultSongAdapter.this.defaultSongFragment.getActivity().finish();
                DefaultSongAdapter.this.defaultSongFragment.getActivity().overridePendingTransition(R.anim.slide_lr_away, R.anim.alpha_animation_exit);
            }
        });
        // The MediaController is attached but hidden; the dialog's own button and seek bar control
        // playback.
        MediaController mediaController = new MediaController(this.defaultSongFragment.getActivity());
        this.videoView.setMediaController(mediaController);
        mediaController.setVisibility(View.INVISIBLE);
        this.videoView.requestFocus();
        // On completion the icon and play_state switch to paused and stopPosition returns to 0, so
        // the next press restarts from the beginning; the ticker keeps running.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playPause.setImageResource(R.drawable.play_but1);
                stopPosition = 0;
                play_state = false;
            }
        });
        // Set to true to match the pause icon while autoplay begins.
        this.play_state = true;
        this.videoView.start();
        updateProgressBar();
        builder.setView(dialogView);
        builder.setCancelable(true);
        this.alert_Detail = builder.create();
        // Runs for cancel, use, back and outside taps alike, pausing at the current position and
        // removing the ticker so it no longer updates views.
        this.alert_Detail.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                play_state = false;
                DefaultSongAdapter.this.playPause.setImageResource(R.drawable.play_but1);
                stopPosition = DefaultSongAdapter.this.videoView.getCurrentPosition();
                DefaultSongAdapter.this.videoView.seekTo(DefaultSongAdapter.this.stopPosition);
                DefaultSongAdapter.this.videoView.pause();
                DefaultSongAdapter.this.mHandler.removeCallbacks(DefaultSongAdapter.this.mUpdateTimeTask);
            }
        });
        this.alert_Detail.show();
    }

    /**
     * Values of 0 or less, or of a full day or more, show "00:00"; otherwise e.g. 3,725,000 ms
     * gives "1:02:05" and 65,000 ms gives "01:05", with digits in the default locale.
     */
    public static String getDuration(long millis) {
        if (millis <= 0 || millis >= 86400000) {
            return "00:00";
        }
        int seconds = (int) (millis / 1000 % 60);
        int minutes = (int) ((millis / 1000 / 60) % 60);
        int hours = (int) (((millis / 1000) / 60) / 60);
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public int getItemCount() {
        return this.default_song_list.size();
    }

    /**
     * Changes are applied only when the drag ends, in onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not affect
     * the adapter, then rebinds every row.
     */
    public void setFilter(List<Model_Audio_Video> list) {
        this.default_song_list = new ArrayList<>();
        this.default_song_list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up a row's views once, when the row layout is inflated.
     */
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

    public interface OnItemClickListener {
        /**
         * Receives the chosen song's title and path from a row's use view.
         */
        void onItemCLickListener(String title, String path);
    }

    /**
     * Replaces any earlier listener; passing null turns off row clicks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
