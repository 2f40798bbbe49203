/*
 * Checks under Robolectric that a PlayControl built with the flag true prepares frames for a list
 * of two photo clips. It writes a small green PNG to the cache directory and wraps it in two
 * InputRes entries that share one media item. It then registers one timed function filter and
 * moves the current processing index before each prepare call. Index 0 must give a filter group
 * that holds a GPUFilterProxyGroup. Index 1, the last entry, must prepare its normal filter but no
 * transition. The total time must equal twice the first photo's show time.
 */
package com.cynefen.videoeditor.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.cynefen.videoeditor.resouce.InputRes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.newfilter.particle.GPUFilterProxyGroup;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The save path VideoUtils3 drives: a photo clip's frame filter group with the saved timed
 * filters, and no transition after the last clip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlSaveTest {

    @Test
    public void saveModePreparesPhotoFramesWithTheSavedFilters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "save.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // try-with-resources closes the stream, so the PNG is fully on disk before the media item
        // below points at its path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        InputRes photo = new InputRes();
        // resType 1 matches the value given to the helper's setResType below, so both entries and
        // the filter carry the same type.
        photo.resType = 1;
        photo.setMediaItem(new BMImageMediaItem(1, "save.png", file.getPath(), true, "", "32", "32",
                "1", file.getPath(), "1", "cache", 0L, 0, 0));
        InputRes last = new InputRes();
        last.resType = 1;
        // The second entry reuses the first's media item, so both clips show the same picture; the
        // final assertion relies on their show times being equal.
        last.setMediaItem(photo.getMediaItem());
        List<InputRes> list = new ArrayList<>();
        list.add(photo);
        list.add(last);

        PlayControl control = new PlayControl(context, true);
        control.setInputOperator(new SrcInputOperator(list));
        FunctionFilterHelper helper = new FunctionFilterHelper(GPUFilterType.NOFILTER);
        helper.setResType(1);
        // Start 100 and end 200 give the filter a non-empty timed window.
        helper.setStartTime(100);
        helper.setEndTime(200);
        control.addFunctionFilterInSaveMode(Collections.singletonList(helper));

        control.setCurProcIndex(0);
        assertTrue(control.prepareNormalFilter());
        assertNotNull(control.getFilterGroup());
        boolean hasFunctionFilters = false;
        for (GPUImageFilter filter : control.getFilterGroup().getFilters()) {
            // The |= keeps the flag true once any filter in the group is a proxy group, and the
            // loop walks every filter without stopping early.
            hasFunctionFilters |= filter instanceof GPUFilterProxyGroup;
        }
        assertTrue(hasFunctionFilters);

        control.setCurProcIndex(1);
        assertTrue(control.prepareNormalFilter());
        // Index 1 is the last of the two entries, so no transition is prepared after it and the
        // call must return false.
        assertFalse(control.prepareTransFilter());
        // The total is the sum of two equal show times; for example, two clips of 3000 ms each
        // would give 6000.
        assertEquals(2 * photo.getShowTimes(), control.getTotalTimeMs());
    }
}
