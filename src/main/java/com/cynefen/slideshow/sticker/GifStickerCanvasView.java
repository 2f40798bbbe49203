/*
 * Keeps a list of each sticker added through addSticker, and setTime passes the time to every
 * GifSticker among them. The view is invalidated when any of them changes frame.
 */
package com.cynefen.slideshow.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;

public class GifStickerCanvasView extends BMStickerCanvasView {
	private List<BMSticker> mStickerList = new ArrayList<BMSticker>();

	public GifStickerCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifStickerCanvasView(Context context) {
		super(context);
	}

	public void setTime(int time) {
		if (mStickerList.size() == 0)
			return;
		for (BMSticker st : mStickerList) {
			if (!(st instanceof GifSticker)) {
				continue;
			}
			if (((GifSticker) st).setTime(time)) {
				invalidate();
			}
		}
	}

	@Override
	public int addSticker(BMSticker sticker, Matrix matrix,
			Matrix previewMatrix, Matrix canvasMatrix) {
		// Recorded here as well so that setTime can reach the GIF stickers.
		mStickerList.add(sticker);
		return super.addSticker(sticker, matrix, previewMatrix, canvasMatrix);
	}

}
