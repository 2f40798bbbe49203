/*
 * Zooms and pans the input frame between a start and an end state, interpolated in the fragment
 * shader by transPercent, and fills areas that fall outside the source with a solid background
 * colour. onInit fetches the uniform locations and onInitialized then pushes every stored value,
 * so settings made before initialization still take effect; each setter stores its value and
 * writes the matching uniform. An optional shake mode nudges the start point by about a pixel on
 * some calls to setTransPercent, using the output width recorded in onOutputSizeChanged.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageScaleFilter extends GPUImageFilter {
    /**
     * Both scale and offset are linear blends of start and end by transPercent, and the sample
     * point is (uv - offset) / scale: with scales 1 and 2, an x offset of 0.3 at both ends and
     * transPercent 0.5, the scale is 1.5 and x 0.9 samples 0.9/1.5 - 0.2 = 0.4. Results beyond 0
     * to 1 on either axis draw bgColor instead.
     */
    public static final String SCALE_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform mediump float startX;\n"
            + " uniform mediump float startY;\n"
            + " uniform mediump float endX;\n"
            + " uniform mediump float endY;\n"
            + " uniform mediump float startScale;\n"
            + " uniform mediump float endScale;\n"
            + " uniform lowp float transPercent;\n"
            + " uniform lowp vec3 bgColor;\n"
            + " void main()\n"
            + " {\n"
            + "   mediump float rs = (endScale - startScale)*transPercent + startScale;"
            + "    mediump float x = textureCoordinate.x/rs;"
            + "    mediump float y = textureCoordinate.y/rs;"
            + "    mediump float dx = (endX - startX)*transPercent + startX;"
            + "   mediump float dy = (endY - startY)*transPercent + startY;"
            + "   x = x - dx/rs;"
            + "   y = y - dy/rs;"
            + "   if(x>1.0 || y>1.0 || x<0.0 || y<0.0){"
            + "       gl_FragColor = vec4(bgColor.rgb,1.0);"
            + "   }else{"
            + "       gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n"
            + "   }"
            + " }";
    private int endLeftTopPointLocation;
    private int endScaleLocation;
    private int endXLocation;
    private int endYLocation;
    private int mBgColorLocation;
    private int scaleLocation;
    private int startLeftTopPointLocation;
    private int startScaleLocation;
    private int startXLocation;
    private int startYLocation;
    private int transPercentLocation;

    private PointF endLeftTopPoint = new PointF(0.0f,0.0f);
    private float endScale = 1.0f;
    private boolean isRandomShakeMode = false;
    boolean isShake = true;
    private int mBgColor = Color.BLACK;
    int mHeight = 0;
    int mWidth = 0;
    /**
     * Seeded from the clock, so shake offsets differ between runs.
     */
    Random random = new Random(System.currentTimeMillis());
    private PointF startLeftTopPoint = new PointF(0.0f,0.0f);
    private float startScale = 1.0f;
    private float transPercent = 0.0f;

    public GPUImageScaleFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 transformMatrix;\n\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                SCALE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");
        startScaleLocation = GLES20.glGetUniformLocation(getProgram(), "startScale");
        endScaleLocation = GLES20.glGetUniformLocation(getProgram(), "endScale");
        startXLocation = GLES20.glGetUniformLocation(getProgram(), "startX");
        startYLocation = GLES20.glGetUniformLocation(getProgram(), "startY");
        endXLocation = GLES20.glGetUniformLocation(getProgram(), "endX");
        endYLocation = GLES20.glGetUniformLocation(getProgram(), "endY");
        mBgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Runs after onInit has filled the location fields; before that they still hold their
        // default of 0.
        setTransPercent(transPercent);
        setScale(startScale, endScale);
        setStartLeftTopPoint(startLeftTopPoint);
        setEndLeftTopPoint(endLeftTopPoint);
        setBgColor(mBgColor);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mWidth = width;
        mHeight = height;
    }

    public void setScale(float svalue,float evalue){
        startScale = svalue*1.0f;
        endScale = evalue*1.0f;
        setFloat(startScaleLocation, svalue);
        setFloat(endScaleLocation, evalue);
    }
    public void setTransPercent(float value){
        transPercent = value*1.0f;
        setFloat(transPercentLocation, transPercent);
        if(isRandomShakeMode){
            // occasionally jitter the start point by up to one pixel
            if((Math.abs(random.nextInt()%4) == 0)){
                // Java's remainder keeps the sign of nextInt(), so nextInt() % 2 is -1, 0 or 1 and
                // each offset is that many units of 1/mWidth.
                float offsetY = (random.nextInt()%2)*1.0f/mWidth;
                // Only the uniforms move; startLeftTopPoint stays as set, so each jitter is
                // measured from the stored point rather than accumulating.
                setFloat(startXLocation, startLeftTopPoint.x+(random.nextInt()%2)*1.0f/mWidth);
                setFloat(startYLocation, startLeftTopPoint.y+offsetY);
            }
        }
    }

    public void setStartLeftTopPoint(PointF pointF) {
        // Keeps the caller's PointF object itself, so later changes to it shift the base that
        // shake mode jitters around.
        startLeftTopPoint = pointF;
        setFloat(startXLocation, pointF.x);
        setFloat(startYLocation, pointF.y);
    }

    public void setEndLeftTopPoint(PointF pointF) {
        endLeftTopPoint = pointF;
        setFloat(endXLocation,pointF.x);
        setFloat(endYLocation, pointF.y);
    }

    public void setBgColor(int i) {
        mBgColor = i;
        // Takes the red, green and blue bytes of the packed colour and scales each to 0..1,
        // ignoring alpha; Color.BLACK gives (0, 0, 0).
        setFloatVec3(mBgColorLocation, new float[]{((i >> 16) & 0xFF) / 255.0f, ((i >> 8) & 0xFF) / 255.0f, ((i >> 0) & 0xFF) / 255.0f});
    }

    public void setRandomShakeMode(boolean flag) {
        isRandomShakeMode = flag;
    }

    public boolean isRandomShakeMode() {
        return isRandomShakeMode;
    }
}
