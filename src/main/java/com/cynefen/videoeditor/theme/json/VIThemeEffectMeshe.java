package com.cynefen.videoeditor.theme.json;

/**
 * Gson-mapped mesh entry. The defaults describe 4 vertices drawn as 2 triangles in 2D (axisSize
 * 2), consistent with triangle_count = vertex_count - 2.
 */
public class VIThemeEffectMeshe {
	
	public int axisSize = 2;  // = 2DX 坐标系 3DX = 3 个点为一组,4DXY =  4个点为一组
	public String draw_mode = "TRIANGLE_STRIP"; // draw_mode = GL_TRIANGLE_STRIP,draw_mode = GL_TRIANGLES
	public int firstIndex = 0;

	public int id = -1;                     //-1 表示自定义， 其它表示 Picassion2 系统中所属id，ID号要小于WVXMESHE_MESHE_NUM, 否则
	public int normalized = 0;                  //是否进行normallized 参数 1 表示normallized 0 表示不normallized 默认false

	public int pointSize = 1;                  //多点合并大小
	public int stride = 0;                      //从第几个开始进行坐标绘制  参数都为0
	public int triangle_count = 2;              //三角型 = vertex_count - 2， 切一刀对半分
	public float uv[] = null;                               //如果是流动动画或者摇晃动画，则在此处定义animation_frameCnt组UV坐标系，当使用或三角拆分的时候，都这尐有两份数据
	public int vertex_count = 4;                //顶点数目 边界是 (Pow(2,n) + 1)^2 +边界关联， 其它有程序中决定

	public float vertices[] = null;                     //保持和VIEffectMeshe 兼容，在旋转缩放处出错，因此VIEffctMeshe矩阵部分废弃
}
