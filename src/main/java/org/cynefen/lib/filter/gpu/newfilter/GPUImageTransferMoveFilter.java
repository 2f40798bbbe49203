/*
 * Builds GLSL fragment shaders for two-image transitions and wraps one in a filter. Each shader is
 * joined from three strings. A header declares the uniforms, copies the two texture coordinates
 * into pt1 and pt2, and sets the flag useP1 to 1. An effect body, driven by transPercent, moves
 * pt1 or pt2 and clears useP1 wherever the second image should show. A tail samples
 * inputImageTexture at pt1 or inputImageTexture2 at pt2, mapping points through scale and offset
 * uniforms and painting bgColor outside the unit square. getInstance(effect) joins header, body
 * and TRANSFER_FRAGMENT_SHADER_TAIL into a new filter; getShader(effect, scaled) returns only body
 * and tail, without the header or main's closing brace.
 */
package org.cynefen.lib.filter.gpu.newfilter;

import android.opengl.GLES20;

/**
 * Bodies are plain GLSL statements, not functions: they run inside main after the header's
 * declarations, so they use pt1, pt2, useP1 and the uniforms directly, and a body that returns
 * early must write gl_FragColor first because the return skips the tail.
 */
public class GPUImageTransferMoveFilter extends GPUImageTransferFilter {

    /**
     * Fallback body, used by getInstance for effect numbers outside 1 to 35. It leaves useP1 at 1,
     * so TRANSFER_FRAGMENT_SHADER_TAIL still runs afterwards and writes gl_FragColor again from
     * pt1 mapped through moveXY and mscale; that later write is the one that stands.
     */
    public static final String TRANSFER_FRAGMENT_SHADER =
            "           gl_FragColor = texture2D(inputImageTexture, pt1);     \n";

    /**
     * Horizontal push split at pt2.x = 1 - transPercent. Left of it texture 1 is read at pt1.x +
     * transPercent; from the split on, texture 2 is read shifted left by 1 - transPercent, but
     * only when isMoveDst is at least 0.5. Example, transPercent 0.3: pt2.x 0.2 reads texture 1 at
     * x 0.5, pt2.x 0.8 reads texture 2 at x 0.1, so the second image's left edge sits on the
     * split.
     */
    public static final String TRANSFER_FRAGMENT_SHADER1 =
            "       if(pt2.x < 1.0 - transPercent) {     \n" +
                    "           pt1.x = pt1.x + transPercent;            }else{     \n" +
                    "           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Mirror of effect 1 with the split at pt2.x = transPercent. Left of it texture 2 is read at
     * pt2.x + (1 - transPercent) when isMoveDst is set, so its right edge meets the split; right
     * of it texture 1 is read at pt1.x - transPercent. Example, transPercent 0.3: pt2.x 0.1 reads
     * texture 2 at 0.8, pt2.x 0.5 reads texture 1 at 0.2.
     */
    public static final String TRANSFER_FRAGMENT_SHADER2 =
            "       if(pt2.x < transPercent){     \n" +
                    "           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           pt1.x = pt1.x - transPercent;     \n" +
                    "       }     \n";

    /**
     * Vertical push split at pt2.y = transPercent. Below the split value texture 2 is read at
     * pt2.y + (1 - transPercent) when isMoveDst is set. Elsewhere pt1.y moves by transPercent,
     * adding when pt1.y differs from pt2.y and subtracting when they match. With matching
     * coordinates, a pixel just under the split reads texture 2 near y 1 and one just past it
     * reads texture 1 near y 0, so the images meet edge to edge.
     */
    public static final String TRANSFER_FRAGMENT_SHADER3 =
            "       if(pt2.y < transPercent){     \n" +
                    "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y + transPercent;     \n" +
                    "           }else{              pt1.y = pt1.y - transPercent;     \n" +
                    "           }       }     \n";

    /**
     * Mirror of effect 3 with the split at pt2.y = 1 - transPercent. Under it pt1.y moves by
     * transPercent, subtracting when pt1.y differs from pt2.y and adding when they match; from the
     * split on texture 2 is read at pt2.y - (1 - transPercent) when isMoveDst is set. Example with
     * matching coordinates, transPercent 0.25: pt2.y 0.5 reads texture 1 at 0.75, pt2.y 0.8 reads
     * texture 2 at 0.05.
     */
    public static final String TRANSFER_FRAGMENT_SHADER4 =
            "       if(pt2.y < 1.0 - transPercent){     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y - transPercent;     \n" +
                    "           }else{              pt1.y = pt1.y + transPercent;     \n" +
                    "           }       }else{     \n" +
                    "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Same split as effect 1, but the step factor sits on texture 1 instead. Texture 2 always
     * slides in at pt2.x - (1 - transPercent), while texture 1 shifts by transPercent only when
     * isMoveDst is set. With isMoveDst 0 the first image stays put and is covered from the right.
     */
    public static final String TRANSFER_FRAGMENT_SHADER5 =
            "       if(pt2.x < 1.0 - transPercent) {     \n" +
                    "           pt1.x = pt1.x + step(0.5,isMoveDst)*transPercent;         }else{     \n" +
                    "           pt2.x = pt2.x - (1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Counterpart of effect 5 for the split at pt2.x = transPercent: texture 2 always enters from
     * the left at pt2.x + (1 - transPercent), and texture 1 shifts left by transPercent only when
     * isMoveDst is set.
     */
    public static final String TRANSFER_FRAGMENT_SHADER6 =
            "       if(pt2.x < transPercent){     \n" +
                    "           pt2.x = pt2.x + (1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           pt1.x = pt1.x - step(0.5,isMoveDst)*transPercent;     \n" +
                    "       }     \n";

    /**
     * Vertical counterpart of effect 6 with the split at pt2.y = transPercent: texture 2 always
     * moves by 1 - transPercent, texture 1 by -transPercent only when isMoveDst is set. Unlike
     * effect 3 there is no pt1.y versus pt2.y test, so texture 1's shift sign is fixed.
     */
    public static final String TRANSFER_FRAGMENT_SHADER7 =
            "       if(pt2.y < transPercent){     \n" +
                    "           pt2.y = pt2.y + 1.0 - transPercent;     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           pt1.y = pt1.y - step(0.5,isMoveDst)*transPercent;     \n" +
                    "       }     \n";

