package com.cynefen.videoeditor.theme.json;

/**
 * Plain data holder filled by Gson from the theme config JSON. Field names must match the JSON
 * keys, and any key missing from the JSON keeps the default set here.
 */
public class VIThemeEffectAnimation {
	// *** confix param ***
	public float startAlpha = 1.0f;     //起始alpha值
	public float alphaVar = 0;          //alpha方差
	public float alphaSpeedVar = 0;     //alpha变化速度方差 0--1
	public float[] colorR;				//不做原始色区颜色r变化分幅时刻
	public float[] colorG;				//不做原始色区颜色g变化分幅时刻
	public float[] colorB;				//不做原始色区颜色b变化分幅时刻
	public float[] colorA;				//不做原始色区颜色a变化分幅时刻
	
	public float angleVar = 0;          //angle 方向随机方差
	public int drawTo = 0;              //0 draw to screen, 1 draw to texure in gl thread, 2 draw to texture other thread, 98 in filter not draw to screen 99 draw filter to output not use gl thread
	public int inputTex = 0;            //输入是上层输入还是用initTextureId
	public int materialId = 0;
	public int mesheId = -1;
	public float moveSpeedVar = 0;      //运动速度方差 0--1
	public String name = null;
	public int notDrawSrc = 0;           //关键帧开始前不画逻辑块原图
	public int rotateCenterType = 0;     //旋转坐标系基准，0 图像中心点 1 屏幕中心点
	public float rotateSpeedVar = 0;    //旋转速度方差 0--1
	public float rotateVar = 0;         //旋转方向随机方差
	public int scaleCenterType = 0;     //比例坐标基准
	public float scaleVar = 0;          //scale 方向随机方差
	public int snowCnt = 0;				//雨雪飘逻辑片数。=0无雨雪，否则为飘逻辑片数量
	public float startAlphaSpeed = 0;   //alpha 初始变化速度
	public float startAngle = 0;        //方向角度度
	public float startMoveSpeed = 0;    //运动速度
	public float startRotate = 0;       //起始角度度
	public float startRotateSpeed = 0;  //旋转初始速度
	public float startScale = 0.1f;     //起始缩放
	public float startX = 0;            //0--1 GL坐标系原点在对象中心点影响输出坐标位置。-1.0f ~ 1.0f范围  文字中心点一般为 0.5 0.5
	public float startXVar = 0;         //位置参数见texturematerial
	public float startY = 0;
	public float startYVar = 0;
	public int transCenterType = 1;     //位移基准
	/**
	 * Array fields stay null when the JSON omits them, so readers must null-check them before
	 * indexing.
	 */
	public float[][] pointMoveX;			//起始随机点
	public float[][] pointMoveY;			//起始随机点
	
	public float[] maskColorA;			//掩模颜色alpha变化系数
	
	public int[] snowMaterials;			//雨雪飘逻辑组
	
	public float scaleZ[];				//scale变化
	public float scaleY[];
	public float scaleX[];
	public int split_time[];			//切片向量
	public float split_pos[];
	public float transX[];
	public float transY[];
	public float transZ[];
	public float index_pos[];
	public float rotateZ[];
	public float rotateY[];
	public float rotateX[];
	public int split_speed[];
}
