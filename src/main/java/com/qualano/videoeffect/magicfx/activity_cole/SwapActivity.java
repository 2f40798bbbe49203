package com.qualano.videoeffect.magicfx.activity_cole;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.ImageSelectedAdapterSwap;
import com.qualano.videoeffect.magicfx.util_cdi.VideoEditorContext;
import com.qualano.videoeffect.magicfx.widget2_cod.DataConvertor;
import com.qualano.videoeffect.magicfx.widget2_cod.StickerOpBar3;
import com.qualano.videoeffect.magicfx.widget2_cod.opbar.VideoMainOpBar2;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;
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
 */
public class SwapActivity extends AppCompatActivity implements ImageSelectedAdapterSwap.ImageClickListener {

    public VideoImageShowView videoView;
    public VideoMainOpBar2 mainOpBar;
    public FrameLayout fullTool;
    public ImageSelectedAdapterSwap selectedAdapter;
    public SrcInputOperator inputOperator;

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
     * MUSIC of the tool bar (AddMusicActivity; the music issue joins it here).
     */
    public void openMusic() {
    }

    /**
     * The sticker bar's go-store (GifLibraryActivity; the sticker issue joins it here).
     */
    public void openStickerStore() {
    }

    /**
     * Save (VideoUtils3 through ConvertService; the save issue joins it here).
     */
    public void save() {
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
            videoView.dispose();
        }
    }
}
