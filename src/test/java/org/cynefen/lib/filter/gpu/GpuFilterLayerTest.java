/*
 * Checks the GPU filter layer without a display: a FunctionFilterHelper's fields through a Parcel
 * round trip, a GPUFilterProxy's inclusive time window, a GPUImageFilterGroup drawing a filter
 * added after init, and how ParticleTrackFilterManager packs finger strokes into
 * MagicFingerFilters up to MAX_TRACK_COUNT and takes them out on undo. Draws pass made-up texture
 * ids with fixed vertex and texture buffers, and the asserted texture ids show which frames a
 * filter actually drew.
 */
package org.cynefen.lib.filter.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.os.Parcel;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.GPUFilterProxy;
import org.cynefen.lib.filter.gpu.magicfinger.MagicFingerFilter;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrackFilterManager;
import org.cynefen.lib.filter.gpu.newfilter.particle.GPUFilterProxyGroup;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs with a plain Application so the app's own start-up does not run for these layer tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpuFilterLayerTest {

    /** The held filters ride in VideoConvertParam (a typed list) to the save service and must arrive whole. */
    @Test
    public void functionFiltersSurviveTheSaveParcel() {
        // Sets every field that must cross the Parcel to a value other than its default, so a
        // field that is dropped shows up as a mismatch.
        FunctionFilterHelper leak = new FunctionFilterHelper(GPUFilterType.BLEND_SCREEN);
        leak.setResType(2);
        leak.setArg1(80);
        leak.setImageName("filter/leak/effect_screen_leak_27/img_main.data");
        leak.setStartTime(1200);
        leak.setEndTime(3400);
        ArrayList<FunctionFilterHelper> helpers = new ArrayList<>();
        helpers.add(leak);
        // A helper with only its type set checks that the defaults survive too.
        helpers.add(new FunctionFilterHelper(GPUFilterType.KELVIN));

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(helpers);
        // Rewinds so createTypedArrayList reads from the first byte written.
        parcel.setDataPosition(0);
        ArrayList<FunctionFilterHelper> copy = parcel.createTypedArrayList(FunctionFilterHelper.CREATOR);
        parcel.recycle();

        FunctionFilterHelper got = copy.get(0);
        // assertSame shows the type comes back as the same enum constant, not an equal copy.
        assertSame(GPUFilterType.BLEND_SCREEN, got.getFilterType());
        assertEquals(2, got.getResType());
        assertEquals(80, got.getArg1());
        assertEquals("filter/leak/effect_screen_leak_27/img_main.data", got.getImageName());
        assertEquals(1200, got.getStartTime());
        assertEquals(3400, got.getEndTime());
        assertSame(GPUFilterType.KELVIN, copy.get(1).getFilterType());
        // -1 is the end time of a helper whose end was never set.
        assertEquals(-1, copy.get(1).getEndTime());
    }

    /** A held filter draws only while the play time lies in its window, ends included. */
    @Test
    public void proxyDrawsOnlyInsideItsTimeWindow() {
        Context context = RuntimeEnvironment.getApplication();
        GPUFilterProxy proxy = new GPUFilterProxy(context, GPUFilterType.AMARO);
        proxy.setStartTime(1000);
        proxy.setEndTime(2000);
        GPUFilterProxyGroup group = new GPUFilterProxyGroup();
        group.addProxyFilter(proxy);
        // Gives the group a frame size before the first draw.
        group.onOutputSizeChanged(64, 64);
        FloatBuffer cube = FloatBuffer.wrap(GPUImageFilterGroup.CUBE);
        // Texture coordinates for the four corners, in the same order as CUBE's vertices.
        FloatBuffer tex = FloatBuffer.wrap(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

        group.setCurrentTime(999);
        group.draw(0, 7, cube, tex);
        // At 999 ms, one before the window, the proxy does not draw and its result texture stays
        // at -1.
        assertEquals(-1, proxy.getResultTexture());

        group.setCurrentTime(1000);
        group.draw(0, 7, cube, tex);
        // At the window's start the proxy draws and passes on the input texture id 7.
        assertEquals(7, proxy.getResultTexture());

        group.setCurrentTime(2001);
        group.draw(0, 8, cube, tex);
        // At 2001 ms the proxy skips the frame, so the id stays 7 from the last frame drawn
        // instead of taking the new input 8.
        assertEquals(7, proxy.getResultTexture());

        group.setCurrentTime(2000);
        group.draw(0, 9, cube, tex);
        // The window's end is included: at 2000 ms the new input 9 is taken.
        assertEquals(9, proxy.getResultTexture());
    }

    /** A filter added to a group that already draws is drawn on the next frame, after the first. */
    @Test
    public void filterAddedAfterInitIsDrawn() {
        final ArrayList<String> drawn = new ArrayList<>();
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        filters.add(recording("first", drawn));
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
        // The group is initialised and sized before the second filter is added, as it is once the
        // editor is already drawing.
        group.init();
        group.onOutputSizeChanged(64, 64);
        group.addFilter(recording("added", drawn));
        group.draw(7, FloatBuffer.wrap(GPUImageFilterGroup.CUBE), FloatBuffer.wrap(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}));
        // Both names in this order show the late filter was drawn on this frame, after the one the
        // group was built with.
        assertEquals(Arrays.asList("first", "added"), drawn);
    }

    private static GPUImageFilter recording(final String name, final List<String> drawn) {
        // Overriding draw records only the name and issues no GL calls.
        return new GPUImageFilter() {
            @Override
            public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
                drawn.add(name);
            }
        };
    }

    /** A finger magic filter takes a bounded number of strokes; the next one starts a new filter. */
    @Test
    public void fullMagicFilterRefusesTheNextTrack() {
        Context context = RuntimeEnvironment.getApplication();
        MagicBean bean = new MagicBean();
        bean.setMagicName("gpu-test-star");
        // The manager is a process-wide singleton, so the strokes added here stay in it.
        ParticleTrackFilterManager manager = ParticleTrackFilterManager.getInstance();

        // The first stroke needs a new filter, which addParticleTrack returns.
        MagicFingerFilter first = manager.addParticleTrack(context, stroke(bean, 0));
        assertNotNull(first);
        for (int i = 1; i < MagicFingerFilter.MAX_TRACK_COUNT; i++) {
            // null means the stroke joined a filter that already exists, here the first, until it
            // holds MAX_TRACK_COUNT strokes.
            assertNull(manager.addParticleTrack(context, stroke(bean, i * 100)));
        }
        assertEquals(MagicFingerFilter.MAX_TRACK_COUNT, first.getTrackCount());

        // With the first filter full, this stroke starts a second filter.
        MagicFingerFilter second = manager.addParticleTrack(context, stroke(bean, 5000));
        assertNotNull(second);
        assertNotSame(first, second);
        assertEquals(1, second.getTrackCount());

        // undo: the newest stroke goes, and with it the filter it was alone in
        assertSame(second, manager.removeParticleTrack());
        // null here because the removed stroke's filter still holds the others; the first filter
        // keeps one stroke fewer.
        assertNull(manager.removeParticleTrack());
        assertEquals(MagicFingerFilter.MAX_TRACK_COUNT - 1, first.getTrackCount());
    }

    /**
     * A stroke with one point at the same spot, starting and stamped at timeMs.
     */
    private static ParticleTrack stroke(MagicBean bean, int timeMs) {
        ParticleTrack track = new ParticleTrack(bean);
        track.startTime = timeMs;
        track.addTrack(new ParticleTrack.Track(new PointF(0.1f, 0.2f), new PointF(0.1f, 0.2f), timeMs));
        return track;
    }
}
