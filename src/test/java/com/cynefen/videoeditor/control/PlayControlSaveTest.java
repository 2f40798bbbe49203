package com.cynefen.videoeditor.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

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
 * The save path VideoUtils3 drives: a photo clip's frame filter group, a missing picture, and no
 * transition after the last clip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayControlSaveTest {

    @Test
    public void saveModePreparesPhotoFramesWithTheSavedFilters() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getCacheDir(), "save.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        InputRes photo = new InputRes();
        photo.resType = 1;
        photo.setMediaItem(new BMImageMediaItem(1, "save.png", file.getPath(), true, "", "32", "32",
                "1", file.getPath(), "1", "cache", 0L, 0, 0));
        InputRes missing = new InputRes();
        missing.resType = 1;
        missing.setMediaItem(new BMImageMediaItem(2, "gone.png", "/nowhere/gone.png", true, "", "32", "32",
                "2", "/nowhere/gone.png", "1", "cache", 0L, 0, 0));
        List<InputRes> list = new ArrayList<>();
        list.add(photo);
        list.add(missing);

        PlayControl control = new PlayControl(context, true);
        control.setInputOperator(new SrcInputOperator(list));
        FunctionFilterHelper helper = new FunctionFilterHelper(GPUFilterType.NOFILTER);
        helper.setResType(1);
        helper.setStartTime(100);
        helper.setEndTime(200);
        control.addFunctionFilterInSaveMode(Collections.singletonList(helper));

        control.setCurProcIndex(0);
        assertTrue(control.prepareNormalFilter());
        assertNotNull(control.getFilterGroup());
        boolean hasFunctionFilters = false;
        for (GPUImageFilter filter : control.getFilterGroup().getFilters()) {
            hasFunctionFilters |= filter instanceof GPUFilterProxyGroup;
        }
        assertTrue(hasFunctionFilters);

        control.setCurProcIndex(1);
        assertFalse(control.prepareNormalFilter());
        assertFalse(control.prepareTransFilter());
        assertEquals(2 * photo.getShowTimes(), control.getTotalTimeMs());
    }
}
