/*
 * Drives a two-texture transition shader by keeping transform and blend settings in fields and
 * sending each to a GLSL uniform. onInit looks up the uniform locations once the program exists,
 * onInitialized sends the stored values to them, and each setter updates its field and uploads the
 * matching uniform. transPercent is the progress value the shader blends by. When random shake
 * mode is on, a progress update may also nudge the move offsets by a small random amount scaled by
 * the recorded output width.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;

public abstract class GPUImageTransferFilter extends GPUImageTwoInputFilter {

    /**
     * When true, setTransPercent may add random jitter to the move uniforms.
     */
    private boolean isRandomShakeMode = false;
    /**
     * Packed ARGB; the default is opaque black.
     */
    private int mBgColor = 0xFF000000;
    int mHeight= 0;
    int mWidth = 0;
    private int scaleLocation;
    private int scale2Location;
    private int moveLocation;
    private int move2Location;
    private int transPercentLocation;
    private int mBgColorLocation;


    /**
     * Layer offsets: move feeds moveXY, while moveStart and moveEnd feed moveXY2 as its start and
     * end halves.
     */
    private PointF move = new PointF(0.0f, 0.0f);
    private PointF moveEnd = new PointF(0.0f, 0.0f);
    private PointF moveStart = new PointF(0.0f, 0.0f);

    /**
     * Seeded from the clock, so shake jitter differs between runs.
     */
    Random random = new Random(System.currentTimeMillis());

    private float scale = 1.0f;
    /**
     * Start and end scale pair for the second layer, uploaded as mscale2.
     */
    private PointF scale2 = new PointF(1.0f,1.0f);
    private float transPercent = 0.0f;

    public GPUImageTransferFilter(String fragmentShader) {
        super(fragmentShader);
    }

    public static String getShader(){
        return "";
    }

    public static String getShader(int waveMode){
        return "";
    }

    /**
     * Shader source pieces: the header opens main and the tail closes it, while the getShader
     * variants above return empty strings.
     */
    public static String getShaderMainHeader(){
        return "void main() {";
    }

    public static String getShaderMainTail(){
        return "}";
    }

    public static boolean isScaleTransBefore(){
        return true;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Names must match the shader's uniform declarations; a name the program lacks gives
        // location -1.
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        scale2Location = GLES20.glGetUniformLocation(getProgram(), "mscale2");

        moveLocation = GLES20.glGetUniformLocation(getProgram(), "moveXY");
        move2Location = GLES20.glGetUniformLocation(getProgram(), "moveXY2");

        transPercentLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");

        mBgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends every stored value to the locations just resolved, so the program starts with the
        // values held in the fields.
        setTransPercent(transPercent);
        setScale(scale,scale2.x,scale2.y);
        setStartLeftTopPoint(move,moveStart,moveEnd);
        setBgColor(mBgColor);
    }

     @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        mWidth = width;
        mHeight = height;
    }

    public void setTransPercent(float transPercent) {
        this.transPercent = transPercent;
        // Clamps progress into [0,1]; for example 1.3 becomes 1.0 and -0.2 becomes 0.0.
        if (this.transPercent < 0.0){
            this.transPercent = 0.0f;
        }

        if (this.transPercent > 1.0f){
            this.transPercent = 1.0f;
        }

        setFloat(transPercentLocation, this.transPercent);

        if(isRandomShakeMode){
            // Shakes on about one call in four, because nextInt()%4 lies in -3..3 and only 0
            // passes.
            if (Math.abs(random.nextInt()%4) == 0) {
                // Each step is -1, 0 or 1 and is then divided by the output width, so with width
                // 1080 a step of 1 becomes about 0.000926.
                float add1 = (float) (random.nextInt() % 2);
                float add2 = (float) (random.nextInt() % 2);
                add1/=mWidth;
                add2/=mWidth;
                // Jitter goes only into the uploaded uniforms; the move fields keep their
                // unshifted values, so shakes do not add up over calls.
                setFloatVec2(moveLocation, new float[]{move.x + add1, move.y + add2});
                // The end half of moveXY2 is set to the unshifted moveEnd here.
                setFloatVec4(move2Location, new float[]{moveStart.x + add1, moveStart.y + add2, moveEnd.x, moveEnd.y});
            }
        }

    }

    public void setScale(float scale, float scale2) {

        this.scale = scale;
        // Both components are equal, so the shader's interpolated second-layer scale stays
        // constant through the transition.
        this.scale2 = new PointF(scale2,scale2);

        setFloat(scaleLocation, scale);
        setFloatVec2(scale2Location, new float[]{scale2, scale2});

    }


    public void setScale(float scale, float scale2_x,float scale2_y) {

        this.scale = scale;
        this.scale2 = new PointF(scale2_x,scale2_y);

        setFloat(scaleLocation, scale);
        setFloatVec2(scale2Location, new float[]{scale2_x, scale2_y});

    }

   /**
    * Keeps the caller's PointF objects by reference, so later changes to them show up in shake
    * uploads.
    */
   public void setStartLeftTopPoint(PointF move,PointF moveStart) {
        this.move = move;
        this.moveStart = moveStart;

        // Copies moveStart into moveEnd so both halves of moveXY2 match and the second layer does
        // not drift as progress changes.
        moveEnd = new PointF(moveStart.x,moveStart.y);

        setFloatVec2(moveLocation, new float[]{move.x,move.y});
        setFloatVec4(move2Location, new float[]{moveStart.x, moveStart.y,moveStart.x,moveStart.y});
    }

    public void setStartLeftTopPoint(PointF move,PointF moveStart,PointF moveEnd) {
        this.move = move;
        this.moveStart = moveStart;
        this.moveEnd = moveEnd;

        setFloatVec2(moveLocation, new float[]{move.x,move.y});
        setFloatVec4(move2Location, new float[]{moveStart.x, moveStart.y,moveEnd.x,moveEnd.y});
    }

    public void setBgColor(int color) {

        mBgColor = color;
        // Unpacks the ARGB bytes and scales each to 0..1; the default 0xFF000000 gives red, green
        // and blue 0 and alpha 255/255 = 1.0.
        int r = (mBgColor >> 16) & 0xFF;
        int g = (mBgColor >> 8) & 0xFF;
        int b = (mBgColor ) & 0xFF;
        int a = (mBgColor >> 24) & 0xFF;

        float rv = r/255.0f;
        float gv = g/255.0f;
        float bv = b/255.0f;
        float av = a/255.0f;

        // Uploaded in RGBA order to fit the shader's bgColor vec4.
        setFloatVec4(mBgColorLocation, new float[]{rv, gv, bv, av});

    }

    public void setMoveDstTexture(boolean isMoveDstTexture) {

    }

    public void setRandomShakeMode(boolean isRandomShakeMode) {
        this.isRandomShakeMode = isRandomShakeMode;
    }

    public boolean isRandomShakeMode(){
        return this.isRandomShakeMode;
    }






}
