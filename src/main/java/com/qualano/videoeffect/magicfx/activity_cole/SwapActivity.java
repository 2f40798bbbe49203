package com.qualano.videoeffect.magicfx.activity_cole;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.ImageSelectedAdapterSwap;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Constants;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;
import com.qualano.videoeffect.magicfx.util_cdi.VideoEditorContext;
import com.qualano.videoeffect.magicfx.widget2_cod.DataConvertor;
import com.qualano.videoeffect.magicfx.widget2_cod.StickerOpBar3;
import com.qualano.videoeffect.magicfx.widget2_cod.opbar.VideoMainOpBar2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.activity.ShareActivity;
import org.cynefen.slideshow.activity.SysSlideShowConfig;
import org.cynefen.slideshow.sticker.VideoSticker;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.cynefen.slideshow.sticker.VideoStickerManager;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.galmerix.lib.video.service.BMVideoMediaItem;

/**
 * The editor, for photos and videos: the preview (VideoImageShowView), the strip of the picked
 * photos with remove, and the tool bar (VideoMainOpBar2) with its sub-bars.
 * <p>
 * Started with a Bundle holding one of:
 * <ul>
 * <li>{@link VideoEditorContext#IMAGE_DATA} ("image_data"): an ArrayList of BMImageMediaItem, the
 * picked photos (PickImageActivity);</li>
 * <li>{@link VideoEditorContext#VIDEO_IMAGE_DATA} ("video_and_image"): an ArrayList of
 * BMVideoMediaItem (videos, path in getData(); a cut set with setCutTimeMs is kept) and/or
 * BMImageMediaItem, in play order (the video selector, the camera capture).</li>
 * </ul>
 * A GIF handed on from the GIF library's home mode ("filePath", "fileType") is added as a sticker.
 */
public class SwapActivity extends AppCompatActivity implements ImageSelectedAdapterSwap.ImageClickListener {

    public VideoImageShowView videoView;
    public VideoMainOpBar2 mainOpBar;
    public FrameLayout fullTool;
    public ImageSelectedAdapterSwap selectedAdapter;
    public SrcInputOperator inputOperator;

