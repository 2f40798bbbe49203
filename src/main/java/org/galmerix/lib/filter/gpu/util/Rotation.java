package org.galmerix.lib.filter.gpu.util;

/**
 * Quarter turns of a frame, in the same order as the served GPUImage's rotation.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** The same turn in the served GPUImage library, which does the coordinate work. */
    jp.co.cyberagent.android.gpuimage.util.Rotation toLibrary() {
        return jp.co.cyberagent.android.gpuimage.util.Rotation.valueOf(name());
    }
}
