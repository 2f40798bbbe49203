/*
 * Draws one pass of a separable Gaussian blur around a framed second image, with a grey shadow
 * along the frame's inner edge. Fragments outside an inset rectangle get a weighted sum of taps
 * from the first texture. Near the rectangle that sum is faded toward grey, and fragments inside
 * it sample the second texture, bound as an external OES image and stretched to fit. getInstance
 * turns the blur size into an even kernel radius, and fragmentShaderForOptimizedBlurOfRadius
 * writes the shader with the weights and offsets baked in as constants. The rectangle, rotate
 * flag, aspect and texel step are uniforms, and setType picks whether the step runs along x or y.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageTwoSrcInputFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

public class GPUImageVideoGaussianBlurShadowVFilter5 extends GPUImageTwoSrcInputFilter{
    /**
     * Frame corners, kept so onInitialized can upload them again; the default 0..1 covers the
     * whole output, so nothing counts as outside the frame.
     */
    private float[] leftTopPoint = new float[]{0, 0};
    private float[] rightBottomPoint = new float[]{1, 1};
    int texelOffsetLocation;
    int rectUniform;
    int rotateUniform;
    protected int mBlurSize = 1;
    int mAspectLocation;
    private int mImgHeight = 0;
    private int mImgWidth = 0;

    /**
     * Stored so onInitialized can resend it; setSecondTexture writes 1 for 90/270 degree rotations
     * and 0 otherwise, and the shader tests it against 0.5.
     */
    float rotateIndex = 0;
    public GPUImageVideoGaussianBlurShadowVFilter5(String fragmentShader,int blurSize) {
        super(fragmentShader);
        mBlurSize = blurSize;
    }


    /**
     * Treats blurSize as sigma and takes the distance at which the Gaussian falls to 1/256. For
     * blurSize 2 that is floor(sqrt(-2 ln(sqrt(8π)/256) * 4)) = floor(5.61) = 5, and the step
     * below rounds it up to 6. For blurSize 1 the result is 3, rounded up to 4. A blurSize below 1
     * leaves the radius at 0, which selects the passthrough shader.
     */
    public static GPUImageVideoGaussianBlurShadowVFilter5 getInstance(int blurSize){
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
            // An odd radius is bumped up to the next even value, so that pairing taps 2i+1 and
            // 2i+2 never indexes past the weights array of length radius+1.
            kernelRadius += (kernelRadius % 2);
        }
        return new GPUImageVideoGaussianBlurShadowVFilter5(fragmentShaderForOptimizedBlurOfRadius(kernelRadius,blurSize),blurSize);
    }


    private static String fragmentShaderForOptimizedBlurOfRadius(int blurRadius, int sigma) {
        // The passthrough shader declares none of texelOffset, imgRect, aspect or rotate. The
        // glGetUniformLocation calls in onInit then get -1 for all of them, and the second texture
        // is never sampled.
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
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++)
        {
            // Gaussian density at distance i. With sigma 1 this gives about 0.399, 0.242, 0.054,
            // 0.0044 and 0.00013 for i = 0..4.
            standardGaussianWeights[currentGaussianWeightIndex] = (float)((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0))));

            if (currentGaussianWeightIndex == 0)
            {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            }
            else
            {
                // Every nonzero distance is sampled on both sides of the centre, so it counts
                // twice. After the normalisation below, the whole symmetric kernel sums to 1.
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
        // Since the radius is even, this is radius/2 pairs: 2 for radius 4 and 9 for radius 18.
        // Only the first seven pairs are precomputed into the array; the rest are computed inline
        // further down.
        int numberOfOptimizedOffsets = Math.min(numberOfRequiredOffsets, 7);
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

        for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++)
        {
            float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
            float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

            float optimizedWeight = firstWeight + secondWeight;

            // One bilinear read at the weighted mean of two neighbouring texel distances stands in
            // for both reads. With sigma 1 and radius 4, pair 0 has weight 0.296 at offset
            // (0.242*1 + 0.054*2)/0.296 ≈ 1.182, and pair 1 has weight 0.0046 at offset ≈ 3.03.
            optimizedGaussianOffsets[currentOptimizedOffset] = (firstWeight * (currentOptimizedOffset * 2 + 1) + secondWeight * (currentOptimizedOffset * 2 + 2)) / optimizedWeight;
        }

        // The extension directive is required because inputImageTexture2 is declared as
        // samplerExternalOES.
        String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                "   precision highp float;\n" +
                "#else \n" +
                "   precision mediump float;\n" +
                "#endif \n";

        // x0 scales x by the aspect uniform, so the left and right edges of the rectangle are
        // measured in output-height units. Each step() returns 1 when the fragment lies within
        // about 0.03 of an edge or beyond it, so t > 0.5 covers everything outside the rectangle
        // shrunk by 0.03. Inside that 0.03 band, the blurred colour is mixed with grey 0.2 by
        // smoothstep over the distance from the inner edge, or from the inset corner near corners.
        // For example, with the right edge at 0.9 and x0 = 0.885, smoothstep gives 0.5, halfway
        // between grey and blur.
        fragmentShader += "uniform sampler2D inputImageTexture;\n" +
                "uniform samplerExternalOES inputImageTexture2;\n"+
                "uniform vec2 texelOffset;\n"+
                "uniform vec4 imgRect;\n"+
                "uniform float aspect;\n"+
                "uniform float rotate;\n"+
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n"+
                "void main()\n" +
                "{\n"+
                "   float x0 = textureCoordinate.x * aspect;\n" +
                "   float t = step(x0,imgRect.r-0.0001 + 0.03) + step(textureCoordinate.y,imgRect.g-0.0001 + 0.03)  + step(imgRect.b+0.0001 - 0.03,x0) + step(imgRect.a+0.0001 - 0.03,textureCoordinate.y);\n"+
                "   if(t > 0.5){";
        /*
        texelOffset 为模糊采样间隔，拆分为两个方向   水平x轴  ： texelOffset = (1/宽,0); 垂直y轴：   texelOffset = (0,1/高)
         */
        fragmentShader += "       lowp vec4 sum = vec4(0.0);\n";

        // Inner texture loop
        fragmentShader += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]);

        // Each pair adds two symmetric reads, so the sum takes 1 + 2*pairs samples: 5 for radius
        // 4.
        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++)
        {
            float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
            float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
            float optimizedWeight = firstWeight + secondWeight;

            fragmentShader += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight);
            fragmentShader += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentBlurCoordinateIndex], optimizedWeight);
        }

        // Offsets beyond the first seven are computed here while writing the shader
        if (numberOfRequiredOffsets > numberOfOptimizedOffsets)
        {
            // Pairs past the seventh use the same formula, computed inline. blurSize 8 gives
            // radius 18 and 9 pairs, so this loop writes pairs 7 and 8.
            for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < numberOfRequiredOffsets; currentOverlowTextureRead++)
            {
                float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / optimizedWeight;

                fragmentShader += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight);
                fragmentShader += String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight);
            }
        }
        // Add the corner shadow
        fragmentShader += "       if(x0 > imgRect.z - 0.03) {\n" +
                "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.z - 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else if (textureCoordinate.y < imgRect.y + 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.z - 0.03, imgRect.y + 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else {\n" +
                "                float mixtmp = smoothstep(0.0, 0.03,x0 - (imgRect.z - 0.03));\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "            }\n" +
                "        }else if(x0 < imgRect.x + 0.03){\n" +
                "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else if (textureCoordinate.y < imgRect.y+0.03) {\n" +
                "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.y+0.03), vec2(x0,textureCoordinate.y));\n" +
                "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                "            } else {\n" +
                "                float mixtmp = smoothstep(0.0, 0.03,imgRect.x + 0.03 - x0);\n" +
                "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "            }\n" +
                "        }else if(textureCoordinate.y < imgRect.y + 0.03){\n" +
                "            float mixtmp = smoothstep(0.0, 0.03,imgRect.y + 0.03 - textureCoordinate.y);\n" +
                "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "        }else if(textureCoordinate.y > imgRect.w - 0.03){\n" +
                "            float mixtmp = smoothstep(0.0, 0.03,textureCoordinate.y - (imgRect.w - 0.03));\n" +
                "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                "        }";

        // Inside the frame, the second texture's coordinates are stretched so that the inset edge
        // maps to 0 and the opposite edge to 1, using only the smaller edge of each axis. For
        // example, with aspect 0.5 and left edge 0.05, nx = 0.08/0.5 = 0.16, so x = 0.16 reads 0
        // and x = 0.84 reads 1. When rotate is set, the vertical edges feed x and the horizontal
        // edges feed y, with the aspect division moved to y.
        fragmentShader+= "   }else{" +
                "       float nx = 0.0;" +
                "       float ny = 0.0;" +
                "       if(rotate<0.5){" +
                "           nx = min(imgRect.r ,imgRect.b);\n" +
                "           ny = min(imgRect.g ,imgRect.a);\n" +
                "           nx = (nx + 0.03)/aspect;" +
                "           ny = ny + 0.03;" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }else{" +
                "           nx = min(imgRect.g ,imgRect.a);\n" +
                "           ny = min(imgRect.r ,imgRect.b);\n" +
                "           nx = nx + 0.03;" +
                "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                "           ny = (ny + 0.03)/aspect;" +
                "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                "       }" +
                "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                "   }}\n";
        return fragmentShader;
    }

    /**
     * The uniform locations are read after super.onInit() from the program that getProgram()
     * returns. initTexelOffsets then runs against whatever mOutputWidth/mOutputHeight hold at that
     * point; onOutputSizeChanged recomputes them later.
     */
    @Override
    public void onInit() {
        super.onInit();
        texelOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelOffset");
        rectUniform = GLES20.glGetUniformLocation(getProgram(), "imgRect");
        mAspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
        rotateUniform = GLES20.glGetUniformLocation(getProgram(), "rotate");
        initTexelOffsets();
    }

    /**
     * Resends the stored rectangle and rotate flag, so values set through the setters before this
     * point also reach the shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setImageRect(leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]);
        setRotateIndex(rotateIndex);
    }

    /**
     * Type 0 steps one texel horizontally and any other type steps vertically, each scaled by the
     * multiplier. A 720-wide output with multiplier 1 gives texelOffset (1/720, 0) ≈ (0.00139, 0).
     */
    public void initTexelOffsets() {
        if(type == 0){
            setTexelOffset(texelSpacingMultiplier / mOutputWidth,0);
        }else{
            setTexelOffset(0,texelSpacingMultiplier / mOutputHeight);
        }
    }
    /**
     * setType only stores the value. It takes effect on the next call that runs initTexelOffsets:
     * onInit, onOutputSizeChanged, setImageRect or setTexelSpacingMultiplier.
     */
    int type = 0;
    public void setType(int type) {
        this.type = type;
    }

    private float texelSpacingMultiplier = 1;

    /**
     * A multiplier above 1 spreads the same taps over a wider span. For example, 2 doubles every
     * offset without adding samples.
     */
    public void setTexelSpacingMultiplier(float texelSpacingMultiplier) {
        this.texelSpacingMultiplier = texelSpacingMultiplier;
        initTexelOffsets();
    }


    public void setTexelOffset(float w, float h) {
        setFloatVec2(texelOffsetLocation, new float[]{w,h});
    }


    public void setRotateIndex(float index) {
        rotateIndex = index;
        setFloat(rotateUniform,index);
    }

    /**
     * The width and height fields keep only the size from the first call, because 0 marks them as
     * unset. The aspect uniform is width/height, so a 720x1280 output gives 0.5625, the factor the
     * shader applies to x.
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
        setFloat(mAspectLocation,(float)width / height);
    }

    /**
     * Left and right are compared against x times aspect, while top and bottom are compared
     * against plain y. Creating new arrays replaces the stored corners rather than editing them in
     * place.
     */
    public void setImageRect(float left,float top, float right, float bottom){
        leftTopPoint = new float[]{left,top};
        rightBottomPoint = new float[]{right,bottom};
        setFloatVec4(rectUniform,new float[]{leftTopPoint[0],leftTopPoint[1],rightBottomPoint[0],rightBottomPoint[1]});
        initTexelOffsets();
    }


    /**
     * Binds the second texture to unit 3 on the external OES target, matching the
     * samplerExternalOES uniform. It also points the second coordinate attribute at
     * mTexture2CoordinatesBuffer, rewound to position 0 first so the read starts at the first
     * vertex. A missing texture (-1) is only logged.
     */
    @Override
    public void onDrawArraysPre() {
        if(filterSourceTexture2 == -1){
            Log.i("GLES",getClass().getName() + " filterSourceTexture2:"+filterSourceTexture2);
        }
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3 );
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                mTexture2CoordinatesBuffer);
    }


    /**
     * -1 means no second texture. When isNeedDelete is set, the old texture is deleted only if one
     * existed. Setting -1 resets the rotation to NORMAL without flips and returns, leaving the
     * rotate uniform as it was. Otherwise a 90/270 rotation sets rotate to 1 so the shader swaps
     * axes, and then the current rotation and flip flags are applied.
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
