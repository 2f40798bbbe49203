/*
 * Runs one pass of a separable Gaussian blur on everything outside a rectangle and fills the
 * rectangle with a second 2D texture stretched to fit. getInstance derives an even kernel radius
 * from the blur size. fragmentShaderForOptimizedBlurOfRadius writes a shader with normalised
 * weights and paired bilinear offsets as constants. The rectangle and rotate flag are uniforms
 * whose values are kept in fields and resent in onInitialized. The per-pass step is split into
 * width and height floats, one of them zero depending on setType.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

public class GPUImageVideoGaussianBlurVFilter4 extends GPUImageTwoSrcInputFilter {
    /**
     * Stored corners for re-upload in onInitialized; the default 0..1 marks the whole output as
     * inside the frame.
     */
    private float[] leftTopPoint = new float[]{0, 0};
    private float[] rightBottomPoint = new float[]{1, 1};
    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    int rectUniform;
    int rotateUniform;
    protected int mBlurSize = 1;

    private int mImgHeight = 0;
    private int mImgWidth = 0;

    float rotateIndex = 0;

    public GPUImageVideoGaussianBlurVFilter4(String fragmentShader, int blurSize) {
        super(fragmentShader);
        mBlurSize = blurSize;
    }
    /**
     * Uses blurSize as sigma and finds where the Gaussian drops to 1/256, then rounds up to even.
     * blurSize 2 gives floor(5.61) = 5, which becomes 6. Values below 1 keep radius 0 and get the
     * passthrough shader.
     */
    public static GPUImageVideoGaussianBlurVFilter4 getInstance(int blurSize){
        int kernelRadius = 0;

        if (blurSize >= 1) {
            double minimumWeightToFindEdgeOfSamplingArea = 1.0 / 256.0;
            int calculatedSampleRadius;
            double radiusDouble = (double)blurSize;
            calculatedSampleRadius = (int)Math.floor(
                    Math.sqrt(
                            -2.0 * Math.log(
                                    minimumWeightToFindEdgeOfSamplingArea * Math.sqrt(2.0 * Math.PI * Math.pow(radiusDouble, 2.0))
                            ) * Math.pow(radiusDouble, 2.0)
                    )
            );
            kernelRadius = calculatedSampleRadius;
            kernelRadius += (kernelRadius % 2);
        }
        return new GPUImageVideoGaussianBlurVFilter4(fragmentShaderForOptimizedBlurOfRadius(kernelRadius,blurSize),blurSize);
    }
    /**
     * The passthrough case has none of the offset, rect or rotate uniforms, so onInit finds no
     * locations for them.
     */
    private static String fragmentShaderForOptimizedBlurOfRadius(int blurRadius, int sigma) {
        if(blurRadius < 1){
            return "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        }

        // First, generate the normal Gaussian weights for a given sigma
        float[] standardGaussianWeights = new float[blurRadius + 1];
        float sumOfWeights = 0.0f;
        // Raw Gaussian values for distances 0..radius. Distances from 1 up are added twice to the
        // sum because each is sampled on both sides.
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++)
        {
            standardGaussianWeights[currentGaussianWeightIndex] = (float)((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0))));

            if (currentGaussianWeightIndex == 0)
            {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            }
            else
            {
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        // Next, normalize these weights to prevent the clipping of the Gaussian curve at the end of the discrete samples from reducing luminance
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++)
        {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        // From these weights we calculate the offsets to read interpolated values from
        int numberOfRequiredOffsets = blurRadius / 2 + (blurRadius % 2);
        // The radius is even, so this is radius/2 pairs (3 for radius 6). At most seven are cached
        // in the array.
        int numberOfOptimizedOffsets = Math.min(numberOfRequiredOffsets, 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++)
        {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            float optimizedWeight = firstWeight + secondWeight;

            // Weighted mean distance of the two taps in a pair, so that one linearly filtered read
            // replaces both. For sigma 1, pair 0 lands at about 1.182 texels with weight 0.296.
            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }

        StringBuilder fragmentShader = new StringBuilder();

        // A fragment counts as outside when x or y lies beyond the rectangle, with 0.0001 of slack
        // at each edge. Outside fragments get the blur; inside fragments take the else branch
        // appended at the end.
        fragmentShader.append(
        "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n" +
        "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float texelWidthOffset;\n" +
        "uniform float texelHeightOffset;\n" +
        "uniform vec4 imgRect;\n" +
        "uniform float rotate;\n" +
        "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n"+
                "void main()\n" +
                "{\n" +
                "   float t = step(textureCoordinate.x,imgRect.r-0.0001) + step(textureCoordinate.y,imgRect.g-0.0001)  + step(imgRect.b+0.0001,textureCoordinate.x) + step(imgRect.a+0.0001,textureCoordinate.y);\n" +
                "   if(t > 0.5){" +

        "       lowp vec4 sum = vec4(0.0);\n");
        // Exactly one of the two floats is nonzero after initTexelOffsets, so this vector steps
        // along a single axis.
        fragmentShader.append("       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");

        fragmentShader.append(String.format(Locale.ENGLISH,"     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]));
        // Each cached pair adds a read on either side of the centre, giving 1 + 2*pairs taps in
        // total.
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++)
        {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            fragmentShader.append(String.format(Locale.ENGLISH,"     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight));
            fragmentShader.append(String.format(Locale.ENGLISH,"     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight));
        }

        // Offsets beyond the first seven are computed here while writing the shader
        if (numberOfRequiredOffsets > numberOfOptimizedOffsets)
        {
            // Pairs beyond the seventh are computed while the shader is written. For example,
            // blurSize 8 gives radius 18 and 9 pairs, so pairs 7 and 8 are written here.
            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < numberOfRequiredOffsets; currentOverlowTextureRead++)
            {

                float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / optimizedWeight;

                fragmentShader.append(String.format(Locale.ENGLISH,"     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                fragmentShader.append(String.format(Locale.ENGLISH,"     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
            }
        }

    // Outside the rectangle the raw sum is written, alpha included. Inside it, the smaller edge on
    // each axis maps to 0 and the mirrored edge to 1. For example, with left 0.1, x = 0.1 reads 0,
    // 0.5 reads 0.5 and 0.9 reads 1. When rotate is set, the vertical edges drive x and the
    // horizontal edges drive y.
    fragmentShader.append(
       "       gl_FragColor = sum;" +
        "   }else{" +
        "       float nx = 0.0;" +
        "       float ny = 0.0;" +
        "       if(rotate<0.5){" +
        "           nx = min(imgRect.r ,imgRect.b);\n" +
        "           ny = min(imgRect.g ,imgRect.a);\n" +
        "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
        "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
        "       }else{" +
        "           nx = min(imgRect.g ,imgRect.a);\n" +
        "           ny = min(imgRect.r ,imgRect.b);\n" +
        "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
        "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
        "       }" +
        "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
        "   }}\n"
       );
        return fragmentShader.toString();
    }

    /**
     * The two offset locations are looked up separately because the shader takes the width and
     * height steps as separate floats.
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
     * Pushes the stored rectangle and rotate value into the newly initialised program.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setImageRect(leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]);
        setRotateIndex(rotateIndex);
    }



    /**
     * Type 0 blurs along x with a step of multiplier/width, and any other type blurs along y. A
     * 1280-high output with multiplier 1 gives a height step of about 0.00078.
     */
    public void initTexelOffsets() {
        if(type == 0){
            setFloat(texelWidthOffsetLocation,texelSpacingMultiplier / mOutputWidth);
            setFloat(texelHeightOffsetLocation,0);
        }else{
            setFloat(texelWidthOffsetLocation,0);
            setFloat(texelHeightOffsetLocation, texelSpacingMultiplier / mOutputHeight);
        }
    }
    /**
     * Changing the type does not refresh the uniforms by itself; the next initTexelOffsets call
     * applies it.
     */
    int type = 0;
    public void setType(int type) {
        this.type = type;
    }

    private float texelSpacingMultiplier = 1;

    public void setTexelSpacingMultiplier(float texelSpacingMultiplier) {
        this.texelSpacingMultiplier = texelSpacingMultiplier;
        initTexelOffsets();
    }

    public void setRotateIndex(float index) {
        rotateIndex = index;
        setFloat(rotateUniform,index);
    }

    /**
     * Only the first reported size is kept in the fields, but the texel steps are recomputed from
     * the current output size on every call.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if(mImgWidth == 0){
            mImgWidth = width;
        }
        if(mImgHeight == 0){
            mImgHeight = height;
        }
        initTexelOffsets();
    }

    /**
     * All four values are in texture coordinates, since this shader applies no aspect correction.
     */
    public void setImageRect(float left,float top, float right, float bottom){
        leftTopPoint = new float[]{left,top};
        rightBottomPoint = new float[]{right,bottom};
        setFloatVec4(rectUniform,new float[]{leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]});
        initTexelOffsets();
    }

    /**
     * -1 means no second texture. An existing texture is deleted only when isNeedDelete is set.
     * Clearing it resets the rotation and returns without touching the rotate uniform. Otherwise a
     * 90/270 rotation sets rotate to 1 before the current rotation and flips are reapplied.
     */
    @Override
    public void setSecondTexture(int textureId,FloatBuffer textureVertices, FloatBuffer textureCoordinates,boolean isNeedDelete) {
        if(isNeedDelete && filterSourceTexture2 != -1){
            GLES20.glDeleteTextures(1,new int[]{filterSourceTexture2},0);
        }
        filterSourceTexture2 = textureId;
        if(filterSourceTexture2 == -1){
            setRotation(Rotation.NORMAL, false, false);
            return ;
        }
        if(mRotate == Rotation.ROTATION_90 || mRotate == Rotation.ROTATION_270){
            setRotateIndex(1.0f);
        }else{
            setRotateIndex(0.0f);
        }
        setRotation(mRotate, isFlipHorizontal, isFlipVertical2);
    }
}