    /**
     * Vertical counterpart of effect 5 with the split at pt2.y = 1 - transPercent. Under the
     * split, texture 1 moves by +transPercent only when isMoveDst is set; from the split on,
     * texture 2 always moves by -(1 - transPercent).
     */
    public static final String TRANSFER_FRAGMENT_SHADER8 =
            "       if(pt2.y < 1.0 - transPercent){     \n" +
                    "           pt1.y = pt1.y + step(0.5,isMoveDst)*transPercent;     \n" +
                    "       }else{     \n" +
                    "           pt2.y = pt2.y - (1.0 - transPercent);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Corner wipe eased by s = 1 - (1 - transPercent)^3, which climbs fast and flattens near the
     * end; for transPercent 0.5, s = 1 - 0.125 = 0.875. Pixels with pt2.x > s and pt2.y >= s read
     * texture 1, shifted by -s in x and by s in y with the sign from the pt1.y versus pt2.y test.
     * Pixels with pt2.x <= s and pt2.y <= s read texture 2, moved by 1 - s on both axes when
     * isMoveDst is set. The two other rectangles write bgColor and return, skipping the tail.
     */
    public static final String TRANSFER_FRAGMENT_SHADER9 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x > s){     \n" +
                    "          if(pt2.y < s){              gl_FragColor = vec4(bgColor.rgb,1.0);              return ;          }           pt1.x = pt1.x - s;     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y + s;     \n" +
                    "           }else{              pt1.y = pt1.y - s;     \n" +
                    "           }       }else{     \n" +
                    "           if(pt2.y > s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Effect 9 mirrored in x. Texture 1 keeps pt2.x < 1 - s with pt2.y >= s and slides by +s in x.
     * Texture 2 fills pt2.x >= 1 - s with pt2.y <= s and, when isMoveDst is set, moves by -(1 - s)
     * in x and +(1 - s) in y. The remaining two rectangles return bgColor.
     */
    public static final String TRANSFER_FRAGMENT_SHADER10 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x < 1.0 - s){     \n" +
                    "           if(pt2.y < s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt1.x = pt1.x + s;     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y + s;     \n" +
                    "           }else{              pt1.y = pt1.y - s;     \n" +
                    "           }       }else{     \n" +
                    "           if(pt2.y > s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Same cubic s, corners taken the other way. Texture 1 keeps pt2.x < 1 - s with pt2.y <= 1 -
     * s, shifted +s in x. Texture 2 fills pt2.x >= 1 - s with pt2.y >= 1 - s, moved by -(1 - s) on
     * both axes when isMoveDst is set. At transPercent 0.5, 1 - s = 0.125, so texture 1 is a 0.125
     * square in one corner and texture 2 covers the opposite 0.875 square; the strips between are
     * bgColor.
     */
    public static final String TRANSFER_FRAGMENT_SHADER11 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x < 1.0 - s){     \n" +
                    "           if(pt2.y > 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt1.x = pt1.x + s;     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y - s;     \n" +
                    "           }else{              pt1.y = pt1.y + s;     \n" +
                    "           }       }else{     \n" +
                    "           if(pt2.y < 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Fourth corner of the cubic family. Texture 1 keeps pt2.x > s with pt2.y <= 1 - s, shifted -s
     * in x. Texture 2 fills pt2.x <= s with pt2.y >= 1 - s, moved by +(1 - s) in x and -(1 - s) in
     * y when isMoveDst is set. The rest returns bgColor.
     */
    public static final String TRANSFER_FRAGMENT_SHADER12 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x > s){     \n" +
                    "           if(pt2.y > 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt1.x = pt1.x - s;     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y - s;     \n" +
                    "           }else{              pt1.y = pt1.y + s;     \n" +
                    "           }       }else{     \n" +
                    "           if(pt2.y < 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Centre split eased by s = 1 - (1 - transPercent)^4. A middle band of pt2.x from 0.5 - s/2 to
     * 0.5 + s/2 shows texture 2 unshifted, and each half of texture 1 is pushed outward by s/2.
     * Example, transPercent 0.5: s = 1 - 0.0625 = 0.9375, the band spans 0.03125 to 0.96875, and
     * pt2.x 0.02 reads texture 1 at 0.02 + 0.46875 = 0.48875.
     */
    public static final String TRANSFER_FRAGMENT_SHADER13 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < 0.5 - s*0.5){     \n" +
                    "           pt1.x = pt1.x + s*0.5;     \n" +
                    "       }else if(pt2.x > 0.5 + s*0.5){     \n" +
                    "           pt1.x = pt1.x - s*0.5;     \n" +
                    "       }else{     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Vertical version of effect 13: the band of pt2.y within s/2 of 0.5 shows texture 2
     * unshifted. Outside it pt1.y moves by s/2, with the sign chosen per side and flipped by the
     * pt1.y versus pt2.y test.
     */
    public static final String TRANSFER_FRAGMENT_SHADER14 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < 0.5 - s*0.5){     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y - s*0.5;     \n" +
                    "           }else{              pt1.y = pt1.y + s*0.5;     \n" +
                    "           }       }else if(pt2.y > 0.5 + s*0.5){     \n" +
                    "           if(pt1.y != pt2.y){              pt1.y = pt1.y + s*0.5;     \n" +
                    "           }else{              pt1.y = pt1.y - s*0.5;     \n" +
                    "           }       }else{     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Texture 2 enters from both side edges with the same quartic s. Strips pt2.x < s/2 and pt2.x
     * > 1 - s/2 read texture 2 shifted toward its centre by 0.5 - s/2, so each strip shows the
     * half that ends at x 0.5; the middle keeps texture 1 unshifted. At transPercent 0 the strips
     * are empty, at 1 they meet at 0.5 with no shift; at 0.5 each is 0.46875 wide and shifted by
     * 0.03125.
     */
    public static final String TRANSFER_FRAGMENT_SHADER15 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < s*0.5){     \n" +
                    "           pt2.x = pt2.x + 0.5 - s*0.5;     \n" +
                    "           useP1 = 0;       }else if(pt2.x > 1.0 - s*0.5){     \n" +
                    "           pt2.x = pt2.x - 0.5 + s*0.5;     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "       }     \n";

    /**
     * Vertical version of effect 15: strips pt2.y < s/2 and pt2.y > 1 - s/2 read texture 2 shifted
     * by 0.5 - s/2 toward its centre, the middle keeps texture 1 unshifted.
     */
    public static final String TRANSFER_FRAGMENT_SHADER16 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < s*0.5){     \n" +
                    "           pt2.y = pt2.y + 0.5 - s*0.5;     \n" +
                    "           useP1 = 0;       }else if(pt2.y > 1.0 - s*0.5){     \n" +
                    "           pt2.y = pt2.y - 0.5 + s*0.5;     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "       }     \n";

    /**
     * Four-way mix of effects 13 and 14 with the same quartic s. Only the four corner squares
     * outside the central cross of half-width s/2 keep texture 1: each is shifted by s/2 in x away
     * from the centre, and by s/2 in y with the sign from the pt1.y versus pt2.y test. The cross
     * shows texture 2 unshifted. At transPercent 0.5 each corner square is 0.03125 wide.
     */
    public static final String TRANSFER_FRAGMENT_SHADER17 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < 0.5 - s*0.5){     \n" +
                    "           if(pt2.y < 0.5 - s*0.5){               pt1.x = pt1.x + s*0.5;" +
                    "              if(pt1.y != pt2.y){                  pt1.y = pt1.y - s*0.5;     \n" +
                    "               }else{                  pt1.y = pt1.y + s*0.5;     \n" +
                    "               }           }else if(pt2.y > 0.5 + s*0.5){               pt1.x = pt1.x + s*0.5;" +
                    "              if(pt1.y != pt2.y){                  pt1.y = pt1.y + s*0.5;     \n" +
                    "               }else{                  pt1.y = pt1.y - s*0.5;     \n" +
                    "               }           }else{               useP1 = 0;           }\n" +
                    "       }else if(pt2.x > 0.5 + s*0.5){     \n" +
                    "           if(pt2.y < 0.5 - s*0.5){               pt1.x = pt1.x - s*0.5;" +
                    "              if(pt1.y != pt2.y){                  pt1.y = pt1.y - s*0.5;     \n" +
                    "               }else{                  pt1.y = pt1.y + s*0.5;     \n" +
                    "               }           }else if(pt2.y > 0.5 + s*0.5){               pt1.x = pt1.x - s*0.5;" +
                    "              if(pt1.y != pt2.y){                  pt1.y = pt1.y + s*0.5;     \n" +
                    "               }else{                  pt1.y = pt1.y - s*0.5;     \n" +
                    "               }           }else{               useP1 = 0;           }\n" +
                    "       }else{     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Counterpart of effect 17 on texture 2. Corner squares of side s/2 read texture 2 shifted
     * toward its centre by 0.5 - s/2 on each axis, so each corner shows the quarter that ends at
     * the point 0.5, 0.5. All other pixels keep useP1 at 1 and read texture 1 unshifted. At
     * transPercent 1, s is 1, the squares fill the frame and the shift is 0.
     */
    public static final String TRANSFER_FRAGMENT_SHADER18 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < s*0.5){     \n" +
                    "           if(pt2.y < s*0.5){               pt2.x = pt2.x + 0.5 - s*0.5;               pt2.y = pt2.y + 0.5 - s*0.5;               useP1 = 0;           }else if(pt2.y > 1.0 - s*0.5){               pt2.x = pt2.x + 0.5 - s*0.5;               pt2.y = pt2.y - 0.5 + s*0.5;               useP1 = 0;           }else{           }\n" +
                    "       }else if(pt2.x > 1.0 - s*0.5){     \n" +
                    "           if(pt2.y < s*0.5){               pt2.x = pt2.x - 0.5 + s*0.5;               pt2.y = pt2.y + 0.5 -  s*0.5;               useP1 = 0;           }else if(pt2.y > 1.0 - s*0.5){               pt2.x = pt2.x - 0.5 + s*0.5;               pt2.y = pt2.y - 0.5 + s*0.5;               useP1 = 0;           }else{           }\n" +
                    "       }else{       }     \n";

    /**
     * Effect 5 with the split eased: s = 1 - (1 - transPercent)^4 replaces transPercent, so the
     * split at pt2.x = 1 - s races from 1 toward 0. At transPercent 0.5 it already sits at 0.0625.
     */
    public static final String TRANSFER_FRAGMENT_SHADER19 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < 1.0 - s) {                pt1.x = pt1.x + step(0.5,isMoveDst)*s;         }else{                pt2.x = pt2.x - (1.0 - s);                useP1 = 0;       }     ";

    /**
     * Effect 6 eased the same way: the split at pt2.x = s moves fast early, texture 2 always
     * shifts by 1 - s, and texture 1 by -s only when isMoveDst is set.
     */
    public static final String TRANSFER_FRAGMENT_SHADER20 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < s){     \n" +
                    "           pt2.x = pt2.x + (1.0 - s);     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           pt1.x = pt1.x - step(0.5,isMoveDst)*s;     \n" +
                    "       }     \n";

    /**
     * Effect 7 eased by the quartic s, with one change: texture 1's y shift of s, applied only
     * when isMoveDst is set, takes its sign from the pt1.y versus pt2.y test.
     */
    public static final String TRANSFER_FRAGMENT_SHADER21 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < s){     \n" +
                    "           pt2.y = pt2.y + 1.0 - s;     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           if(pt1.y != pt2.y){               pt1.y = pt1.y + step(0.5,isMoveDst)*s;           }else{               pt1.y = pt1.y - step(0.5,isMoveDst)*s;           }       }     \n";

    /**
     * Effect 8 eased by the quartic s, again with texture 1's y shift signed by the pt1.y versus
     * pt2.y test and applied only when isMoveDst is set.
     */
    public static final String TRANSFER_FRAGMENT_SHADER22 =
            "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < 1.0 - s){     \n" +
                    "           if(pt1.y != pt2.y){               pt1.y = pt1.y - step(0.5,isMoveDst)*s;           }else{               pt1.y = pt1.y + step(0.5,isMoveDst)*s;           }       }else{     \n" +
                    "           pt2.y = pt2.y - (1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Effect 1 with an ease-in: s = transPercent^4 replaces transPercent, so motion starts slowly.
     * At transPercent 0.5, s = 0.0625 and the split sits at pt2.x 0.9375; at 1 it reaches 0.
     */
    public static final String TRANSFER_FRAGMENT_SHADER23 =
            "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.x < 1.0 - s) {     \n" +
                    "           pt1.x = pt1.x + s;            }else{     \n" +
                    "           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Effect 2 with the same s = transPercent^4 ease-in; the split at pt2.x = s creeps at first.
     */
    public static final String TRANSFER_FRAGMENT_SHADER24 =
            "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.x < s){     \n" +
                    "           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           pt1.x = pt1.x - s;     \n" +
                    "       }     \n";

    /**
     * Effect 3 with the s = transPercent^4 ease-in, keeping the pt1.y versus pt2.y sign test for
     * texture 1.
     */
    public static final String TRANSFER_FRAGMENT_SHADER25 =
            "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.y < s){     \n" +
                    "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }else{     \n" +
                    "           if(pt1.y != pt2.y){               pt1.y = pt1.y + s;           }else{               pt1.y = pt1.y - s;           }       }     \n";

    /**
     * Effect 4 with the s = transPercent^4 ease-in, keeping the pt1.y versus pt2.y sign test for
     * texture 1.
     */
    public static final String TRANSFER_FRAGMENT_SHADER26 =
            "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.y < 1.0 - s){     \n" +
                    "           if(pt1.y != pt2.y){               pt1.y = pt1.y - s;           }else{               pt1.y = pt1.y + s;           }       }else{     \n" +
                    "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                    "           useP1 = 0;       }     \n";

    /**
     * Crossfade with a ripple, not a split: gl_FragColor is mix(base, overlay, transPercent). pt1
     * maps as (pt1 - moveXY)/mscale and pt2 as (pt2 - moveXY2.xy)/mscale2.x on both axes;
     * out-of-range points give bgColor. In-range points get 0.01 * sin offsets. For texture 1,
     * motion and angle are 20 * t * (1 - t): 0 at both ends, 5 at t 0.5, so the wobble peaks
     * mid-way. For texture 2 they fall linearly from 10 and 20 to 0. No tail is needed.
     */
    public static final String TRANSFER_FRAGMENT_SHADER27 =
            "       pt1.x = pt1.x/mscale;" +  //当分辨率不一样时，对齐
                    "        pt1.y = pt1.y/mscale;" +  //当分辨率不一样时，对齐
                    "        pt1.x = pt1.x - moveXY.x/mscale;" + //变换的坐标也要除以mscale
                    "       pt1.y = pt1.y - moveXY.y/mscale;" +
                    "       highp float motion = 20.0*transPercent*(1.0-transPercent);\n" +
                    "       highp float angle = 20.0*transPercent*(1.0-transPercent);" +
                    "       highp vec4 base;" +
                    "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                    "           base = vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           pt1.x = pt1.x + 0.01 * sin(motion + pt1.x * angle);\n" +
                    "           pt1.y = pt1.y + 0.01 * sin(motion + pt1.y * angle);\n" +
                    "           base = texture2D(inputImageTexture, pt1);\n" +
                    "       }" +
                    "       highp vec4 overlay;" +
                    "       pt2.x = pt2.x/mscale2.x;" +  //当分辨率不一样时，对齐
                    "        pt2.y = pt2.y/mscale2.x;" +  //当分辨率不一样时，对齐
                    "        pt2.x = pt2.x - moveXY2.x/mscale2.x;" + //变换的坐标也要除以mscale
                    "       pt2.y = pt2.y - moveXY2.y/mscale2.x;" +
                    "       if(pt2.x<0.0 || pt2.x>1.0 || pt2.y<0.0 || pt2.y>1.0){" +
                    "           overlay=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           motion = 10.0*(1.0-transPercent);" +
                    "           angle = 20.0*(1.0-transPercent);" +
                    "           pt2.x = pt2.x + 0.01 * sin(motion + pt2.x * angle);\n" +
                    "           pt2.y = pt2.y + 0.01 * sin(motion + pt2.y * angle);\n" +
                    "           overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "       }" +
                    "       gl_FragColor = vec4(mix(base.rgb,overlay.rgb,transPercent),1.0);\n";

    /**
     * Effect 27 using the centred mapping ((m - 1) * 0.5 + p) / m + offset instead of (p - offset)
     * / m; getShader emits the same text for effect 27 when scaled is true. With m 2 and zero
     * offset, p 0 maps to 0.25 and p 1 to 0.75, zooming into the centre; with m 0.5, p 0 maps to
     * -0.5 and falls back to bgColor.
     */
    public static final String TRANSFER_FRAGMENT_SHADER27_2 =
            "       highp float motion = 20.0*transPercent*(1.0-transPercent);\n" +
                    "       highp float angle = 20.0*transPercent*(1.0-transPercent);" +
                    "       pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                    "       pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                    "       highp vec4 base;" +
                    "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                    "           base = vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           pt1.x = pt1.x + 0.01 * sin(motion + pt1.x * angle);\n" +
                    "           pt1.y = pt1.y + 0.01 * sin(motion + pt1.y * angle);\n" +
                    "           base = texture2D(inputImageTexture, pt1);\n" +
                    "       }" +
                    "       highp vec4 overlay;" +
                    "       pt2.x = ((mscale2.x - 1.0)*0.5 + pt2.x)/mscale2.x + moveXY2.x;" +
                    "       pt2.y = ((mscale2.x - 1.0)*0.5 + pt2.y)/mscale2.x + moveXY2.y;" +
                    "       if(pt2.x<0.0 || pt2.x>1.0 || pt2.y<0.0 || pt2.y>1.0){" +
                    "           overlay=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           motion = 10.0*(1.0-transPercent);" +
                    "           angle = 20.0*(1.0-transPercent);" +
                    "           pt2.x = pt2.x + 0.01 * sin(motion + pt2.x * angle);\n" +
                    "           pt2.y = pt2.y + 0.01 * sin(motion + pt2.y * angle);\n" +
                    "           overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "       }" +
                    "       gl_FragColor = vec4(mix(base.rgb,overlay.rgb,transPercent),1.0);\n";

    /**
     * Effect 27 without any mapping or bounds test, only the ripple and the crossfade; getShader
     * emits the same text for effect 27 when scaled is false.
     */
    public static final String TRANSFER_FRAGMENT_SHADER27_3 =
            "   highp float motion = 20.0*transPercent*(1.0-transPercent);\n" +
                    "   highp float angle = 20.0*transPercent*(1.0-transPercent);" +
                    "" +
                    "   pt1.x = pt1.x + 0.01 * sin(motion + pt1.x * angle);\n" +
                    "   pt1.y = pt1.y + 0.01 * sin(motion + pt1.y * angle);\n" +
                    "   highp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                    "" +
                    "   motion = 10.0*(1.0-transPercent);" +
                    "   angle = 20.0*(1.0-transPercent);" +
                    "" +
                    "   pt2.x = pt2.x + 0.01 * sin(motion + pt2.x * angle);\n" +
                    "   pt2.y = pt2.y + 0.01 * sin(motion + pt2.y * angle);\n" +
                    "   highp vec4 overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   gl_FragColor = vec4(mix(base.rgb,overlay.rgb,transPercent),1.0);\n";

    /**
     * Diagonal split on pt1, eased by s = 1 - (1 - transPercent)^2. Where pt1.y - pt1.x >= s the
     * point moves by (+s/2, -s/2); where pt1.x - pt1.y >= s it moves by (-s/2, +s/2). The two
     * triangles of texture 1 slide apart along the diagonal, and the band between shows texture 2
     * at pt2 unmoved. Example, transPercent 0.5: s = 0.75, and pt1 (0.1, 0.9) qualifies, reading
     * texture 1 at (0.475, 0.525).
     */
    public static final String TRANSFER_FRAGMENT_SHADER28 =
            "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s; \n" +
                    "if (pt1.x + s <= pt1.y){" +
                    "     pt1.x += s * 0.5;" +
                    "     pt1.y -= s * 0.5;" +
                    "}else if (pt1.x - s >= pt1.y){" +
                    "     pt1.x -= s * 0.5;" +
                    "     pt1.y += s * 0.5;" +
                    "}else" +
                    "     useP1 = 0;";

    /**
     * Anti-diagonal version of effect 28. Where pt1.x + pt1.y >= 1 + s the point moves by (-s/2,
     * -s/2); where it is <= 1 - s it moves by (+s/2, +s/2). The band around x + y = 1 shows
     * texture 2. Example, transPercent 0.5: s = 0.75, pt1 (0.9, 0.9) sums to 1.8, is at least
     * 1.75, and reads (0.525, 0.525).
     */
    public static final String TRANSFER_FRAGMENT_SHADER29 =
            "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s; \n" +
                    "if (-pt1.x + 1.0 + s <= pt1.y){" +
                    "     pt1.x -= s * 0.5;" +
                    "     pt1.y -= s * 0.5;" +
                    "}else if (-pt1.x + 1.0 - s >= pt1.y){" +
                    "     pt1.x += s * 0.5;" +
                    "     pt1.y += s * 0.5;" +
                    "}else" +
                    "     useP1 = 0;";

    /**
     * Texture 2 slides in along the diagonal, with d = 1 - s = (1 - transPercent)^4. Where pt2.y -
     * pt2.x >= d, texture 2 is read at (x + d/2, y - d/2); where pt2.x - pt2.y >= d, at (x - d/2,
     * y + d/2). Everything else keeps texture 1 unmoved. At transPercent 0, d is 1 and only the
     * exact corners qualify; the triangles grow until they meet at transPercent 1.
     */
    public static final String TRANSFER_FRAGMENT_SHADER30 =
            "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s * s * s; \n" +
                    "if (pt2.x + 1.0 - s <= pt2.y){" +
                    "     pt2.x += (1.0 - s) * 0.5;" +
                    "     pt2.y -= (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}else if (pt2.x - 1.0 + s >= pt2.y){" +
                    "     pt2.x -= (1.0 - s) * 0.5;" +
                    "     pt2.y += (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}";

    /**
     * Anti-diagonal version of effect 30 with the same d = 1 - s. Where pt2.x + pt2.y - 1 >= d,
     * texture 2 is read at (x - d/2, y - d/2); where 1 - (pt2.x + pt2.y) >= d, at (x + d/2, y +
     * d/2). Otherwise texture 1 shows unmoved.
     */
    public static final String TRANSFER_FRAGMENT_SHADER31 =
            "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s * s * s; \n" +
                    "if (-pt2.x + 2.0 - s <= pt2.y){" +
                    "     pt2.x -= (1.0 - s) * 0.5;" +
                    "     pt2.y -= (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}else if (-pt2.x + s >= pt2.y){" +
                    "     pt2.x += (1.0 - s) * 0.5;" +
                    "     pt2.y += (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}";

    /**
     * Wavy vertical band of texture 2 with s = transPercent^2 and c = sin(4*pi*pt1.y + 3*pi/2)/6,
     * between -1/6 and 1/6. step(a, b) is 0 when b < a, else 1, so each 1 - step factor is a
     * strict comparison. Their product is 1, making useP1 0, only when |pt1.x - 0.5 - c| < s. No
     * coordinate moves. Example, transPercent 0.5: s 0.25; at pt1.y 0, c is about -1/6, so the
     * band spans x of about 0.083 to 0.583.
     */
    public static final String TRANSFER_FRAGMENT_SHADER32 =
            "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(pt1.x - 0.5 + s, " +
                    "                     sin(4.0 * pi * pt1.y + 3.0 * pi / 2.0) / 6.0))" +
                    "            * (1.0 - step(sin(4.0 * pi * pt1.y + 3.0 * pi / 2.0) / 6.0, " +
                    "                     pt1.x - 0.5 - s))" +
                    "            );";

    /**
     * Effect 32 with the axes swapped: the band of half-width s = transPercent^2 follows the curve
     * pt1.y = 0.5 + sin(4*pi*pt1.x + 3*pi/2)/6, giving a horizontal wavy opening.
     */
    public static final String TRANSFER_FRAGMENT_SHADER33 =
            "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(pt1.y - 0.5 + s, " +
                    "                     sin(4.0 * pi * pt1.x + 3.0 * pi / 2.0) / 6.0))" +
                    "            * (1.0 - step(sin(4.0 * pi * pt1.x + 3.0 * pi / 2.0) / 6.0, " +
                    "                     pt1.y - 0.5 - s))" +
                    "            );";

    /**
     * Diagonal wavy band. With u = pt1.x + pt1.y, the edge value is g = sqrt(2)/2 * (sqrt(2)/2 * u
     * + sin(2*pi*u + 3*pi/2)/5), that is 0.5 * u plus a wave of amplitude about 0.14. Pixels with
     * |pt1.y - g| < 0.8 * s read texture 2, where s = transPercent^2. At transPercent 1 the
     * half-width reaches 0.8.
     */
    public static final String TRANSFER_FRAGMENT_SHADER34 =
            "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.x + pt1.y) + " +
                    "sin(2.0 * pi * (pt1.x + pt1.y) + 3.0 * pi / 2.0) / 5.0) + 0.8 * s, " +
                    "                     pt1.y))" +
                    "            * (1.0 - step(pt1.y, " +
                    "                     sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.x + pt1.y) + " +
                    "sin(2.0 * pi * (pt1.x + pt1.y) + 3.0 * pi / 2.0) / 5.0) - 0.8 * s))" +
                    "            );";

    /**
     * Anti-diagonal twin of effect 34. It uses v = pt1.y - pt1.x in the wave and lifts the curve
     * by 0.5, so the band of half-width 0.8 * s runs across the other diagonal.
     */
    public static final String TRANSFER_FRAGMENT_SHADER35 =
            "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.y - pt1.x) + " +
                    "sin(2.0 * pi * (pt1.y - pt1.x) + 3.0 * pi / 2.0) / 5.0) + 0.5 + 0.8 * s, " +
                    "                     pt1.y))" +
                    "            * (1.0 - step(pt1.y, " +
                    "                     sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.y - pt1.x) + " +
                    "sin(2.0 * pi * (pt1.y - pt1.x) + 3.0 * pi / 2.0) / 5.0) + 0.5 - 0.8 * s))" +
                    "            );";

    /**
     * Default tail for getInstance; its last brace closes main. pt1 maps as (pt1 - moveXY)/mscale,
     * scaling about the origin corner: mscale 2 turns 0.8 into 0.4. For texture 2, scale and
     * offset are interpolated by transPercent: mscale2.x to .y, x offset moveXY2.r to .b, y offset
     * .g to .a. Example, transPercent 0.5, mscale2 (1, 2), moveXY2.r 0, .b 0.2: rs 1.5, dx 0.1,
     * and pt2.x 0.55 reads (0.55 - 0.1)/1.5 = 0.3. Points outside [0, 1] paint bgColor.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL =
            "   if(useP1==1){" +
                    "       pt1.x = (pt1.x - moveXY.x)/mscale;" + //变换的坐标也要除以mscale
                    "       pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "       lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                    "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           gl_FragColor = texture2D(inputImageTexture, pt1);     \n" +
                    "       }" +
                    "   }else{" +
                    "       mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "       mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "       mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "       pt2.x = (pt2.x - dx)/rs;" +
                    "       pt2.y = (pt2.y - dy)/rs;" +
                    "       if(pt2.x<0.0 || pt2.x>1.0 || pt2.y<0.0 || pt2.y>1.0){" +
                    "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           gl_FragColor = texture2D(inputImageTexture2, pt2);     \n" +
                    "       }" +
                    "   }" +
                    "}";

    /**
     * Tail with the centred ((m - 1) * 0.5 + p) / m + offset mapping on both textures, painting
     * bgColor outside the unit square; it leaves main open.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL2 =
            "   if(useP1==1){" +
                    "       pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                    "       pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                    "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                    "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           gl_FragColor = texture2D(inputImageTexture, pt1);     \n" +
                    "       }" +
                    "   }else{" +
                    "       pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;" +
                    "       pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;" +
                    "       if(pt2.x<0.0 || pt2.x>1.0 || pt2.y<0.0 || pt2.y>1.0){" +
                    "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                    "       }else{" +
                    "           gl_FragColor = texture2D(inputImageTexture2, pt2);     \n" +
                    "       }" +
                    "   }";

    /**
     * Minimal tail: samples texture 1 at pt1 or texture 2 at pt2 by useP1, with no mapping or
     * bounds test; it leaves main open.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_TAIL3 =
            "   if(useP1==1){" +
                    "       gl_FragColor = texture2D(inputImageTexture, pt1);     \n" +
                    "   }else{" +
                    "       gl_FragColor = texture2D(inputImageTexture2, pt2);     \n" +
                    "   }";

    /**
     * Location of the isMoveDst uniform in the linked program, filled in by onInit.
     */
    private int isMoveDstLocation;
    /**
     * Last requested move flag, kept so onInitialized can push it once the location is known; it
     * defaults to true, which sends 1 to the shader.
     */
    private boolean isMoveDst = true;

    /**
     * fragmentShader is handed to the superclass as the whole fragment program, so it has to
     * declare the uniforms this class and the tails use and close main, as the strings from
     * getInstance do.
     */
    public GPUImageTransferMoveFilter(String fragmentShader) {
        super(fragmentShader);
    }

    /**
     * Maps effect 1 to 35 to the matching body constant, and any other value, including 0 and
     * negatives, to the fallback body. Every call joins a fresh shader string and builds a new
     * filter; nothing is cached. Apart from 27, all bodies share TRANSFER_FRAGMENT_SHADER_TAIL,
     * which also closes main.
     */
    public static GPUImageTransferMoveFilter getInstance(int effect) {
        if (effect == 1) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER1 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 2) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER2 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 3) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER3 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 4) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER4 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 5) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER5 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 6) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER6 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 7) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER7 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 8) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER8 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 9) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER9 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 10) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER10 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 11) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER11 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 12) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER12 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 13) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER13 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 14) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER14 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 15) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER15 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 16) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER16 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 17) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER17 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 18) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER18 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 19) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER19 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 20) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER20 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 21) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER21 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 22) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER22 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 23) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER23 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 24) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER24 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 25) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER25 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 26) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER26 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 27) {
            // TRANSFER_FRAGMENT_SHADER27 writes gl_FragColor itself and has no useP1 branch, so
            // only the closing brace of main is added in place of a tail.
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER27 + "}");
        } else if (effect == 28) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER28 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 29) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER29 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 30) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER30 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 31) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER31 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 32) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER32 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 33) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER33 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 34) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER34 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else if (effect == 35) {
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER35 + TRANSFER_FRAGMENT_SHADER_TAIL);
        } else {
            // Fallback for unknown effects; the tail still runs and its write of gl_FragColor is
            // the one kept.
            return new GPUImageTransferMoveFilter(TRANSFER_FRAGMENT_SHADER_HEADER + TRANSFER_FRAGMENT_SHADER + TRANSFER_FRAGMENT_SHADER_TAIL);
        }

    }

    @Override
    public void onInit() {
        super.onInit();
        // The lookup reads getProgram(), so it follows super.onInit(). Per OpenGL ES,
        // glGetUniformLocation gives -1 when the name is not an active uniform, as when a body
        // never reads isMoveDst and the compiler drops it.
        isMoveDstLocation = GLES20.glGetUniformLocation(getProgram(), "isMoveDst");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored flag once the filter is initialized, so a value chosen through the
        // field's default or an earlier call reaches the shader.
        setMoveDstTexture(isMoveDst);
    }

    /**
     * Bodies test the value with step(0.5, isMoveDst), which yields 1 for 1.0 and 0 for 0.0, so
     * this flag decides whether the step-weighted coordinate shifts happen.
     */
    @Override
    public void setMoveDstTexture(boolean isMoveDst) {
        this.isMoveDst = isMoveDst;
        // Written as a float because the shader declares isMoveDst as lowp float; 1 and 0 sit well
        // clear of the 0.5 step edge.
        if (this.isMoveDst) {
            setFloat(isMoveDstLocation, 1);
        } else {
            setFloat(isMoveDstLocation, 0);
        }
    }

    /**
     * Shared start of every shader getInstance builds. It declares the samplers and the scale,
     * offset, colour, progress and move uniforms the bodies and tails read, then opens main
     * without closing it. pt1 and pt2 are writable copies of the two varyings, and useP1 starts at
     * 1, so any pixel a body does not claim for texture 2 reads texture 1.
     */
    public static final String TRANSFER_FRAGMENT_SHADER_HEADER =
            " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" + //textureCoordinate2为变换目标层
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " uniform lowp float isMoveDst;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.xy);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.xy);" +
                    "   int useP1 = 1;";

    /**
     * Returns only the effect body plus a tail, without TRANSFER_FRAGMENT_SHADER_HEADER or main's
     * closing brace, so the caller must add both. scaled picks the tail: true maps each point with
     * the centred ((m - 1) * 0.5 + p) / m + offset form and paints bgColor outside the unit
     * square; false samples pt1 or pt2 as the body left them. Unlike getInstance, effect 27 also
     * follows scaled here, and the fallback gets no tail at all.
     */
    public static String getShader(int effect, boolean scaled) {
        // Starts empty; exactly one branch below appends a body, and the tail is appended
        // afterwards only for effects 1 to 35.
        String str = "";
        if (effect == 1) {
            // These bodies repeat the text of the matching TRANSFER_FRAGMENT_SHADERn constants
            // instead of referencing them, so a change to an effect has to be made in both places.
            str +=
                    "       if(pt2.x < 1.0 - transPercent) {     \n" +
                            "           pt1.x = pt1.x + transPercent;            }else{     \n" +
                            "           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 2) {
            str +=
                    "       if(pt2.x < transPercent){     \n" +
                            "           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           pt1.x = pt1.x - transPercent;     \n" +
                            "       }     \n";
        } else if (effect == 3) {
            str +=
                    "       if(pt2.y < transPercent){     \n" +
                            "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y + transPercent;     \n" +
                            "           }else{              pt1.y = pt1.y - transPercent;     \n" +
                            "           }       }     \n";
        } else if (effect == 4) {
            str +=
                    "       if(pt2.y < 1.0 - transPercent){     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y - transPercent;     \n" +
                            "           }else{              pt1.y = pt1.y + transPercent;     \n" +
                            "           }       }else{     \n" +
                            "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 5) {
            str +=
                    "       if(pt2.x < 1.0 - transPercent) {     \n" +
                            "           pt1.x = pt1.x + step(0.5,isMoveDst)*transPercent;         }else{     \n" +
                            "           pt2.x = pt2.x - (1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 6) {
            str +=
                    "       if(pt2.x < transPercent){     \n" +
                            "           pt2.x = pt2.x + (1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           pt1.x = pt1.x - step(0.5,isMoveDst)*transPercent;     \n" +
                            "       }     \n";
        } else if (effect == 7) {
            str +=
                    "       if(pt2.y < transPercent){     \n" +
                            "           pt2.y = pt2.y + 1.0 - transPercent;     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           pt1.y = pt1.y - step(0.5,isMoveDst)*transPercent;     \n" +
                            "       }     \n";
        } else if (effect == 8) {
            str +=
                    "       if(pt2.y < 1.0 - transPercent){     \n" +
                            "           pt1.y = pt1.y + step(0.5,isMoveDst)*transPercent;     \n" +
                            "       }else{     \n" +
                            "           pt2.y = pt2.y - (1.0 - transPercent);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 9) {
            // Cubic-eased corner wipe; its bgColor branches return from main before either tail
            // runs, whichever value scaled has.
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x > s){     \n" +
                            "          if(pt2.y < s){              gl_FragColor = vec4(bgColor.rgb,1.0);              return ;          }           pt1.x = pt1.x - s;     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y + s;     \n" +
                            "           }else{              pt1.y = pt1.y - s;     \n" +
                            "           }       }else{     \n" +
                            "           if(pt2.y > s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 10) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x < 1.0 - s){     \n" +
                            "           if(pt2.y < s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt1.x = pt1.x + s;     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y + s;     \n" +
                            "           }else{              pt1.y = pt1.y - s;     \n" +
                            "           }       }else{     \n" +
                            "           if(pt2.y > s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 11) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x < 1.0 - s){     \n" +
                            "           if(pt2.y > 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt1.x = pt1.x + s;     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y - s;     \n" +
                            "           }else{              pt1.y = pt1.y + s;     \n" +
                            "           }       }else{     \n" +
                            "           if(pt2.y < 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 12) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s;       if(pt2.x > s){     \n" +
                            "           if(pt2.y > 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt1.x = pt1.x - s;     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y - s;     \n" +
                            "           }else{              pt1.y = pt1.y + s;     \n" +
                            "           }       }else{     \n" +
                            "           if(pt2.y < 1.0 - s){               gl_FragColor = vec4(bgColor.rgb, 1.0);               return ;           }           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 13) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < 0.5 - s*0.5){     \n" +
                            "           pt1.x = pt1.x + s*0.5;     \n" +
                            "       }else if(pt2.x > 0.5 + s*0.5){     \n" +
                            "           pt1.x = pt1.x - s*0.5;     \n" +
                            "       }else{     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 14) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < 0.5 - s*0.5){     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y - s*0.5;     \n" +
                            "           }else{              pt1.y = pt1.y + s*0.5;     \n" +
                            "           }       }else if(pt2.y > 0.5 + s*0.5){     \n" +
                            "           if(pt1.y != pt2.y){              pt1.y = pt1.y + s*0.5;     \n" +
                            "           }else{              pt1.y = pt1.y - s*0.5;     \n" +
                            "           }       }else{     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 15) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < s*0.5){     \n" +
                            "           pt2.x = pt2.x + 0.5 - s*0.5;     \n" +
                            "           useP1 = 0;       }else if(pt2.x > 1.0 - s*0.5){     \n" +
                            "           pt2.x = pt2.x - 0.5 + s*0.5;     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "       }     \n";
        } else if (effect == 16) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < s*0.5){     \n" +
                            "           pt2.y = pt2.y + 0.5 - s*0.5;     \n" +
                            "           useP1 = 0;       }else if(pt2.y > 1.0 - s*0.5){     \n" +
                            "           pt2.y = pt2.y - 0.5 + s*0.5;     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "       }     \n";
        } else if (effect == 17) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < 0.5 - s*0.5){     \n" +
                            "           if(pt2.y < 0.5 - s*0.5){               pt1.x = pt1.x + s*0.5;" +
                            "              if(pt1.y != pt2.y){                  pt1.y = pt1.y - s*0.5;     \n" +
                            "               }else{                  pt1.y = pt1.y + s*0.5;     \n" +
                            "               }           }else if(pt2.y > 0.5 + s*0.5){               pt1.x = pt1.x + s*0.5;" +
                            "              if(pt1.y != pt2.y){                  pt1.y = pt1.y + s*0.5;     \n" +
                            "               }else{                  pt1.y = pt1.y - s*0.5;     \n" +
                            "               }           }else{               useP1 = 0;           }\n" +
                            "       }else if(pt2.x > 0.5 + s*0.5){     \n" +
                            "           if(pt2.y < 0.5 - s*0.5){               pt1.x = pt1.x - s*0.5;" +
                            "              if(pt1.y != pt2.y){                  pt1.y = pt1.y - s*0.5;     \n" +
                            "               }else{                  pt1.y = pt1.y + s*0.5;     \n" +
                            "               }           }else if(pt2.y > 0.5 + s*0.5){               pt1.x = pt1.x - s*0.5;" +
                            "              if(pt1.y != pt2.y){                  pt1.y = pt1.y + s*0.5;     \n" +
                            "               }else{                  pt1.y = pt1.y - s*0.5;     \n" +
                            "               }           }else{               useP1 = 0;           }\n" +
                            "       }else{     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 18) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < s*0.5){     \n" +
                            "           if(pt2.y < s*0.5){               pt2.x = pt2.x + 0.5 - s*0.5;               pt2.y = pt2.y + 0.5 - s*0.5;               useP1 = 0;           }else if(pt2.y > 1.0 - s*0.5){               pt2.x = pt2.x + 0.5 - s*0.5;               pt2.y = pt2.y - 0.5 + s*0.5;               useP1 = 0;           }else{           }\n" +
                            "       }else if(pt2.x > 1.0 - s*0.5){     \n" +
                            "           if(pt2.y < s*0.5){               pt2.x = pt2.x - 0.5 + s*0.5;               pt2.y = pt2.y + 0.5 -  s*0.5;               useP1 = 0;           }else if(pt2.y > 1.0 - s*0.5){               pt2.x = pt2.x - 0.5 + s*0.5;               pt2.y = pt2.y - 0.5 + s*0.5;               useP1 = 0;           }else{           }\n" +
                            "       }else{       }     \n";
        } else if (effect == 19) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < 1.0 - s) {                pt1.x = pt1.x + step(0.5,isMoveDst)*s;         }else{                pt2.x = pt2.x - (1.0 - s);                useP1 = 0;       }     ";
        } else if (effect == 20) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.x < s){     \n" +
                            "           pt2.x = pt2.x + (1.0 - s);     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           pt1.x = pt1.x - step(0.5,isMoveDst)*s;     \n" +
                            "       }     \n";
        } else if (effect == 21) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < s){     \n" +
                            "           pt2.y = pt2.y + 1.0 - s;     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           if(pt1.y != pt2.y){               pt1.y = pt1.y + step(0.5,isMoveDst)*s;           }else{               pt1.y = pt1.y - step(0.5,isMoveDst)*s;           }       }     \n";
        } else if (effect == 22) {
            str +=
                    "       highp float s = 1.0-transPercent;       s = 1.0 - s*s*s*s;       if(pt2.y < 1.0 - s){     \n" +
                            "           if(pt1.y != pt2.y){               pt1.y = pt1.y - step(0.5,isMoveDst)*s;           }else{               pt1.y = pt1.y + step(0.5,isMoveDst)*s;           }       }else{     \n" +
                            "           pt2.y = pt2.y - (1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 23) {
            str +=
                    "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.x < 1.0 - s) {     \n" +
                            "           pt1.x = pt1.x + s;            }else{     \n" +
                            "           pt2.x = pt2.x - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 24) {
            str +=
                    "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.x < s){     \n" +
                            "           pt2.x = pt2.x + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           pt1.x = pt1.x - s;     \n" +
                            "       }     \n";
        } else if (effect == 25) {
            str +=
                    "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.y < s){     \n" +
                            "           pt2.y = pt2.y + step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }else{     \n" +
                            "           if(pt1.y != pt2.y){               pt1.y = pt1.y + s;           }else{               pt1.y = pt1.y - s;           }       }     \n";
        } else if (effect == 26) {
            str +=
                    "       highp float s = transPercent*transPercent*transPercent*transPercent;       if(pt2.y < 1.0 - s){     \n" +
                            "           if(pt1.y != pt2.y){               pt1.y = pt1.y - s;           }else{               pt1.y = pt1.y + s;           }       }else{     \n" +
                            "           pt2.y = pt2.y - step(0.5,isMoveDst)*(1.0 - s);     \n" +
                            "           useP1 = 0;       }     \n";
        } else if (effect == 27) {
            // Same text as TRANSFER_FRAGMENT_SHADER27_2: the centred mapping before the ripple,
            // with bgColor for points outside the unit square.
            if (scaled) {
                str +=
                        "       highp float motion = 20.0*transPercent*(1.0-transPercent);\n" +
                                "       highp float angle = 20.0*transPercent*(1.0-transPercent);" +
                                "       pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                                "       pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                                "       highp vec4 base;" +
                                "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                                "           base = vec4(bgColor.rgb,1.0);" +
                                "       }else{" +
                                "           pt1.x = pt1.x + 0.01 * sin(motion + pt1.x * angle);\n" +
                                "           pt1.y = pt1.y + 0.01 * sin(motion + pt1.y * angle);\n" +
                                "           base = texture2D(inputImageTexture, pt1);\n" +
                                "       }" +
                                "       highp vec4 overlay;" +
                                "       pt2.x = ((mscale2.x - 1.0)*0.5 + pt2.x)/mscale2.x + moveXY2.x;" +
                                "       pt2.y = ((mscale2.x - 1.0)*0.5 + pt2.y)/mscale2.x + moveXY2.y;" +
                                "       if(pt2.x<0.0 || pt2.x>1.0 || pt2.y<0.0 || pt2.y>1.0){" +
                                "           overlay=vec4(bgColor.rgb,1.0);" +
                                "       }else{" +
                                "           motion = 10.0*(1.0-transPercent);" +
                                "           angle = 20.0*(1.0-transPercent);" +
                                "           pt2.x = pt2.x + 0.01 * sin(motion + pt2.x * angle);\n" +
                                "           pt2.y = pt2.y + 0.01 * sin(motion + pt2.y * angle);\n" +
                                "           overlay = texture2D(inputImageTexture2, pt2);\n" +
                                "       }" +
                                "       gl_FragColor = vec4(mix(base.rgb,overlay.rgb,transPercent),1.0);\n";
            } else {
                // Same text as TRANSFER_FRAGMENT_SHADER27_3: ripple and crossfade on the raw
                // coordinates, with no bounds test.
                str +=
                        "   highp float motion = 20.0*transPercent*(1.0-transPercent);\n" +
                                "   highp float angle = 20.0*transPercent*(1.0-transPercent);" +
                                "" +
                                "   pt1.x = pt1.x + 0.01 * sin(motion + pt1.x * angle);\n" +
                                "   pt1.y = pt1.y + 0.01 * sin(motion + pt1.y * angle);\n" +
                                "   highp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                                "" +
                                "   motion = 10.0*(1.0-transPercent);" +
                                "   angle = 20.0*(1.0-transPercent);" +
                                "" +
                                "   pt2.x = pt2.x + 0.01 * sin(motion + pt2.x * angle);\n" +
                                "   pt2.y = pt2.y + 0.01 * sin(motion + pt2.y * angle);\n" +
                                "   highp vec4 overlay = texture2D(inputImageTexture2, pt2);\n" +
                                "   gl_FragColor = vec4(mix(base.rgb,overlay.rgb,transPercent),1.0);\n";
            }
            // this effect writes gl_FragColor itself, so no tail is appended
            return str;
        } else if (effect == 28) {
            str +=
                    "highp float s = 1.0 - transPercent;  \n" +
                            "s = 1.0 - s * s; \n" +
                            "if (pt1.x + s <= pt1.y){" +
                            "     pt1.x += s * 0.5;" +
                            "     pt1.y -= s * 0.5;" +
                            "}else if (pt1.x - s >= pt1.y){" +
                            "     pt1.x -= s * 0.5;" +
                            "     pt1.y += s * 0.5;" +
                            "}else" +
                            "     useP1 = 0;";
        } else if (effect == 29) {
            str += "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s; \n" +
                    "if (-pt1.x + 1.0 + s <= pt1.y){" +
                    "     pt1.x -= s * 0.5;" +
                    "     pt1.y -= s * 0.5;" +
                    "}else if (-pt1.x + 1.0 - s >= pt1.y){" +
                    "     pt1.x += s * 0.5;" +
                    "     pt1.y += s * 0.5;" +
                    "}else" +
                    "     useP1 = 0;";
        } else if (effect == 30) {
            str += "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s * s * s; \n" +
                    "if (pt2.x + 1.0 - s <= pt2.y){" +
                    "     pt2.x += (1.0 - s) * 0.5;" +
                    "     pt2.y -= (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}else if (pt2.x - 1.0 + s >= pt2.y){" +
                    "     pt2.x -= (1.0 - s) * 0.5;" +
                    "     pt2.y += (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}";
        } else if (effect == 31) {
            str += "highp float s = 1.0 - transPercent;  \n" +
                    "s = 1.0 - s * s * s * s; \n" +
                    "if (-pt2.x + 2.0 - s <= pt2.y){" +
                    "     pt2.x -= (1.0 - s) * 0.5;" +
                    "     pt2.y -= (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}else if (-pt2.x + s >= pt2.y){" +
                    "     pt2.x += (1.0 - s) * 0.5;" +
                    "     pt2.y += (1.0 - s) * 0.5;" +
                    "     useP1 = 0;" +
                    "}";
        } else if (effect == 32) {
            str += "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(pt1.x - 0.5 + s, " +
                    "                     sin(4.0 * pi * pt1.y + 3.0 * pi / 2.0) / 6.0))" +
                    "            * (1.0 - step(sin(4.0 * pi * pt1.y + 3.0 * pi / 2.0) / 6.0, " +
                    "                     pt1.x - 0.5 - s))" +
                    "            );";
        } else if (effect == 33) {
            str += "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(pt1.y - 0.5 + s, " +
                    "                     sin(4.0 * pi * pt1.x + 3.0 * pi / 2.0) / 6.0))" +
                    "            * (1.0 - step(sin(4.0 * pi * pt1.x + 3.0 * pi / 2.0) / 6.0, " +
                    "                     pt1.y - 0.5 - s))" +
                    "            );";
        } else if (effect == 34) {
            str += "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.x + pt1.y) + " +
                    "sin(2.0 * pi * (pt1.x + pt1.y) + 3.0 * pi / 2.0) / 5.0) + 0.8 * s, " +
                    "                     pt1.y))" +
                    "            * (1.0 - step(pt1.y, " +
                    "                     sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.x + pt1.y) + " +
                    "sin(2.0 * pi * (pt1.x + pt1.y) + 3.0 * pi / 2.0) / 5.0) - 0.8 * s))" +
                    "            );";
        } else if (effect == 35) {
            str += "highp float s = transPercent;  \n" +
                    "s = s * s; \n" +
                    "highp float pi = 3.14;" +
                    "useP1 = 1" +
                    "          - int(" +
                    "             (1.0 - step(sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.y - pt1.x) + " +
                    "sin(2.0 * pi * (pt1.y - pt1.x) + 3.0 * pi / 2.0) / 5.0) + 0.5 + 0.8 * s, " +
                    "                     pt1.y))" +
                    "            * (1.0 - step(pt1.y, " +
                    "                     sqrt(2.0) / 2.0 * (sqrt(2.0) / 2.0 * (pt1.y - pt1.x) + " +
                    "sin(2.0 * pi * (pt1.y - pt1.x) + 3.0 * pi / 2.0) / 5.0) + 0.5 - 0.8 * s))" +
                    "            );";
        } else {
            // Fallback body; since the range check below skips the tail, this direct sample of
            // texture 1 at the unmapped pt1 is the final colour.
            str +=
                    "           gl_FragColor = texture2D(inputImageTexture, pt1);     \n";
        }

        // Only effects 1 to 35 leave useP1 set for a tail; 27 has already returned and the
        // fallback wrote gl_FragColor itself.
        if (effect > 0 && effect <= 35) {
            if (scaled) {
                // Centred mapping, same form as TRANSFER_FRAGMENT_SHADER_TAIL2 but scaling pt2 by
                // mscale2.x on both axes. Example, mscale 2 and moveXY zero: p 0.1 becomes (0.5 +
                // 0.1)/2 = 0.3.
                str += "   if(useP1==1){" +
                        "       pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                        "       pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                        "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
                        "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                        "       }else{" +
                        "           gl_FragColor = texture2D(inputImageTexture, pt1);     \n" +
                        "       }" +
                        "   }else{" +
                        "       pt2.x = ((mscale2.x - 1.0)*0.5 + pt2.x)/mscale2.x + moveXY2.x;" +
                        "       pt2.y = ((mscale2.x - 1.0)*0.5 + pt2.y)/mscale2.x + moveXY2.y;" +
                        "       if(pt2.x<0.0 || pt2.x>1.0 || pt2.y<0.0 || pt2.y>1.0){" +
                        "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
                        "       }else{" +
                        "           gl_FragColor = texture2D(inputImageTexture2, pt2);     \n" +
                        "       }" +
                        "   }";
            } else {
                // Same text as TRANSFER_FRAGMENT_SHADER_TAIL3: a plain pick by useP1 with no
                // mapping.
                str += "   if(useP1==1){" +
                        "       gl_FragColor = texture2D(inputImageTexture, pt1);     \n" +
                        "   }else{" +
                        "       gl_FragColor = texture2D(inputImageTexture2, pt2);     \n" +
                        "   }";
            }
        }
        // The string still lacks the header and the closing brace of main.
        return str;
    }
}
