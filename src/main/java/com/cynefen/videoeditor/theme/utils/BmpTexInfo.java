/*
 * Data holder linking a bitmap and its path to texture ids and a flip flag.
 */
package com.cynefen.videoeditor.theme.utils;

import android.graphics.Bitmap;

public class BmpTexInfo {
    public int filterTextureId = -1;
    public boolean isTexCoorVFlip = false;
    public Bitmap bmp;
    public String path = null;

    public int texId = 0;
}
