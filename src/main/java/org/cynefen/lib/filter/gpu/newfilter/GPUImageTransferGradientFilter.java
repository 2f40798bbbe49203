/*
 * Supplies the fragment shader for a zoom-and-slide transition between two textures and passes it
 * to the parent, which sets its uniforms. The first texture is offset by moveXY and scaled by
 * mscale. The second texture's scale and offset are interpolated from start to end values by
 * transPercent. Pixels whose mapped coordinate falls outside [0,1] take the background color, and
 * the result mixes the first layer toward the second as progress rises. Two shorter body fragments
 * and a selector for them are also exposed.
 */
package org.cynefen.lib.filter.gpu.newfilter;

public class GPUImageTransferGradientFilter extends GPUImageTransferFilter {

    /**
     * Body fragment that expects pt1 and pt2 to be declared already; it scales around the centre
     * before adding the offset, so with mscale 2, pt1.x 0 maps to 0.25 and 1 maps to 0.75.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL2 =  "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;"
            + "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;"
            + "   lowp vec4 base = vec4(bgColor.rgb,1.0);"
            + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
            + "       base = texture2D(inputImageTexture, pt1);\n"
            + "   }"
            + "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;"
            + "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;"
            + "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);"
            + "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
            + "       overlay = texture2D(inputImageTexture2, pt2);\n"
            + "   }"
            + "   if(overlay.a < 0.1){"
            + "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" /*未填满的边界填充指定颜色*/
            + "   }else{  \n"
            + "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n"
            + "   }  \n";

    /**
     * Body fragment that samples both textures at pt1 and pt2 directly, with no transform or
     * bounds check.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL3 =  ""
            + "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n"
            + "   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n"
            + "   if(overlay.a < 0.1){"
            + "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" /*未填满的边界填充指定颜色*/
            + "   }else{  \n"
            + "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n"
            + "   }  \n" ;

    /**
     * Returns TAIL2 when true and TAIL3 otherwise; the result has no declarations or main wrapper,
     * so callers must add them.
     */
    public static String getShader(boolean isScalAndTransBefore){

        String fFragmentShader = "";

        if (isScalAndTransBefore){
            fFragmentShader = fFragmentShader + TRANSFER_FRAGMENT_SHADER_TAIL2;
        }else{
            fFragmentShader = fFragmentShader + TRANSFER_FRAGMENT_SHADER_TAIL3;
        }

        return fFragmentShader;
    }

    /**
     * Complete shader whose uniform names match those resolved in the parent's onInit. At
     * transPercent 0.5 with mscale2 (1,2), rs is 1.5, so a second-layer coordinate of 0.75 with
     * zero offset samples at 0.5. Output alpha always comes from the first layer. An overlay alpha
     * under 0.1 blends toward bgColor instead of toward the overlay.
     */
    public static final String Trans_FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n"
            + " varying highp vec2 textureCoordinate2;\n"

            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2;\n"

            + " uniform mediump float mscale;\n"
            + " uniform mediump vec2 mscale2;\n"

            + " uniform mediump vec2 moveXY;\n"
            + " uniform mediump vec4 moveXY2;\n"
            + " uniform lowp vec4 bgColor;\n" //背景色

            + " uniform lowp float transPercent;\n" //功能字段,跟特效进度绑定,用于在渐变过程中动画过渡

            + " void main()\n"
            + " {\n"
            + "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" //图层1坐标
            + "   pt1.x = (pt1.x - moveXY.x)/mscale;" //图层1坐标跟随缩放与移动
            + "   pt1.y = (pt1.y - moveXY.y)/mscale;"
            + "   lowp vec4 base = vec4(bgColor.rgb,1.0);" //默认填充颜色
            + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){"
            + "       base = texture2D(inputImageTexture, pt1);\n"
            + "   }"
            + "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" //图层2坐标
            + "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; "
            + "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;"
            + "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;"
            + "   pt2.x = (pt2.x - dx)/rs;"
            + "   pt2.y = (pt2.y - dy)/rs;"

            + "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" //默认填充颜色
            + "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){"
            + "       overlay = texture2D(inputImageTexture2, pt2);\n"
            + "   }"
            + "   if(overlay.a < 0.1){"
            + "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" /*未填满的边界填充指定颜色*/
            + "   }else{  \n"
            + "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n"
            + "   }  \n"
            + " }";

    /**
     * Builds from Trans_FRAGMENT_SHADER, the only complete shader in this class.
     */
    public GPUImageTransferGradientFilter() {
        super(Trans_FRAGMENT_SHADER);
    }

}
