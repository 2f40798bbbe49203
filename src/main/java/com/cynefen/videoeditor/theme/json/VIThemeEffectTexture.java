package com.cynefen.videoeditor.theme.json;

/**
 * Texture sheet entry. With the default cols and rows of 1, the whole 1024x1024 image is treated
 * as a single cell.
 */
public class VIThemeEffectTexture {
	public int cols = 1;                                        //前提是纹理中仅有该动画，如果多个动画 则 cols = 总的列数， rows = 行数
	public String fileName = null;
	public int height = 1024;
	public int id = -100;                                       //-1 表示自定义， 其它表示 Picassion2 系统中所属id, id号必须小于WVXTEXTURE_TEXTURE_NUM 否则加载异常
	public String name = null;
	public int rows = 1;
	public int width = 1024;
}
