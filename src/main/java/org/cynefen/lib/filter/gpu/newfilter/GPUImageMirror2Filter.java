/*
 * Remaps texture coordinates in the fragment shader so the frame is tiled with copies of its
 * central region, choosing among five layouts by an integer style uniform; any other style value
 * leaves the image unchanged. The style is given at construction, kept in a field, and pushed to
 * the shader's mirrorsyle uniform once onInit has looked up that uniform's location, while
 * setMirrorStyle changes it afterwards.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageMirror2Filter extends GPUImageFilter {

    /**
     * Each branch shifts coordinates toward the centre: style 1 maps both horizontal halves onto x
     * 0.25 to 0.75, so x 0.8 samples 0.55 and x 0.2 samples 0.45; style 2 does the same
     * vertically; style 3 moves the top and bottom thirds by 0.33 onto the untouched middle band;
     * style 4 tiles a 2x2 grid and style 5 a 3x3 grid, each cell sampling the central area.
     */
    public static final String SHADER_FRAG_GETPIC = ""
            + "varying highp vec2 textureCoordinate;"
            + "uniform sampler2D inputImageTexture;"
            + "uniform int mirrorsyle;"
            + "void main(){"
            + "highp vec2 texture = textureCoordinate;"
            + "lowp float half_change_X = 0.5;"
            + "if (mirrorsyle == 1){"
            + "if (texture.x > 0.5){"
            + "texture.x = texture.x - 0.25;"
            + "}else{"
            + "texture.x = texture.x + 0.25;"
            + "}"
            + "} else if (mirrorsyle == 2){"
            + "if (texture.y > 0.5){"
            + "texture.y = texture.y - 0.25;"
            + "}else{"
            + "texture.y = texture.y + 0.25;"
            + "}"
            + "} else if (mirrorsyle == 3){"
            + "if (texture.y > 0.66){"
            + "texture.y = texture.y - 0.33;"
            + "}else if (texture.y >0.33){"
            + "}else{"
            + "texture.y = texture.y + 0.33;"
            + "}"
            + "} else if (mirrorsyle == 4){"
            + "if (texture.x <= 0.5 && texture.y <= 0.5){"
            + "texture.x = texture.x + 0.25 ;"
            + "texture.y = texture.y + 0.25 ;"
            + "}else if (texture.y > 0.5 && texture.x <= 0.5 ){"
            + "texture.x = texture.x + 0.25 ;"
            + "texture.y = texture.y - 0.25 ;"
            + "}else if (texture.y > 0.5 && texture.x > 0.5){"
            + "texture.x = texture.x - 0.25 ;"
            + "texture.y = texture.y - 0.25 ;"
            + "}else{"
            + "texture.x = texture.x - 0.25 ;"
            + "texture.y = texture.y + 0.25 ;"
            + "}"
            + "} else if (mirrorsyle == 5) {"
            + "if (texture.x > 0.66) {"
            + "texture.x = texture.x - 0.33;"
            + "if(texture.y > 0.66){"
            + "texture.y = texture.y - 0.33;"
            + "}else if(texture.y<=0.33){"
            + "texture.y = texture.y + 0.33;"
            + "}"
            + "}else if (texture.x > 0.33) {"
            + "if(texture.y > 0.66){"
            + "texture.y = texture.y - 0.33;"
            + "}else if(texture.y<=0.33){"
            + "texture.y = texture.y + 0.33;"
            + "}"
            + "}else{"
            + "texture.x = texture.x + 0.33;"
            + "if(texture.y > 0.66){"
            + "texture.y = texture.y - 0.33;"
            + "}else if(texture.y<=0.33){"
            + "texture.y = texture.y + 0.33;"
            + "}"
            + "}"
            + "}" + "gl_FragColor = texture2D(inputImageTexture, texture);" + "}";
    private int mMirrorStyleLocation;
    private int mMirrorStyle;

    public GPUImageMirror2Filter(String  vertexShader, String  fragmentShader,int iMirrorStyle1) {
        super(vertexShader, fragmentShader);
        mMirrorStyle=iMirrorStyle1;
    }

    @Override
    public void onInit() {
        super.onInit();
        mMirrorStyleLocation = GLES20.glGetUniformLocation(getProgram(),"mirrorsyle");
        // Reapplies the stored style now that mMirrorStyleLocation holds the looked-up location,
        // so a style passed to the constructor reaches the shader.
        setMirrorStyle(mMirrorStyle);
    }
    /**
     * Keeps the field in step with the uniform, so a later onInit restores the same style.
     */
    public void setMirrorStyle(int iStyle){
        mMirrorStyle = iStyle;
        setInteger(mMirrorStyleLocation, mMirrorStyle);
    }
}
