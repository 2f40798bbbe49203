/*
 * Renders a one-direction Gaussian blur of the first texture outside a rectangle, and draws a
 * second, external (OES) video texture stretched into that rectangle. getInstance turns a blur
 * level into a sample radius, and fragmentShaderForOptimizedBlurOfRadius turns that radius into
 * GLSL with fixed weights and offsets. The constructor hands that source to the two-input parent.
 * Once the program exists, onInit looks up uniform locations and onInitialized re-sends the stored
 * rectangle and rotation. The per-texel step runs along x when type is 0 and along y otherwise.
 * Before each draw the second texture and its coordinates are bound on texture unit 3.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

public class GPUImageVideoGaussianBlurVFilter5 extends GPUImageTwoSrcInputFilter {

    protected int mBlurSize = 1;

    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    private int mImgWidth = 0;
    private int mImgHeight = 0;
    private float[] leftTopPoint = new float[]{0.0f, 0.0f};
    private float[] rightBottomPoint = new float[]{1.0f, 1.0f};
    int rectUniform;
    float rotateIndex = 0.0f;
    int rotateUniform;

    private float texelSpacingMultiplier = 1.0f;
    int type = 0;

    /**
     * Solves (1/sqrt(2πσ²))·e^(-r²/2σ²) = 1/256 for r with σ = level, so the radius is where the
     * unnormalized curve drops to 1/256. For level 1: sqrt(2π)/256 ≈ 0.00979, ln ≈ -4.63,
     * sqrt(9.25) ≈ 3.04, floor 3, rounded up to 4. Level 2 gives 5.61, then 5, then 6. Levels
     * below 1 keep radius 0 and get the pass-through shader.
     */
    public static GPUImageVideoGaussianBlurVFilter5 getInstance(int level)
    {
        float sigma;
        int calculatedSampleRadius = 0;
        if (level >= 1)
        {
            sigma = level;
            calculatedSampleRadius = (int)Math.floor(Math.sqrt(-2.0 * Math.pow(sigma, 2.0) * Math.log(Math.sqrt(2 * Math.PI * Math.pow(sigma, 2.0)) * 0.00390625)));
            calculatedSampleRadius += calculatedSampleRadius % 2; // Round odd radius sizes up to the next even value
        }
        return new GPUImageVideoGaussianBlurVFilter5(fragmentShaderForOptimizedBlurOfRadius(calculatedSampleRadius, level),
                level);
    }

    public GPUImageVideoGaussianBlurVFilter5(String fragmentShader,int level){
        super(fragmentShader);
        mBlurSize = level;
    }




    /**
     * blurRadius must be even, as getInstance guarantees: taps are read in pairs 2i+1 and 2i+2, so
     * an odd radius would index blurRadius+1. The sigma parameter receives the level.
     */
    private static String fragmentShaderForOptimizedBlurOfRadius(int blurRadius, int sigma) {
        // First, generate the normal Gaussian weights for a given sigma
        if (blurRadius < 1)
        {
            // Plain copy of inputImageTexture; it declares none of the rectangle, rotation, offset
            // or second-texture uniforms.
            String s = "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
            return s;
        }


        float[] standardGaussianWeights = new float[blurRadius + 1];
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex <= blurRadius; ++currentGaussianWeightIndex)
        {
            standardGaussianWeights[currentGaussianWeightIndex] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0))));

            if (currentGaussianWeightIndex == 0)
            {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            }
            else
            {
                // Every tap except the centre is applied twice, at +i and -i texels, so it counts
                // twice toward the total used for normalizing.
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Next, normalize these weights so that they sum to one
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex <= blurRadius; ++currentGaussianWeightIndex)
        {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        // Each pair of adjacent taps becomes one sample at their weight-averaged offset, so the
        // texture unit's linear filtering blends both texels in one read. For radius 4 and sigma 1
        // the normalized weights are about 0.399, 0.242, 0.054, 0.0044 and 0.0001. Pair 0 sits at
        // (0.242·1 + 0.054·2)/0.296 ≈ 1.18 with weight 0.296, and pair 1 at ≈ 3.03 with weight
        // 0.0046.
        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++)
        {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }

        // Header
        String shaderString = "#extension GL_OES_EGL_image_external : require\n" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform samplerExternalOES inputImageTexture2;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "uniform vec4 imgRect;\n" +
                "uniform float rotate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main()\n" +
                "{\n" +
                "   float t = step(textureCoordinate.x,imgRect.r-0.0001) + step(textureCoordinate.y,imgRect.g-0.0001)  + step(imgRect.b+0.0001,textureCoordinate.x) + step(imgRect.a+0.0001,textureCoordinate.y);\n"+
                "   if(t > 0.5){"+
                "       lowp vec4 sum = vec4(0.0);\n" +
                "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";

        // Inner texture loop
        String str = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]);
        // Locale.ENGLISH keeps a dot as the decimal separator, which GLSL needs. This line is the
        // centre tap with weight standardGaussianWeights[0].
        shaderString += str;
        // Emits two reads per pair, one at +offset and one at -offset steps along
        // singleStepOffset, each with the pair's combined weight.
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;
            float optimizedOffset = optimizedGaussianOffsets[currentBlurCoordinateIndex];
            str = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight);
            shaderString += str;
            str = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight);
            shaderString += str;
        }

        // Samples beyond the first seven offsets get their offsets computed inline
        int remainingBlurCoordinates = blurRadius / 2 + (blurRadius % 2) - numberOfOptimizedOffsets;

        // The offset array holds at most 7 pairs, so radii above 14 reach this loop and work out
        // the same offsets here instead. Level 7 gives radius 16, that is 8 pairs with one here.
        if (remainingBlurCoordinates > 0)
        {
            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < numberOfOptimizedOffsets + remainingBlurCoordinates; currentOverlowTextureRead++)
            {
                float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / optimizedWeight;

                str = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight);
                shaderString += str;
                str = String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight);
                shaderString += str;
            }
        }

        // Footer
        shaderString += "       gl_FragColor = sum;   }else{       float nx = 0.0;       float ny = 0.0;       if(rotate<0.5){           nx = min(imgRect.r ,imgRect.b);\n" +
                "           ny = min(imgRect.g ,imgRect.a);\n" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }else{           nx = min(imgRect.g ,imgRect.a);\n" +
                "           ny = min(imgRect.r ,imgRect.b);\n" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }"+
                "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                "   }"+
                "}\n";

        // In the returned source, fragments inside imgRect take the else branch and sample
        // inputImageTexture2. Let m be the smaller of left and right. x is then remapped by (x -
        // m)/(1 - 2m), so [m, 1-m] becomes [0, 1], and y likewise with top and bottom. When rotate
        // ≥ 0.5 the top/bottom margin is used for x and left/right for y.
        return shaderString;
    }

    /**
     * Uniform locations exist only after the parent builds the program, so they are fetched here
     * before the first texel offsets are sent.
     */
    @Override
    public void onInit() {
        super.onInit();
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        rectUniform = GLES20.glGetUniformLocation(getProgram(), "imgRect");
        rotateUniform = GLES20.glGetUniformLocation(getProgram(), "rotate");
        initTexelOffsets();
    }

    /**
     * Re-sends the stored rectangle and rotation, so values set before initialization reach the
     * shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setImageRect(leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]);
        setRotateIndex(rotateIndex);
    }

    /**
     * With type 0 the step is texelSpacingMultiplier/mOutputWidth along x and zero along y; any
     * other type steps along y. If the output size is still 0, the float division gives Infinity
     * rather than throwing, and onOutputSizeChanged sends the values again.
     */
    public void initTexelOffsets() {

        if(type==0){
            setFloat(texelWidthOffsetLocation, texelSpacingMultiplier / mOutputWidth);
            setFloat(texelHeightOffsetLocation, 0f);
        }else{
            setFloat(texelWidthOffsetLocation, 0f);
            setFloat(texelHeightOffsetLocation, texelSpacingMultiplier / mOutputHeight);
        }
    }

    /**
     * Only stores the direction; it reaches the shader at the next initTexelOffsets call, such as
     * a size change or setTexelSpacingMultiplier.
     */
    public void setType(int type)
    {
        this.type = type;
    }

    public void setTexelSpacingMultiplier(float newValue) {
        texelSpacingMultiplier = newValue;
        initTexelOffsets();
    }

    /**
     * 1.0 makes the shader swap which rectangle margins map x and y; 0.0 keeps them.
     */
    public void setRotateIndex(float rotateIndex)
    {
        this.rotateIndex = rotateIndex;
        setFloat(rotateUniform, this.rotateIndex);
    }

    /**
     * The image size is kept from the first non-zero values only, while the texel step is always
     * redone for the new output size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        if(mImgWidth == 0) mImgWidth = width;
        if(mImgHeight == 0) mImgHeight = height;
        initTexelOffsets();
    }

    /**
     * The values map to imgRect.r, g, b and a in the shader, so left and right are x fractions and
     * top and bottom are y fractions in 0–1.
     */
    public void setImageRect(float left,float top,float right,float bottom)
    {
        leftTopPoint = new float[]{left,top};
        rightBottomPoint = new float[]{right,bottom};
        setFloatVec4(rectUniform, new float[] {leftTopPoint[0], leftTopPoint[1], rightBottomPoint[0], rightBottomPoint[1]});
        initTexelOffsets();
    }

    /**
     * The second texture is bound as an external OES texture on unit 3 and the sampler is pointed
     * there. A missing texture (-1) is only logged.
     */
    @Override
    public void onDrawArraysPre() {
        if(filterSourceTexture2 == -1){
            Log.i("GLES", getClass().getName() + " filterSourceTexture2:" + filterSourceTexture2);
        }
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        // Rewinds the buffer so glVertexAttribPointer reads coordinates from its start.
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer);
    }

    @Override
    public void setSecondTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, boolean release){

        // With release set, the old texture is deleted before its id is overwritten, but only if
        // one was set.
        if(release && filterSourceTexture2 != -1){
            GLES20.glDeleteTextures(1, new int[]{
                    filterSourceTexture2
            }, 0);
        }
        filterSourceTexture2 = textureId;

        // With no texture, rotation resets to NORMAL without flips. Otherwise, 90° and 270°
        // rotations set rotateIndex to 1 before the current rotation and flips are applied again.
        if(textureId == -1){
            setRotation(Rotation.NORMAL,false,false);
        }else {

            if (mRotate == Rotation.ROTATION_90 || mRotate == Rotation.ROTATION_270) {
                setRotateIndex(1.0f);
            } else {
                setRotateIndex(0.0f);
            }
            setRotation(this.mRotate,this.isFlipHorizontal,this.isFlipVertical2);
        }
    }
}
