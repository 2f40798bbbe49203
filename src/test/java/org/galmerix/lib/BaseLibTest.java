/*
 * Checks three library helpers under Robolectric's native graphics mode, so Bitmap pixels, PNG
 * encoding and decoding act on real pixel data. The helpers are a parcel round trip of picked
 * BMImageMediaItem entries in a Bundle, sampled and scaled decoding with
 * BMBitmapUtil.sampeZoomFromFile, and FastBlurFilter.blur. Files go to a TemporaryFolder that
 * JUnit deletes after each test.
 */
package org.galmerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.cpu.normal.FastBlurFilter;
import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * A plain Application replaces any application class named in the manifest, so no app start-up
 * code runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseLibTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The picker hands its selection to the editor as a parcelled list under "image_data". */
    @Test
    public void pickedImagesSurviveTheBundle() {
        ArrayList<BMImageMediaItem> picked = new ArrayList<>();
        picked.add(new BMImageMediaItem(7L, "a.jpg", "/sdcard/DCIM/a.jpg", true, "01/02/2020", "640", "480",
                "7", "/sdcard/DCIM/a.jpg", "b1", "DCIM", 1600000000000L, 90, 2048));
        // A default-built item; its id reads back as -1 after the trip.
        picked.add(new BMImageMediaItem());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("image_data", picked);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start so readBundle reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        // The item class's loader lets the bundle rebuild the BMImageMediaItem entries.
        Bundle read = parcel.readBundle(BMImageMediaItem.class.getClassLoader());
        parcel.recycle();

        ArrayList<BMImageMediaItem> back = read.getParcelableArrayList("image_data");
        assertEquals(2, back.size());
        BMImageMediaItem a = back.get(0);
        assertEquals(7L, a.getId());
        assertEquals("/sdcard/DCIM/a.jpg", a.getPath());
        assertEquals("7", a.getImgId());
        assertEquals("b1", a.getBuketId());
        assertEquals(1600000000000L, a.getDateAdded());
        assertEquals(90, a.getOrientation());
        assertEquals(-1L, back.get(1).getId());
    }

    /** Large photos are decoded sampled, then scaled so the longer side is the asked size. */
    @Test
    public void sampeZoomFromFileFitsLongerSide() throws Exception {
        File file = tmp.newFile("big.png");
        Bitmap src = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // An 800x400 image with a 300 limit: the longer side 800 becomes 300 and the height keeps
        // the 2:1 ratio, giving 150. The lossless uniform fill keeps the exact colour.
        Bitmap zoomed = BMBitmapUtil.sampeZoomFromFile(file.getPath(), 300);
        assertEquals(300, zoomed.getWidth());
        assertEquals(150, zoomed.getHeight());
        assertEquals(0xFF336699, zoomed.getPixel(10, 10));

        // A limit above the longer side leaves the bitmap 800 wide, not scaled up, and a missing
        // file gives null.
        Bitmap small = BMBitmapUtil.sampeZoomFromFile(file.getPath(), 1000);
        assertEquals(800, small.getWidth());
        assertFalse(small.isRecycled());
        assertTrue(BMBitmapUtil.sampeZoomFromFile(tmp.getRoot() + "/missing.png", 300) == null);
    }

    /** The editor's blurred background: blur works in place and spreads an edge over its radius. */
    @Test
    public void blurSoftensAnEdgeInPlace() {
        Bitmap bmp = Bitmap.createBitmap(64, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF000000);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 8; y++) {
                bmp.setPixel(x, y, 0xFFFFFFFF);
            }
        }
        // Radius 16 over a black half (x < 32) and a white half; with true as the third argument
        // the returned bitmap is the one passed in, as assertSame checks.
        Bitmap out = FastBlurFilter.blur(bmp, 16, true);
        assertSame(bmp, out);
        // Blue channel at the first white column; a value strictly between 40 and 215 means black
        // was mixed in.
        int edge = out.getPixel(32, 4) & 0xFF;
        assertTrue(edge > 40 && edge < 215);
        // Columns 0 and 63 are 32 pixels from the first pixel of the other colour, beyond radius
        // 16, so they keep their pure colours.
        assertEquals(0xFF000000, out.getPixel(0, 4));
        assertEquals(0xFFFFFFFF, out.getPixel(63, 4));
    }
}
