package com.cynefen.videoeditor.theme.json;

/**
 * Gson-mapped entry of VIThemeEffectRes.materials. Array fields stay null when the JSON omits
 * them.
 */
public class VIThemeEffectMaterial {
	/**
	 * Marks that no texture is assigned. textureId and maskId both start at this value, which
	 * differs from the -1 that the textureId comment describes.
	 */
	public static final int NO_TEXTURE = -100;
	
	public int adjustTexture = 0;		//如果图片特效维度最少是2维，那将颜色和纹理叠加为四维
	public String blend = "blend_1_1";          //黑色填充叠加 直接叠加  减叠加 什么兄弟，差别不大
	public float colors[] = null;                   // 4个颜色 参数1-4
	
	// * 下面部分 是和 Picassion2 通信变量设置
	public int id = -1; //picassion 定义的ID号, 1-n好用
	public int maskId = -100;
	public float[] maskScale;                        //mask缩放
	public int maskScaleType = 0;       //-1 表示不进行缩放，0 表示不进行拉伸，且不考虑mask宽高缩放系数wh 直接转放到画布上下一样多，1 居左， 2 居中，3 拉伸
	public int maskType = 0;         //-1 仅仅使用mask的alpha 纹理做出遮罩
	public float[] maskUv = null;                    //参数份量为animation->animation_frameCnt * 2
	public int overlayMode = 0;     //0--不进行截取, 1 使用
	public float[] position = null;                 //参数份量为wvx_animation->animation_frameCnt * 2
	public int scaleType = 0;       //-1 表示不进行缩放，0 表示不进行拉伸，且不考虑mask宽高缩放系数wh 直接转放到画布上下一样多，1 居左， 2 居中，3 拉伸
	public int scaleWithRes = 0;    //关联缩放系数
	
	public int textureId = NO_TEXTURE;              //如果为-1 则代表使用清屏颜色填充, 否则值代表压缩包内的纹理ID
	public float[] uv = null;                       //uv坐标系的RGB数组，YUV 和RGBA 不做此处理，  0-1.0 U V，参数份量为wvx_animation->animation_frameCnt * 2
	public float[] rotate;                          //纹理旋转
	public float[] scale;                           //scale缩放
	public int blendType[];                        //blendType 叠加方式

	public float[] cleanColors;                      //用作清屏颜色参数
	
}
