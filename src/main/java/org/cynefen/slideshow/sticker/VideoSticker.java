/*
 * Holds one sticker placed on a video: its id, library sticker and image resource, position
 * fields, and a type code that decides which VideoStickerManager list stores it.
 */
package org.cynefen.slideshow.sticker;

import org.galmerix.lib.resource.BMWBImageRes;
import org.galmerix.lib.sticker.core.BMSticker;

public class VideoSticker {


	public final static int Type_BMSticker = 1;
	public final static int Type_Text = 2;
	public final static int Type_Gif = 3;
	public int StickerID = 0;
	public BMSticker sticker;
	public float endPosScale = 1;
	public BMWBImageRes stickerRes;
	public boolean isNeedReCropIcon = false;
	
	public int px = 0;
	public int py = 0;
	public float startPosScale = 0;
	public int stickerType = Type_BMSticker; // 1:表示BMSticker类型的贴纸,2:表示文字类型的贴纸,3：表示动图贴纸
	
}
