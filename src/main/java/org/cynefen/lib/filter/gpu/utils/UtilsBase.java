package org.cynefen.lib.filter.gpu.utils;

/**
 * Abstract.
 * 基类。
 *
 */
public abstract class UtilsBase {
    //~ ↓↓↓↓↓↓ Abstract ================================================================================================

    /**
     * 交换窗口和显示缓冲区域。
     */
    public abstract void swapBuffers();


}
