package com.cynefen.videoeditor.theme.json;

/**
 * Gson-mapped entry of VIThemeJson.effectList. Keys missing from the JSON keep these defaults, for
 * example startMs 0, endMs 9999999 and duration 1000.
 */
public class VIThemeEffectItem {
	//参数解释：
	public int effectType = 3;
	public String effectName = null;
	//转场标识 0--普通 100 ---- LIST转场类----|||||||||| 1 图形朦胧转场, 2 素材朦胧转场, 3 透明朦胧转场, 4 颜色朦胧转场 300 ---- 	LIST人脸动画转场类----||||||||||1 中心怪脸出现, 2 两边怪脸进入, 11 两边面具进入，小怪脸出现
	//200 ---- LIST形状转场类----|||||||||| 1 矩形转场普通, 2 矩形转场渐变, 3 心形转场普通, 4 心形转场渐变 400 ----LIST 怪脸2转场类---|||||||||||1 星星向上转场,2 人脸向上转场, 3 进入转场
	//500 ---- LIST球体转场类----|||||||||| 1 球体怪脸小图片进入, 2 两边怪脸大星星, 11 两边怪脸大图片, 12 球体大图片进入, 13 中心大图片出现 600 ----	LIST普通转场类----||||||||||1 LOMO变扭转场
	public int transEffectType = 0;
	//转场是使用当前列表转场还是下层列表转场 0 使用当前列表转场   1 使用父列表
	public int transUseType = 0;
	
	public int needAllocBufferCnt = 0;
	public float bgColor[] = null;
	public int startEndType = 1;                         //一样，0 定义帧数，1定义时间
	public int startMs = 0;
	public int endMs = 9999999;
	public int duration = 1000;
	
	public int resScaleTransForType = 0; 			    //picassion 使用 类型 0动画 1转场 2picassion
	
	public String resPath = null;
	
	public String jsonFileName = "config.json";          //json 部分
	public VIThemeEffectRes effectRes;
	
	public int id = -1;
}