    static final int REQUEST_MUSIC = 1;
    static final int REQUEST_GIF = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap);
        videoView = findViewById(R.id.video_view);
        mainOpBar = findViewById(R.id.main_op_bar);
        fullTool = findViewById(R.id.full_tool);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        List<InputRes> inputs = new ArrayList<>();
        ArrayList<BMImageMediaItem> images = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ArrayList<BMImageMediaItem> imageData = extras.getParcelableArrayList(VideoEditorContext.IMAGE_DATA);
            ArrayList<Parcelable> mixedData = extras.getParcelableArrayList(VideoEditorContext.VIDEO_IMAGE_DATA);
            if (imageData != null) {
                for (BMImageMediaItem item : imageData) {
                    inputs.add(photoInput(item));
                    images.add(item);
                }
            }
            if (mixedData != null) {
                for (Parcelable item : mixedData) {
                    if (item instanceof BMVideoMediaItem) {
                        InputRes res = videoInput((BMVideoMediaItem) item);
                        if (res != null) {
                            inputs.add(res);
                        }
                    } else if (item instanceof BMImageMediaItem) {
                        inputs.add(photoInput((BMImageMediaItem) item));
                        images.add((BMImageMediaItem) item);
                    }
                }
            }
        }
        if (inputs.isEmpty()) {
            finish();
            return;
        }
        inputOperator = new SrcInputOperator(inputs);

        // the strip lists the photos of a photo-only clip list
        RecyclerView strip = findViewById(R.id.selected_strip);
        selectedAdapter = new ImageSelectedAdapterSwap(this, this);
        selectedAdapter.setArr(images);
        strip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        strip.setAdapter(selectedAdapter);
        strip.setVisibility(images.size() == inputs.size() ? View.VISIBLE : View.GONE);

        videoView.setInputOperator(inputOperator);
        videoView.setStickerManager(VideoStickerManager.getInstance());
        int screenWidth = BMScreenInfoUtil.screenWidth(this);
        videoView.setContainerWidthAndHeight(screenWidth);
        if (inputs.size() == 1 && inputs.get(0).resType == 0) {
            videoView.setFitState(1);
        } else {
            videoView.setFitState(3, screenWidth, 1, 1);
        }

        mainOpBar.setVideoInfo(videoView);
        mainOpBar.setFullTool(fullTool);
        mainOpBar.setOnItemClickListener(new VideoMainOpBar2.OnItemClickListener() {
            @Override
            public void onItemCLickListener() {
                openMusic();
            }
        });
        mainOpBar.setAddClickListener(new StickerOpBar3.OnStickAddClickListener() {
            @Override
            public void onAddClick() {
                openStickerStore();
            }
        });
        videoView.playFromStart();
        if (extras != null && extras.getString("filePath") != null) {
            addGif(extras.getInt("fileType"), extras.getString("filePath"));
        }
    }

    /**
     * Opens the editor on one video, as the camera capture returns it.
     */
    public static void openVideo(Context context, Uri uri) {
        BMVideoMediaItem item = MediaUtil.toVideoMediaItem(context, MediaUtil.getMediaBeanByContentUri(context, uri));
        if (item == null) {
            return;
        }
        ArrayList<BMVideoMediaItem> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(context, SwapActivity.class);
        intent.putParcelableArrayListExtra(VideoEditorContext.VIDEO_IMAGE_DATA, items);
        context.startActivity(intent);
    }

    private static InputRes photoInput(BMImageMediaItem item) {
        InputRes res = new InputRes();
        res.resType = 1;
        if (item.getData() == null) {
            item.setData(item.getPath());
        }
        res.setMediaItem(item);
        res.filePath = item.getData();
        return res;
    }

    /**
     * A video clip from its file: size, turn and length from the file, its cut from the item.
     * Null without a path.
     */
    private static InputRes videoInput(BMVideoMediaItem item) {
        String path = item.getData();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputRes res = new InputRes();
        res.resType = 0;
        res.filePath = path;
        res.videoMediaItem = item;
        res.durationMs = item.getVideoDuration();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            res.videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            res.videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            res.videoRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (duration > 0) {
                res.durationMs = duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        res.cutStartTimeMs = item.isCut() ? item.getCutStartMs() : 0;
        res.cutEndTimeMs = item.isCut() ? item.getCutEndMs() : res.durationMs;
        res.userRotation = item.getUserRotation();
        res.mFitState = 1;
        res.isNeedBeSquare = false;
        return res;
    }

    private static int parse(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /**
     * A photo removed from the strip leaves the clip list; removing the last one closes the editor.
     */
    @Override
    public void onRemove(int position) {
        InputRes res = inputOperator.getItem(position);
        if (res == null) {
            return;
        }
        inputOperator.delete(res);
        videoView.runOperator();
        if (mainOpBar.previewView != null) {
            mainOpBar.previewView.beginPreView(DataConvertor.getInstance().convert(inputOperator), videoView.getTotalTimeMs());
        }
        if (inputOperator.getCount() == 0) {
            finish();
        }
    }

    /**
     * MUSIC of the tool bar: the song picked in AddMusicActivity becomes the clip's audio.
     */
    public void openMusic() {
        startActivityForResult(new Intent(this, AddMusicActivity.class), REQUEST_MUSIC);
    }

    /**
     * The sticker bar's go-store: the GIF picked in the GIF library becomes a sticker.
     */
    public void openStickerStore() {
        Intent intent = new Intent(this, GifLibraryActivity.class);
        intent.putExtra("is_fromhome", false);
        startActivityForResult(intent, REQUEST_GIF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            if (resultCode == ShareActivity.RETURN_HOME) {
                finish();
            }
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_MUSIC && resultCode == AddMusicActivity.RESULT_SONG) {
            String path = songFile(data.getStringExtra(Constants.Extras.STRING_PATH_SONG));
            if (path != null) {
                videoView.setAudioPath(path, data.getIntExtra(AddMusicActivity.AUDIO_START_TIME, 0),
                        data.getIntExtra(AddMusicActivity.AUDIO_END_TIME, -1));
            }
        } else if (requestCode == REQUEST_GIF && resultCode == RESULT_OK) {
            addGif(data.getIntExtra("fileType", 1), data.getStringExtra("filePath"));
        }
    }

    /**
     * A bundled song comes as an android.resource link, which the player and the save can't open:
     * it is copied to a file first.
     */
    private String songFile(String path) {
        if (path == null || !path.startsWith("android.resource")) {
            return path;
        }
        File file = new File(getCacheDir(), "song_" + Uri.parse(path).getLastPathSegment() + ".mp3");
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(path));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A GIF sticker from the current play time to the end of the clip, listed in the sticker bar.
     */
    void addGif(int fileType, String path) {
        BMSticker sticker = videoView.addGifSticker(fileType, path);
        if (sticker == null) {
            return;
        }
        VideoSticker videoSticker = new VideoSticker();
        videoSticker.StickerID = sticker.stickerId;
        videoSticker.sticker = sticker;
        videoSticker.stickerType = VideoSticker.Type_Gif;
        videoSticker.startPosScale = (float) videoView.getCurPlayMs() / videoView.getTotalTimeMs();
        videoView.getStickerManager().add(videoSticker);
        mainOpBar.updateGifSticker();
    }

    static final int REQUEST_SHARE = 3;

    /**
     * Save: the player's output param (size, timeline, audio) plus the inputs, the function
     * filters and the particle tracks, saved by VideoUtils3 (ConvertService runs it for procMode 4)
     * into the output folder; the share screen shows the progress and the saved file.
     */
    public void save() {
        videoView.pause();
        VideoConvertParam param = videoView.getOutputParam();
        param.procMode = 4;
        param.mInputResAar = new ArrayList<>(inputOperator.getSrcList());
        param.functionFilterHelpers = mainOpBar.getFunctionFilterHelpers();
        if (videoView.getPlayController().getMagicFingerManager() != null) {
            param.mParticleTracks = videoView.getPlayController().getMagicFingerManager().getParticleTracks();
        }
        new File(SysSlideShowConfig.OUTPUTDIR).mkdirs();
        param.outputFileName = SysSlideShowConfig.OUTPUTDIR + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        Intent intent = new Intent(this, VideoPlusShareActivity.class);
        intent.putExtra("param", param);
        intent.putExtra("rhythm", getIntent().getBooleanExtra("rhythm", false));
        startActivityForResult(intent, REQUEST_SHARE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainOpBar != null) {
            mainOpBar.dispose();
        }
        if (videoView != null) {
            // the strokes live in the app-wide ParticleTrackFilterManager; the next editor starts without them
            videoView.clearMagic();
            videoView.dispose();
        }
    }
}
