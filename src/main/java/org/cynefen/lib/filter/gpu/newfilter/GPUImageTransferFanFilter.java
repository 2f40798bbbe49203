/*
 * Builds GLSL fragment shaders for two-image transitions in which a growing or shrinking shape (a
 * sweeping fan, a wedge, a square, a diamond, an arrow, a circle or an ellipse) decides for each
 * pixel whether the first texture, base, or the second, overlay, is drawn. getInstance maps a
 * transition index to a complete shader source and hands it through the constructor to the
 * superclass; any index it does not list gets the type 1 sweep. getShader returns only a sampling
 * head and one mask body, so the caller's text must declare pt1, pt2, the samplers and the
 * uniforms, and must close main. The public constants hold standalone mask bodies and sampling
 * heads. Every mask eases the uniform transPercent and tests the raw textureCoordinate2, so each
 * shape stays fixed to the frame while the two pictures are sampled at moved and scaled points.
 */
package org.cynefen.lib.filter.gpu.newfilter;



// Transition filter that reveals the second image through a sweeping fan, square, diamond,
// circle or ellipse; getInstance picks the fragment shader for each transition index.

public class GPUImageTransferFanFilter extends GPUImageTransferFilter {
    /**
     * Mask body for a four-stage sweep around the centre (0.5, 0.5). s = 1 - (1 - transPercent)²
     * eases out, and each quarter of s opens one quadrant in turn: x ≥ 0.5 with y < 0.5, then x >
     * 0.5 with y ≥ 0.5, then x < 0.5 with y > 0.5, then x < 0.5 with y < 0.5. Inside the active
     * quadrant a pixel turns overlay when its atan angle from that quadrant's first axis is below
     * (s - stage start)·2π. Quadrants already passed are overlay. Example: transPercent 0.2 gives
     * s = 0.36, stage two, limit 0.11·2π ≈ 0.69 rad.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_1="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(s<0.25){   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = base;   }else{       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));       if(angle < s*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.5){   if(textureCoordinate2.x<=0.5){       gl_FragColor = base;   }else if(textureCoordinate2.y<0.5){       gl_FragColor = overlay;   }else{       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));       if(angle < (s-0.25)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.75){   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){       gl_FragColor = base;   }else if(textureCoordinate2.x>=0.5){       gl_FragColor = overlay;   }else {       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));       if(angle < (s-0.5)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else{   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = overlay;   }else{       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));       if(angle < (s-0.75)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}";
    /**
     * Mask body for the mirrored sweep. It starts in x < 0.5, y < 0.5, then moves to x < 0.5, y >
     * 0.5, then x > 0.5, y > 0.5, and ends in x > 0.5, y < 0.5, with the same eased s and quarter
     * stages as type 1. The if/else-if guards leave only pixels strictly inside the active
     * quadrant for the atan test, so every ratio is non-negative and no denominator is zero.
     * Example: transPercent 0.5 gives s = 0.75, the last stage with limit 0, so x > 0.5, y < 0.5
     * is still base and the other three quadrants are overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_2="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(s<0.25){   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = base;   }else{       highp float angle = atan((0.5-textureCoordinate2.x)/(0.5 - textureCoordinate2.y));       if(angle < s*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.5){   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){       gl_FragColor = overlay;   }else if(textureCoordinate2.x>=0.5){       gl_FragColor = base;   }else {       highp float angle = atan((textureCoordinate2.y - 0.5)/(0.5 - textureCoordinate2.x));       if(angle < (s-0.25)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.75){   if(textureCoordinate2.x<=0.5){       gl_FragColor = overlay;   }else if(textureCoordinate2.y<=0.5){       gl_FragColor = base;   }else{       highp float angle = atan((textureCoordinate2.x - 0.5)/(textureCoordinate2.y - 0.5));       if(angle < (s-0.5)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else{   if(textureCoordinate2.x<=0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = overlay;   }else{       highp float angle = atan((0.5 -textureCoordinate2.y)/(textureCoordinate2.x - 0.5));       if(angle < (s-0.75)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}";
    /**
     * Mask body for a wedge hinged at the midpoint of the edge x = 0, (0, 0.5). For x > 0 the
     * angle is atan(|y - 0.5| / x), so the wedge is symmetric about the row y = 0.5. A pixel is
     * overlay when that angle is below s·π/2, with s = 1 - (1 - transPercent)². Example:
     * transPercent 0.5 gives s = 0.75 and a 67.5° limit; (0.5, 0) at 45° is overlay and (0.1, 0)
     * at about 78.7° is base. The column x = 0, where the ratio has no value, stays base until s
     * reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_3="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){highp float angle = 0.0;if(textureCoordinate2.y<=0.5){angle = atan((0.5 -textureCoordinate2.y)/textureCoordinate2.x);}else{angle = atan((textureCoordinate2.y-0.5)/textureCoordinate2.x);}if(angle < s*0.5*3.141592654){gl_FragColor = overlay;}else{gl_FragColor = base;}}else{if(s<1.0){gl_FragColor = base;}else{gl_FragColor = overlay;}}";
    /**
     * Mask body for two blades hinged at (0.5, 1). For pixels off the column x = 0.5 the angle is
     * atan((1 - y) / |x - 0.5|), measured from the edge y = 1. Overlay fills angles below s·π/2,
     * so the blades rise from that edge on both sides and close toward the column. Example:
     * transPercent 0.5 gives a 67.5° limit; (0.9, 0.5) at about 51.3° is overlay and (0.6, 0.5) at
     * about 78.7° is base. The column x = 0.5 itself stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_10="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){   highp float angle = 0.0;   if(textureCoordinate2.x<=0.5){      angle = atan((1.0 -textureCoordinate2.y)/(0.5-textureCoordinate2.x));   }else{       angle = atan((1.0-textureCoordinate2.y)/(textureCoordinate2.x-0.5));   }   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at the corner (0, 0). For x > 0 the angle atan(y / x) is
     * measured from the edge y = 0, and overlay covers angles below s·π/2, so it sweeps toward the
     * edge x = 0 as s = 1 - (1 - transPercent)² grows. Example: transPercent 0.5 gives a 67.5°
     * limit; (1, 1) at 45° is overlay and (0.2, 1) at about 78.7° is base. The column x = 0, where
     * the ratio has no value, stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_11="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = atan(textureCoordinate2.y/textureCoordinate2.x);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (0, 0) that starts from the edge x = 0. For y > 0 the
     * angle is atan(x / y), and overlay covers angles below s·π/2. Example: transPercent 0.1 gives
     * s = 0.19 and a limit of about 17.1°; (0.1, 1) at about 5.7° is overlay and (0.5, 1) at about
     * 26.6° is base. The row y = 0 keeps base until s is 1, so it changes only when transPercent
     * reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_12="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y>0.0){   highp float angle = atan(textureCoordinate2.x/textureCoordinate2.y);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (0, 1) that starts from the edge x = 0. For y < 1 the
     * angle is atan(x / (1 - y)), and overlay covers angles below s·π/2. Example: transPercent 0.2
     * gives s = 0.36 and a 32.4° limit; (0.2, 0) at about 11.3° is overlay and (0.8, 0) at about
     * 38.7° is base. The row y = 1, where 1 - y is zero, stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_13="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y<1.0){   highp float angle = atan(textureCoordinate2.x/(1.0-textureCoordinate2.y));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (0, 1) that starts from the edge y = 1. For x > 0 the
     * angle is atan((1 - y) / x). Example: transPercent 0.3 gives s = 0.51 and a limit of about
     * 45.9°; (1, 0) at exactly 45° is just inside and shows overlay, while (0.5, 0) at about 63.4°
     * shows base. The column x = 0 stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_14="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = atan((1.0-textureCoordinate2.y)/textureCoordinate2.x);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (1, 1) that starts from the edge y = 1. For x < 1 the
     * angle is atan((1 - y) / (1 - x)). Example: transPercent 0.5 gives a 67.5° limit; (0, 0) at
     * 45° is overlay and (0.9, 0) at about 84.3° is base. The column x = 1, where 1 - x is zero,
     * stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_15="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x<1.0){   highp float angle = atan((1.0-textureCoordinate2.y)/(1.0-textureCoordinate2.x));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (1, 1) that starts from the edge x = 1. For y < 1 the
     * angle is atan((1 - x) / (1 - y)). Example: transPercent 0.2 gives a 32.4° limit; (0.8, 0) at
     * about 11.3° is overlay and (0, 0) at 45° is base. The row y = 1 stays base until s reaches
     * 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_16="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y<1.0){   highp float angle = atan((1.0-textureCoordinate2.x)/(1.0-textureCoordinate2.y));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (1, 0) that starts from the edge x = 1. For y > 0 the
     * angle is atan((1 - x) / y). Example: transPercent 0.5 gives a 67.5° limit; (0, 1) at 45° is
     * overlay and (0, 0.2) at about 78.7° is base. The row y = 0 stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_17="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y>0.0){   highp float angle = atan((1.0-textureCoordinate2.x)/textureCoordinate2.y);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a quarter fan hinged at (1, 0) that starts from the edge y = 0. For x < 1 the
     * angle is atan(y / (1 - x)). Example: transPercent 0.1 gives s = 0.19 and a limit of about
     * 17.1°; (0, 0.2) at about 11.3° is overlay and (0, 0.5) at about 26.6° is base. The column x
     * = 1 stays base until s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_18="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x<1.0){   highp float angle = atan(textureCoordinate2.y/(1.0-textureCoordinate2.x));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Mask body for a wedge hinged at (0, 0) that opens both ways from the 45° diagonal. The
     * window uses transPercent directly, not s: with angle = π/2 it is [π/4 - π/4·transPercent,
     * π/4 + π/4·transPercent], and an atan(y / x) inside it, ends included, is overlay. Example:
     * transPercent 0.5 gives [22.5°, 67.5°]; (1, 1) at 45° is overlay and (1, 0.2) at about 11.3°
     * is base. At transPercent 1 the window is [0, π/2], the full range atan gives for
     * non-negative ratios.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_19="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan(textureCoordinate2.y / textureCoordinate2.x);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for the same opening diagonal window as type 19, hinged at (0, 1), with the angle
     * atan(x / (1 - y)) measured from the edge x = 0. Example: transPercent 0.2 gives 45° ± 9°,
     * that is [36°, 54°]; (1, 0) at 45° is overlay and (0.5, 0) at about 26.6° is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_20="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for the opening diagonal window hinged at (1, 1), with the angle atan((1 - y) / (1
     * - x)). Example: transPercent 0.8 gives [9°, 81°]; (0, 0) at 45° is overlay and (0.9, 0) at
     * about 84.3° falls outside and is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_21="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for the opening diagonal window hinged at (1, 0), with the angle atan((1 - x) / y)
     * measured from the edge x = 1. Example: transPercent 0.5 gives [22.5°, 67.5°]; (0, 1) at 45°
     * is overlay and (0, 0.2) at about 78.7° is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_22="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for the inverse of type 19, hinged at (0, 0). Base fills the window
     * [π/4·transPercent, π/2 - π/4·transPercent] around the diagonal and overlay fills the rest,
     * so overlay closes in from the edges x = 0 and y = 0 toward the diagonal. Example:
     * transPercent 0.5 leaves base in [22.5°, 67.5°]; (1, 1) is base and (1, 0.2) at about 11.3°
     * is overlay. At transPercent 1 both bounds equal π/4 and the base window narrows to that
     * single angle.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_23="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan(textureCoordinate2.y / textureCoordinate2.x);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for a closing window hinged at (0, 1), with the angle atan(x / (1 - y)) measured
     * from the edge x = 0. Example: transPercent 0.2 leaves base in [9°, 81°]; (1, 0) at 45° is
     * base and (0.1, 0) at about 5.7° is overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_24="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for a closing window hinged at (1, 1), with the angle atan((1 - y) / (1 - x)).
     * Example: transPercent 0.8 leaves base in [36°, 54°]; (0, 0) at 45° is base and (0.5, 0) at
     * about 63.4° is overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_25="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for a closing window hinged at (1, 0), with the angle atan((1 - x) / y). Example:
     * transPercent 0.5 leaves base in [22.5°, 67.5°]; (0, 1) at 45° is base and (0, 0.2) at about
     * 78.7° is overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_26="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Mask body for a centred overlay square. A pixel is overlay when both coordinates lie
     * strictly between 0.5 - s/2 and 0.5 + s/2, with s = 1 - (1 - transPercent)². Example:
     * transPercent 0.5 gives s = 0.75 and the box (0.125, 0.875) on each axis. At transPercent 0
     * the box has zero width, so every pixel is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_27="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>(0.5-s*0.5) && textureCoordinate2.x<(0.5+0.5*s) && textureCoordinate2.y>(0.5-s*0.5) && textureCoordinate2.y<(0.5+0.5*s)){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for a shrinking base square. A pixel is base when both coordinates lie strictly
     * between s/2 and 1 - s/2, and overlay elsewhere, so overlay closes in from all four edges.
     * Example: transPercent 0.5 leaves base in (0.375, 0.625). At s = 1 both bounds meet at 0.5,
     * no pixel passes the strict test, and the frame is all overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_28="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>s*0.5 && textureCoordinate2.x<(1.0-0.5*s) && textureCoordinate2.y>s*0.5 && textureCoordinate2.y<(1.0-0.5*s)){   gl_FragColor = base;}else{   gl_FragColor = overlay;}";
    /**
     * Mask body for a growing overlay diamond centred at (0.5, 0.5). step(edge, v) is 1 when v ≥
     * edge, so the four terms test x + y ≥ 1 - s, x + y ≤ 1 + s, y - x ≥ -s and y - x ≤ s; t > 3.5
     * means all four hold. Example: transPercent 0.5 gives s = 0.75; (0.5, 0.1) passes every test
     * and is overlay, while (0.1, 0.1) has x + y = 0.2 < 0.25 and stays base. At s = 1 all four
     * hold across the unit square.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_29="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = 1.0 - s - textureCoordinate2.x; highp float  t = step(ny,textureCoordinate2.y);ny = 1.0 + s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);ny = textureCoordinate2.x - s; t = t + step(ny,textureCoordinate2.y);ny = s + textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>3.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for a shrinking base diamond. The four steps test x + y ≥ s, x + y ≤ 2 - s, y - x
     * ≥ s - 1 and y - x ≤ 1 - s, and only pixels passing all four (t > 3.5) keep base, so the
     * half-size in both x + y and y - x is 1 - s. Example: transPercent 0.5 gives 0.25; (0.5, 0.5)
     * is base and (0.5, 0.1), with |x + y - 1| = 0.4, is overlay. At s = 0 the tests cover the
     * whole unit square.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_30="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = s - textureCoordinate2.x; highp float t = step(ny,textureCoordinate2.y);ny = 2.0 - s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);ny = s - 1.0 + textureCoordinate2.x; t = t + step(ny,textureCoordinate2.y);ny = 1.0 - s + textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>3.5){   gl_FragColor = base;}else{   gl_FragColor = overlay;}";
    /**
     * Mask body for an arrow-shaped overlay moving toward larger x. The two steps test y ≥ x + 0.5
     * - 1.5s and y ≤ 0.5 + 1.5s - x; both together (t > 1.5) give overlay in the wedge behind the
     * tip (1.5s, 0.5). The factor 1.5 lets the tip run past x = 1, so at s = 1 the tests y - x ≥
     * -1 and x + y ≤ 2 hold everywhere. Example: transPercent 0.2 gives s = 0.36 and tip x = 0.54;
     * (0.3, 0.5) is overlay, and (0.3, 0) fails y - x ≥ -0.04 and is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_31="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = textureCoordinate2.x + 0.5 - 1.5*s; highp float t = step(ny,textureCoordinate2.y);ny = 0.5 + 1.5*s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for an arrow moving toward smaller x. The steps test x + y ≥ 1.5 - 1.5s and y - x
     * ≤ 1.5s - 0.5, which puts the tip at (1 - 1.5s, 0.5) with overlay on its larger-x side. At s
     * = 1 the tests become x + y ≥ 0 and y - x ≤ 1, true for the whole square. Example:
     * transPercent 0.2 puts the tip at x = 0.46; (0.7, 0.5) is overlay and (0.7, 0), with x + y =
     * 0.7 < 0.96, is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_32="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; highp float t = step(ny,textureCoordinate2.y);ny = -0.5 + 1.5*s + textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for an arrow moving toward larger y. Both steps take y as the edge, so they test y
     * ≤ x - 0.5 + 1.5s and y ≤ 0.5 + 1.5s - x, giving overlay on the smaller-y side of the tip
     * (0.5, 1.5s). At s = 1 they become y - x ≤ 1 and x + y ≤ 2. Example: transPercent 0.2 puts
     * the tip at y = 0.54; (0.5, 0.3) is overlay and (0, 0.3), with y - x = 0.3 > 0.04, is base.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_33="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = -0.5 + 1.5*s + textureCoordinate2.x; highp float t = step(textureCoordinate2.y,ny);ny = 0.5 + 1.5*s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for an arrow moving toward smaller y. The steps test x + y ≥ 1.5 - 1.5s and y - x
     * ≥ 0.5 - 1.5s, with the tip at (0.5, 1 - 1.5s) and overlay on its larger-y side. Example:
     * transPercent 0.2 puts the tip at y = 0.46; (0.5, 0.7) is overlay and (1, 0.7), with y - x =
     * -0.3 < -0.04, is base. At s = 1 the tests are x + y ≥ 0 and y - x ≥ -1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_34="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; highp float t = step(ny,textureCoordinate2.y);ny = 0.5 - 1.5*s + textureCoordinate2.x; t = t + step(ny,textureCoordinate2.y);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for a growing overlay circle at the centre. This family uses a second easing, s =
     * (transPercent - 0.1·transPercent²) / 0.9, which is 0 at 0, 1 at 1 and about 0.528 at 0.5.
     * Overlay is every pixel closer than s to (0.5, 0.5). The corners, about 0.707 away, are
     * reached once transPercent passes roughly 0.683, and from then on the whole frame is overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_35="highp float s = transPercent - 0.1*transPercent*transPercent;s = s / 0.9;highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));if(ds < s){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mask body for overlay closing in from outside a centred circle. A pixel is overlay when its
     * distance from (0.5, 0.5) exceeds 1 - s, with s eased as in type 35. The corners, about 0.707
     * away, turn first, once 1 - s drops below that near transPercent 0.271. The remaining base
     * circle shrinks to zero radius at transPercent 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_36="highp float s = transPercent - 0.1*transPercent*transPercent;s = s / 0.9;highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));if(ds > (1.0 - s)){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";

       /**
        * Mask body for a wedge hinged at (1, 0.5), the mirror of type 3. For x < 1 the angle
        * atan(|y - 0.5| / (1 - x)) is measured from the row y = 0.5, and overlay covers angles
        * below s·π/2. Example: transPercent 0.5 gives a 67.5° limit; (0.5, 0) at 45° is overlay
        * and (0.9, 0) at about 78.7° is base. The inner if on y only chooses the sign that keeps
        * the numerator non-negative.
        */
       public static final String FanTransfer_FRAGMENT_SHADER_4 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.x<1.0){" +
                  "highp float angle = 0.0;" +
                  "if(textureCoordinate2.y<=0.5){" +
                  "angle = atan((0.5 -textureCoordinate2.y)/(1.0-textureCoordinate2.x));" +
                  "}else{" +
                  "angle = atan((textureCoordinate2.y-0.5)/(1.0-textureCoordinate2.x));" +
                  "}" +
                  "if(angle < s*0.5*3.141592654){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}else{" +
                  "if(s<1.0){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}";
      /**
       * Mask body for a wedge hinged at (0.5, 0) and symmetric about the column x = 0.5. For y > 0
       * the angle is atan(|x - 0.5| / y), measured from that column, and overlay covers angles
       * below s·π/2. Example: transPercent 0.2 gives s = 0.36 and a 32.4° limit; (0.7, 0.5) at
       * about 21.8° is overlay and (1, 0.5) at 45° is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_5 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y>0.0){" +
                  "highp float angle = 0.0;" +
                  "if(textureCoordinate2.x<=0.5){" +
                  "angle = atan((0.5 -textureCoordinate2.x)/textureCoordinate2.y);" +
                  "}else{" +
                  "angle = atan((textureCoordinate2.x-0.5)/textureCoordinate2.y);" +
                  "}" +
                  "if(angle < s*0.5*3.141592654){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}else{" +
                  "if(s<1.0){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}";

      /**
       * Mask body for a wedge symmetric about the column x = 0.5 whose angle atan(|x - 0.5| / (1 -
       * y)) is measured at (0.5, 1), so it opens from the edge y = 1. Example: transPercent 0.5
       * gives a 67.5° limit; (1, 0.5) at 45° is overlay and (1, 0.9) at about 78.7° is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_6 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y>0.0){" +
                  "highp float angle = 0.0;" +
                  "if(textureCoordinate2.x<=0.5){" +
                  "angle = atan((0.5 -textureCoordinate2.x)/(1.0-textureCoordinate2.y));" +
                  "}else{" +
                  "angle = atan((textureCoordinate2.x-0.5)/(1.0-textureCoordinate2.y));" +
                  "}" +
                  "if(angle < s*0.5*3.141592654){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}else{" +
                  "if(s<1.0){" +
                  "gl_FragColor = overlay;" +
                  "}else{" +
                  "gl_FragColor = base;" +
                  "}" +
                  "}";
      /**
       * Mask body for two blades hinged at (0, 0.5) that start along the edge x = 0. For rows
       * other than y = 0.5 the angle is atan(x / |0.5 - y|), measured from that edge, and overlay
       * covers angles below s·π/2, so the blades close toward the row y = 0.5. Example:
       * transPercent 0.5 gives 67.5°; (0.2, 0) at about 21.8° is overlay and (1, 0.4) at about
       * 84.3° is base. The row y = 0.5 itself stays base until s reaches 1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_7 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                  "   highp float angle = 0.0;" +
                  "   if(textureCoordinate2.y<=0.5){" +
                  "      angle = atan(textureCoordinate2.x/(0.5-textureCoordinate2.y));" +
                  "   }else{" +
                  "       angle = atan(textureCoordinate2.x/(textureCoordinate2.y-0.5));" +
                  "   }" +
                  "   if(angle < s*0.5*3.141592654){" +
                  "       gl_FragColor = overlay;" +
                  "   }else{" +
                  "       gl_FragColor = base;" +
                  "   }" +
                  "}else{" +
                  "   if(s<1.0){" +
                  "       gl_FragColor = base;" +
                  "   }else{" +
                  "       gl_FragColor = overlay;" +
                  "   }" +
                  "}";

      /**
       * Mask body for the mirror of type 7, hinged at (1, 0.5). The angle atan((1 - x) / |y -
       * 0.5|) is measured from the edge x = 1. Example: transPercent 0.2 gives 32.4°; (0.9, 0) at
       * about 11.3° is overlay and (0.5, 0) at 45° is base. The row y = 0.5 stays base until s
       * reaches 1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_8 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                  "   highp float angle = 0.0;" +
                  "   if(textureCoordinate2.y<=0.5){" +
                  "      angle = atan((1.0-textureCoordinate2.x)/(0.5-textureCoordinate2.y));" +
                  "   }else{" +
                  "       angle = atan((1.0-textureCoordinate2.x)/(textureCoordinate2.y-0.5));" +
                  "   }" +
                  "   if(angle < s*0.5*3.141592654){" +
                  "       gl_FragColor = overlay;" +
                  "   }else{" +
                  "       gl_FragColor = base;" +
                  "   }" +
                  "}else{" +
                  "   if(s<1.0){" +
                  "       gl_FragColor = base;" +
                  "   }else{" +
                  "       gl_FragColor = overlay;" +
                  "   }" +
                  "}";

      /**
       * Mask body for two blades hinged at (0.5, 0) that start along the edge y = 0. For columns
       * other than x = 0.5 the angle is atan(y / |x - 0.5|). Example: transPercent 0.3 gives s =
       * 0.51 and about 45.9°; (0, 0.4) at about 38.7° is overlay and (0.4, 0.4) at about 76° is
       * base. The column x = 0.5 stays base until s reaches 1.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_9 =
                  "highp float s = 1.0-transPercent;" +
                  "s = 1.0 - s*s;" +
                  "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                  "   highp float angle = 0.0;" +
                  "   if(textureCoordinate2.x<=0.5){" +
                  "      angle = atan(textureCoordinate2.y/(0.5-textureCoordinate2.x));" +
                  "   }else{" +
                  "       angle = atan(textureCoordinate2.y/(textureCoordinate2.x-0.5));" +
                  "   }" +
                  "   if(angle < s*0.5*3.141592654){" +
                  "       gl_FragColor = overlay;" +
                  "   }else{" +
                  "       gl_FragColor = base;" +
                  "   }" +
                  "}else{" +
                  "   if(s<1.0){" +
                  "       gl_FragColor = base;" +
                  "   }else{" +
                  "       gl_FragColor = overlay;" +
                  "   }" +
                  "}";

      /**
       * Mask body for an overlay circle growing from the corner (0, 0). It scales the raw easing
       * transPercent - 0.1·transPercent² by 1.5713485, so at transPercent 1 the radius is 0.9 ×
       * 1.5713485 ≈ 1.41421, at the distance to the opposite corner (1, 1). Example: transPercent
       * 0.5 gives 0.475 × 1.5713485 ≈ 0.746; (0.5, 0.5), about 0.707 away, is overlay and (1, 0),
       * 1 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_37 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay where the distance from (0, 0) exceeds 1 - s, with s scaled as in
       * type 37. Example: transPercent 0.5 gives s ≈ 0.746 and a threshold of about 0.254; (0.1,
       * 0.1), about 0.141 away, is base and (0.5, 0.5) is overlay. The threshold turns negative
       * once s passes 1, near transPercent 0.683, and from then on every pixel is overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_38 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the corner (0, 1) with the 1.5713485 scaling
       * of type 37, so its radius ends near 1.41421, the distance to (1, 0). Example: transPercent
       * 0.25 gives (0.25 - 0.00625) × 1.5713485 ≈ 0.383; (0.2, 0.8), about 0.283 away, is overlay
       * and (0.5, 0.5), about 0.707 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_39 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (0, 1), with s scaled by 1.5713485.
       * Example: transPercent 0.5 gives a threshold of about 0.254; (0.1, 0.9), about 0.141 away,
       * is base and (0.5, 0.5), about 0.707 away, is overlay. From about transPercent 0.683 the
       * threshold is negative and every pixel is overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_40 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the corner (1, 1) with the 1.5713485 scaling,
       * so the radius ends near 1.41421, the distance to (0, 0). Example: transPercent 0.5 gives a
       * radius of about 0.746; (0.5, 0.5) is overlay and (0, 1), 1 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_41 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (1, 1), with s scaled by 1.5713485.
       * Example: transPercent 0.75 gives 0.69375 × 1.5713485 ≈ 1.090, so the threshold is about
       * -0.090 and every pixel is already overlay. At transPercent 0.25 the threshold is about
       * 0.617; (0.5, 0.5) is overlay and (0.8, 0.8) is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_42 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the corner (1, 0) with the 1.5713485 scaling.
       * At transPercent 1 the radius, about 1.41421, reaches the opposite corner (0, 1). Example:
       * transPercent 0.5 gives about 0.746; (0.5, 0.5) is overlay and (0, 0), 1 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_43 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (1, 0). Example: transPercent 0.25 gives
       * s ≈ 0.383 and a threshold of about 0.617; (0.5, 0.5), about 0.707 away, is overlay and
       * (0.8, 0.2), about 0.283 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_44 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.5713485;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the midpoint (0, 0.5). The scale 1.24226
       * gives a final radius of 0.9 × 1.24226 ≈ 1.11803, the distance from (0, 0.5) to the far
       * corners (1, 0) and (1, 1). Example: transPercent 0.5 gives 0.475 × 1.24226 ≈ 0.590; (0.5,
       * 0.5), 0.5 away, is overlay and (0.5, 0), about 0.707 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_45 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (0, 0.5), with s scaled by 1.24226. s
       * passes 1 once transPercent - 0.1·transPercent² exceeds about 0.805, near transPercent
       * 0.883; after that the threshold is negative and every pixel is overlay. Example:
       * transPercent 0.5 gives a threshold of about 0.410; (0.2, 0.5) is base and (0.8, 0.5) is
       * overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_46 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the midpoint (1, 0.5), scaled by 1.24226 so
       * the radius ends near 1.118, reaching (0, 0) and (0, 1). Example: transPercent 0.5 gives
       * about 0.590; (0.5, 0.5) is overlay and (0.5, 1), about 0.707 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_47 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (1, 0.5). Example: transPercent 0.25
       * gives s ≈ 0.24375 × 1.24226 ≈ 0.303 and a threshold of about 0.697; (0, 0.5), 1 away, is
       * overlay and (0.5, 0.5), 0.5 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_48 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the midpoint (0.5, 0), scaled by 1.24226. At
       * transPercent 1 the radius, about 1.118, reaches the far corners (0, 1) and (1, 1).
       * Example: transPercent 0.5 gives about 0.590; (0.5, 0.5) is overlay and (0, 0.5), about
       * 0.707 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_49 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (0.5, 0). Example: transPercent 0.5
       * gives a threshold of about 0.410; (0.5, 1), 1 away, is overlay and (0.5, 0.2) is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_50 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for an overlay circle growing from the midpoint (0.5, 1), scaled by 1.24226 so
       * it ends at the far corners (0, 0) and (1, 0). Example: transPercent 0.5 gives about 0.590;
       * (0.5, 0.6), 0.4 away, is overlay and (0, 0.5), about 0.707 away, is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_51 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                  "if(ds < s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body with overlay beyond distance 1 - s from (0.5, 1). Example: transPercent 0.75
       * gives 0.69375 × 1.24226 ≈ 0.862 and a threshold of about 0.138; (0.5, 0.9), 0.1 away, is
       * base and (0.5, 0.5) is overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_52 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s * 1.24226;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                  "if(ds > (1.0 - s)){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";
      /**
       * Mask body for a centred overlay ellipse twice as wide as tall. With s = (transPercent -
       * 0.1·transPercent²) / 0.9, the semi-axes are a = s in x and b = s/2 in y, and a pixel
       * scoring nx²/a² + ny²/b² ≤ 1 is overlay. The a > 0 guard keeps the first frame, where both
       * axes are zero, from dividing by zero and makes it all base. Example: transPercent 0.5
       * gives a ≈ 0.528 and b ≈ 0.264; (0.9, 0.5) scores about 0.574 and is overlay, (0.5, 0.8)
       * scores about 1.29 and is base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_53 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s / 0.9;" +
                  "     highp float x = textureCoordinate2.x;\n" +
                  "     highp float y = textureCoordinate2.y;\n" +
                  "     highp float b = s/2.0;\n" +
                  "     highp float a = b*2.0;  \n" +
                  "     if(a>0.0){" +
                  "        highp float nx = (x - 0.5);\n" +
                  "        highp float ny = (y - 0.5);\n" +
                  "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                  "        highp float distanceFromCenter = tmp - 1.0;\n" +
                  "        if(distanceFromCenter>0.0){" +
                  "   gl_FragColor = base;" +
                  "        }else{" +
                  "   gl_FragColor = overlay;" +
                  "        }" +
                  "     }else{" +
                  "   gl_FragColor = base;" +
                  "     }";

      /**
       * Mask body for a shrinking base ellipse of the same 2:1 shape: a = 1 - s and b = (1 - s)/2,
       * overlay outside it and base inside. At transPercent 1, a is 0 and the guard sends every
       * pixel to overlay without dividing. Example: transPercent 0.5 gives a ≈ 0.472 and b ≈
       * 0.236; (0.9, 0.5) scores about 0.717 and stays base, while (1, 0.5) scores about 1.12 and
       * is overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_54 =
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float b = (1.0 - s)/2.0;\n" +
                    "     highp float a = b*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = base;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;" +
                    "     }";

      /**
       * Mask body for the tall version of type 53: a = s/2 across x and b = s along y, with
       * overlay inside. Example: transPercent 0.5 gives a ≈ 0.264 and b ≈ 0.528; (0.5, 0.9) scores
       * about 0.574 and is overlay, (0.8, 0.5) about 1.29 and is base. The a > 0 guard makes the
       * first frame all base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_55 =
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float a = s/2.0;\n" +
                    "     highp float b = s;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = base;" +
                    "        }else{" +
                    "            gl_FragColor = overlay;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }";

      /**
       * Mask body for a tall shrinking base ellipse: a = (1 - s)/2 across x and b = 1 - s along y,
       * with overlay outside. Example: transPercent 0.5 gives a ≈ 0.236 and b ≈ 0.472; (0.5, 1)
       * scores about 1.12 and is overlay. When a reaches 0 at transPercent 1 the guard returns
       * overlay everywhere.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_56 =
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float a = (1.0 - s)/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = base;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;" +
                    "     }";

          /**
           * Mask body for a soft-edged wide ellipse growing from the centre. s is eased and
           * multiplied by 1.5, so a = s and b = s/2 reach 1.5 and 0.75. Outside is base; inside,
           * tmp = nx²/a² + ny²/b² feeds mix(overlay, base, smoothstep(0.2, 1.0, tmp)), which is
           * pure overlay up to tmp 0.2 and rises to pure base at the rim. Example: transPercent
           * 0.5 gives a ≈ 0.792, b ≈ 0.396; (0.5, 0.7) has tmp ≈ 0.255 and about 1% base, (0.5,
           * 0.85) has tmp ≈ 0.78 and about 82% base.
           */
          public static final String FanTransfer_FRAGMENT_SHADER_57 =
                "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                "s = s / 0.9 * 1.5;" +
                "     highp float b = s/2.0;\n" +
                "     highp float a = b*2.0;  \n" +
                "     if(a>0.0){" +
                "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                "        highp float distanceFromCenter = tmp - 1.0;\n" +
                "        if(distanceFromCenter>0.0){" +
                "            gl_FragColor = base;" +
                "        }else{" +
                "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                "        }" +
                "     }else{" +
                "         gl_FragColor = base;\n" +
                "     }";

          /**
           * Mask body for a soft-edged wide base ellipse shrinking to nothing. s is eased and
           * multiplied by 1.2, a = 1 - s and b = a/2; outside is overlay, and inside mix(base,
           * overlay, smoothstep(0.2, 1.0, tmp)) keeps base near the centre and fades to overlay at
           * the rim. s reaches 1 when transPercent - 0.1·transPercent² hits 0.75, near
           * transPercent 0.817; from then a ≤ 0 and the guard makes the frame all overlay.
           * Example: transPercent 0.5 gives a ≈ 0.367, b ≈ 0.183; (0.8, 0.5) has tmp ≈ 0.67 and
           * about 63% overlay.
           */
          public static final String FanTransfer_FRAGMENT_SHADER_58 =
                "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                "s = s / 0.9 * 1.2;" +
                "     highp float b = (1.0-s)/2.0;\n" +
                "     highp float a = b*2.0;  \n" +
                "     if(a>0.0){" +
                "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                "        highp float distanceFromCenter = tmp - 1.0;\n" +
                "        if(distanceFromCenter>0.0){" +
                "            gl_FragColor = overlay;" +
                "        }else{" +
                "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                "        }" +
                "     }else{" +
                "         gl_FragColor = overlay;\n" +
                "     }";

      /**
       * Mask body for a tall soft-edged ellipse with the 1.5 scaling and blend of type 57, but a =
       * s/2 across x and b = s along y. Example: transPercent 0.5 gives a ≈ 0.396 and b ≈ 0.792;
       * (0.7, 0.5) has tmp ≈ 0.255, smoothstep about 0.014, so the pixel is about 99% overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_59 =
                    "     highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "     s = s / 0.9 * 1.5;" +
                    "     highp float a = s/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "             gl_FragColor = base;" +
                    "         }else{" +
                    "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "        gl_FragColor = base;" +
                    "     }";
      /**
       * Mask body for a tall soft-edged shrinking base ellipse with the 1.2 scaling and blend of
       * type 58, but a = (1 - s)/2 and b = 1 - s. Example: transPercent 0.5 gives a ≈ 0.183 and b
       * ≈ 0.367; (0.5, 0.8) has tmp ≈ 0.67 and shows about 63% overlay. From about transPercent
       * 0.817, a ≤ 0 and the whole frame is overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_60 =
                    "     highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "     s = s / 0.9 * 1.2;" +
                    "     highp float a = (1.0-s)/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "        gl_FragColor = overlay;" +
                    "     }";
      /**
       * Mask body for a soft-edged centre circle. s is eased and multiplied by 1.5; inside radius
       * s the colour is mix(overlay, base, smoothstep(0.2·s, s, ds)), pure overlay within 0.2·s
       * and fading to base at the rim, and outside is base. The inner edge scales with s, so the
       * solid core grows with the circle. Example: transPercent 0.5 gives s ≈ 0.792; ds 0.1 is
       * pure overlay and ds 0.5 is about 56% base.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_61 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s / 0.9 * 1.5;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                  "if(ds < s){" +
                  "     gl_FragColor = mix(overlay, base, smoothstep(0.2*s, s, ds));\n" +
                  "}else{" +
                  "   gl_FragColor = base;" +
                  "}";

      /**
       * Mask body for a soft-edged shrinking base circle. After easing, s is replaced by 1 - s,
       * which becomes the radius, and that replacement has to come before both the comparison and
       * the smoothstep. Outside the radius is overlay; inside, mix(base, overlay,
       * smoothstep(0.2·s, s, ds)) keeps base within a fifth of the radius and fades to overlay at
       * the rim. Example: transPercent 0.5 gives a radius of about 0.472; ds 0.3 shows about 57%
       * overlay and ds 0.6 is overlay.
       */
      public static final String FanTransfer_FRAGMENT_SHADER_62 =
                  "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                  "s = s / 0.9;" +
                  "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                  "s = 1.0 -s;" +
                  "if(ds > s){" +
                  "   gl_FragColor = overlay;" +
                  "}else{" +
                  "     gl_FragColor = mix(base, overlay, smoothstep(0.2*s, s, ds));\n" +
                  "}";

      // Shader prologue: declares the uniforms and samples "base" and "overlay" for the bodies above.
      public static final String FanTransfer_FRAGMENT_SHADER_HEADER =
                  " varying highp vec2 textureCoordinate;\n" +
                  " varying highp vec2 textureCoordinate2;\n" +
                  " uniform sampler2D inputImageTexture;\n" +
                  " uniform sampler2D inputImageTexture2;\n" +
                  " uniform mediump float mscale;\n" +
                  " uniform mediump vec2 mscale2;\n" +
                  " uniform mediump vec2 moveXY;\n" +
                  " uniform mediump vec4 moveXY2;\n" +
                  " uniform lowp vec4 bgColor;\n" +
                  " uniform lowp float transPercent;\n" +
                  " void main()\n" +
                  " {\n" +
                  "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                  "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                  "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                  "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                  "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                  "       base = texture2D(inputImageTexture, pt1);\n" +
                  "   }" +
                  "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                  "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x;" +
                  "    mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                  "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                  "   pt2.x = (pt2.x - dx)/rs;" +
                  "   pt2.y = (pt2.y - dy)/rs;" +
                  "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                  "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                  "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                  "   }";

      /**
       * Sampling head for moved layers. pt1 is zoomed about the centre and shifted with ((mscale -
       * 1)/2 + pt1)/mscale + moveXY, and base falls back to opaque bgColor when the result leaves
       * [0, 1]². Example: mscale 2 and moveXY (0, 0) map pt1 = 0 to 0.25 and pt1 = 1 to 0.75, a
       * centred 2× zoom. pt2 goes through the same formula written with mscale2 and moveXY2. The
       * text declares neither pt1 nor pt2, so code placed before it must.
       */
      public static final String TRANSFER_FRAGMENT_SHADER_TAIL2 =
                  "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                  "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                  "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                  "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                  "       base = texture2D(inputImageTexture, pt1);\n" +
                  "   }" +
                  "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;" +
                  "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;" +
                  "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                  "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                  "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                  "   }";

      /**
       * Sampling head with no remapping: base and overlay are read straight at pt1 and pt2, which
       * code placed before it must declare. Every mask body reads these two names, so a head like
       * this one has to come before the body.
       */
      public static final String TRANSFER_FRAGMENT_SHADER_TAIL3 =
                  "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                  "   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n";


    /**
     * Each branch is a separate if that returns, so the first matching value decides and nothing
     * falls through. Every branch string pairs the same prologue with one mask body and ends with
     * a brace that closes main. Any transType outside 1 to 62, including 0 and negatives, reaches
     * the final return, which builds the type 1 sweep again rather than returning null.
     */
    public static GPUImageTransferFanFilter getInstance(int transType) {
        // Type 1 builds the four-stage centre sweep; the fallback return at the end of the method
        // builds identical text.
        if (transType == 1 ) {
            // The prologue maps each layer before masking. pt1 = (textureCoordinate -
            // moveXY)/mscale samples base. pt2 subtracts (dx, dy) and divides by rs, where rs runs
            // from mscale2.x to mscale2.y and dx, dy from moveXY2.r, g to moveXY2.b, a as
            // transPercent goes from 0 to 1. Outside [0, 1]² a layer shows opaque bgColor.
            // Example: mscale2 (2, 1) and moveXY2 (-0.5, -0.5, 0, 0) show overlay's middle half at
            // 2× at the start and the full image at the end. Masks test raw textureCoordinate2, so
            // shapes stay put while the pictures move.
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.y<0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else {" +
                    "       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}" +
                    "}");
        }
        // Type 2 builds the mirrored centre sweep that starts in x < 0.5, y < 0.5. Example:
        // transPercent 0.1 gives s = 0.19, stage one, and a limit of 0.38π ≈ 68.4°, so (0.4, 0.2),
        // at about 18.4° from the starting axis, is overlay.
        if (transType == 2)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.x)/(0.5 - textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else {" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else if(textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x<=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5 -textureCoordinate2.y)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}" +
                    "}");
        // Type 3 builds the wedge hinged at (0, 0.5). At transPercent 0.8, s = 0.96 and the limit
        // is 86.4°, so only pixels almost straight above or below the hinge stay base, for example
        // (0.02, 0) at about 87.7°.
        if (transType == 3)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.y<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.y)/textureCoordinate2.x);"+
                    "}else{" +
                    "angle = atan((textureCoordinate2.y-0.5)/textureCoordinate2.x);"+
                    "}"+
                    "if(angle < s*0.5*3.141592654){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}else{"+
                    "if(s<1.0){"+
                    "gl_FragColor = base;"+
                    "}else{"+
                    "gl_FragColor = overlay;"+
                    "}"+
                    "}"+
                    "}");
        // Type 4 builds the wedge hinged at (1, 0.5). At transPercent 0.1, s = 0.19 and the limit
        // is about 17.1°, so only a thin sliver around the row y = 0.5 shows overlay, for example
        // (0.5, 0.45) at about 5.7°.
        if (transType == 4)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.y<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.y)/(1.0-textureCoordinate2.x));"+
                    "}else{" +
                    "angle = atan((textureCoordinate2.y-0.5)/(1.0-textureCoordinate2.x));"+
                    "}"+
                    "if(angle < s*0.5*3.141592654){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}else{"+
                    "if(s<1.0){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}"+
                    "}");
        // Type 5 builds the wedge hinged at (0.5, 0) and centred on x = 0.5. At transPercent 0.5
        // the limit is 67.5°; (0, 0.5) at 45° is overlay and (0, 0.1) at about 78.7° is base.
        if (transType == 5)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.x<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.x)/textureCoordinate2.y);"+
                    "}else{" +
                    "angle = atan((textureCoordinate2.x-0.5)/textureCoordinate2.y);"+
                    "}"+
                    "if(angle < s*0.5*3.141592654){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}else{"+
                    "if(s<1.0){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}"+
                    "}");
        // Type 6 builds the wedge measured at (0.5, 1). At transPercent 0.2 the limit is 32.4°;
        // (0.6, 0.5) at about 11.3° is overlay and (1, 0.5) at 45° is base.
        if (transType == 6)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.x<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.x)/(1.0-textureCoordinate2.y));"+
                    "}else{" +
                    "angle = atan((textureCoordinate2.x-0.5)/(1.0-textureCoordinate2.y));"+
                    "}"+
                    "if(angle < s*0.5*3.141592654){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}else{"+
                    "if(s<1.0){"+
                    "gl_FragColor = overlay;"+
                    "}else{"+
                    "gl_FragColor = base;"+
                    "}"+
                    "}"+
                    "}");
        // Type 7 builds the two blades hinged at (0, 0.5). At transPercent 0.2 the limit is 32.4°,
        // so overlay is still a thin band along the edge x = 0: (0.1, 0) at about 11.3° is overlay
        // and (0.5, 0) at 45° is base.
        if (transType == 7)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.y<=0.5){" +
                    "      angle = atan(textureCoordinate2.x/(0.5-textureCoordinate2.y));" +
                    "   }else{" +
                    "       angle = atan(textureCoordinate2.x/(textureCoordinate2.y-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 8 builds the two blades hinged at (1, 0.5). At transPercent 0.5, (0.5, 0), 45° from
        // the edge x = 1, is overlay, and (0, 0.4), at about 84.3°, is base.
        if (transType == 8)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.y<=0.5){" +
                    "      angle = atan((1.0-textureCoordinate2.x)/(0.5-textureCoordinate2.y));" +
                    "   }else{" +
                    "       angle = atan((1.0-textureCoordinate2.x)/(textureCoordinate2.y-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 9 builds the two blades hinged at (0.5, 0). At transPercent 0.5, (0, 0.5) at 45° is
        // overlay and (0.45, 0.5), at atan(0.5 / 0.05) ≈ 84.3°, is base.
        if (transType == 9)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "      angle = atan(textureCoordinate2.y/(0.5-textureCoordinate2.x));" +
                    "   }else{" +
                    "       angle = atan(textureCoordinate2.y/(textureCoordinate2.x-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 10 builds the two blades hinged at (0.5, 1). At transPercent 0.2 the limit is
        // 32.4°; (0, 0.8) at about 21.8° is overlay and (0.4, 0.8) at about 63.4° is base.
        if (transType == 10)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "      angle = atan((1.0 -textureCoordinate2.y)/(0.5-textureCoordinate2.x));" +
                    "   }else{" +
                    "       angle = atan((1.0-textureCoordinate2.y)/(textureCoordinate2.x-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 11 builds the quarter fan at (0, 0) measured from the edge y = 0. At transPercent
        // 0.2 the limit is 32.4°; (1, 0.5) at about 26.6° is overlay and (0.5, 0.5) at 45° is
        // base.
        if (transType == 11)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = atan(textureCoordinate2.y/textureCoordinate2.x);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 12 builds the quarter fan at (0, 0) measured from the edge x = 0. At transPercent
        // 0.5 the limit is 67.5°; (1, 1) at 45° is overlay and (1, 0.3) at about 73.3° is base.
        if (transType == 12)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "   highp float angle = atan(textureCoordinate2.x/textureCoordinate2.y);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 13 builds the quarter fan at (0, 1) measured from the edge x = 0. At transPercent
        // 0.5, (1, 0) at 45° is overlay and (1, 0.8), at atan(1 / 0.2) ≈ 78.7°, is base.
        if (transType == 13)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<1.0){" +
                    "   highp float angle = atan(textureCoordinate2.x/(1.0-textureCoordinate2.y));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 14 builds the quarter fan at (0, 1) measured from the edge y = 1. At transPercent
        // 0.1 the limit is about 17.1°; (1, 0.9) at about 5.7° is overlay and (1, 0.5) at about
        // 26.6° is base.
        if (transType == 14)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.y)/textureCoordinate2.x);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 15 builds the quarter fan at (1, 1) measured from the edge y = 1. At transPercent
        // 0.1, (0, 0.9) at about 5.7° is overlay and (0, 0.5) at about 26.6° is base.
        if (transType == 15)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.y)/(1.0-textureCoordinate2.x));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 16 builds the quarter fan at (1, 1) measured from the edge x = 1. At transPercent
        // 0.5, (0, 0) at 45° is overlay and (0, 0.8), at atan(1 / 0.2) ≈ 78.7°, is base.
        if (transType == 16)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<1.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.x)/(1.0-textureCoordinate2.y));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 17 builds the quarter fan at (1, 0) measured from the edge x = 1. At transPercent
        // 0.2 the limit is 32.4°; (0.9, 1) at about 5.7° is overlay and (0, 1) at 45° is base.
        if (transType == 17)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.x)/textureCoordinate2.y);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 18 builds the quarter fan at (1, 0) measured from the edge y = 0. At transPercent
        // 0.5, (0, 1) at 45° is overlay and (0.8, 1), at atan(1 / 0.2) ≈ 78.7°, is base.
        if (transType == 18)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "   highp float angle = atan(textureCoordinate2.y/(1.0-textureCoordinate2.x));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 19 builds the opening diagonal window at (0, 0). At transPercent 0.2 the window is
        // [36°, 54°]; (0.5, 0.4) at about 38.7° is overlay and (1, 0.5) at about 26.6° is base.
        if (transType == 19)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.y / textureCoordinate2.x);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 20 builds the opening diagonal window at (0, 1). At transPercent 0.5 the window is
        // [22.5°, 67.5°]; (0.5, 0.5) at 45° is overlay and (0.1, 0.5) at about 11.3° is base.
        if (transType == 20)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 21 builds the opening diagonal window at (1, 1). At transPercent 0.5, (0.5, 0.5) at
        // 45° is overlay and (0.5, 0.9), at atan(0.1 / 0.5) ≈ 11.3°, is base.
        if (transType == 21)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 22 builds the opening diagonal window at (1, 0). At transPercent 0.2 the window is
        // [36°, 54°]; (0.5, 0.5) at 45° is overlay and (0.9, 0.5) at about 11.3° is base.
        if (transType == 22)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 23 builds the closing diagonal window at (0, 0). At transPercent 0.8 base keeps
        // [36°, 54°]; (1, 1) is base and (1, 0.5) at about 26.6° is overlay.
        if (transType == 23)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.y / textureCoordinate2.x);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 24 builds the closing diagonal window at (0, 1). At transPercent 0.5 base keeps
        // [22.5°, 67.5°]; (0.5, 0.5) at 45° is base and (0.1, 0.5) at about 11.3° is overlay.
        if (transType == 24)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 25 builds the closing diagonal window at (1, 1). At transPercent 0.2 base keeps
        // [9°, 81°]; (0.5, 0.5) at 45° is base and (0.95, 0), at about 87.1°, is overlay.
        if (transType == 25)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 26 builds the closing diagonal window at (1, 0). At transPercent 0.5, (0.5, 0.5) at
        // 45° is base and (0.9, 0.5), at atan(0.1 / 0.5) ≈ 11.3°, is overlay.
        if (transType == 26)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}" +
                    "}");
        // Type 27 builds the growing overlay square. At transPercent 0.2, s = 0.36 and the box is
        // (0.32, 0.68) on each axis; (0.5, 0.5) is overlay and (0.2, 0.5) is base.
        if (transType == 27)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>(0.5-s*0.5) && textureCoordinate2.x<(0.5+0.5*s) && textureCoordinate2.y>(0.5-s*0.5) && textureCoordinate2.y<(0.5+0.5*s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 28 builds the shrinking base square. At transPercent 0.2 base keeps (0.18, 0.82) on
        // each axis; (0.1, 0.5) is already overlay.
        if (transType == 28)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>s*0.5 && textureCoordinate2.x<(1.0-0.5*s) && textureCoordinate2.y>s*0.5 && textureCoordinate2.y<(1.0-0.5*s)){" +
                    "   gl_FragColor = base;"+
                            "}else{"+
                    "   gl_FragColor = overlay;"+
                    "}" +
                    "}");
        // Type 29 builds the growing overlay diamond. At transPercent 0.2, s = 0.36, so overlay
        // needs |x + y - 1| ≤ 0.36 and |y - x| ≤ 0.36; (0.5, 0.5) passes, while (0.5, 0.1), with
        // |x + y - 1| = 0.4, stays base.
        if (transType == 29)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.0 - s - textureCoordinate2.x; " +
                    "highp float  t = step(ny,textureCoordinate2.y);" +
                    "ny = 1.0 + s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "ny = textureCoordinate2.x - s; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "ny = s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>3.5){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 30 builds the shrinking base diamond. At transPercent 0.2 the half-size is 0.64;
        // (0.5, 0.1) keeps base, while (0.1, 0.1) fails x + y ≥ 0.36 and shows overlay.
        if (transType == 30)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 2.0 - s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "ny = s - 1.0 + textureCoordinate2.x; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "ny = 1.0 - s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>3.5){" +
                    "   gl_FragColor = base;"+
                    "}else{"+
                    "   gl_FragColor = overlay;"+
                    "}" +
                    "}");
        // Type 31 builds the arrow moving toward larger x. At transPercent 0.5, s = 0.75 and the
        // tip is at x = 1.125, past the edge; (1, 0.5) is overlay and (1, 0), with y - x = -1
        // below 0.5 - 1.125 = -0.625, is base.
        if (transType == 31)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = textureCoordinate2.x + 0.5 - 1.5*s; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 0.5 + 1.5*s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 32 builds the arrow moving toward smaller x. At transPercent 0.5 the tip is at x =
        // -0.125; (0, 0.5) is overlay and (0, 0), with x + y = 0 below 1.5 - 1.125 = 0.375, is
        // base.
        if (transType == 32)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = -0.5 + 1.5*s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 33 builds the arrow moving toward larger y. At transPercent 0.5 the tip is at y =
        // 1.125; (0.5, 1) is overlay and (0, 1), with y - x = 1 above 0.625, is base.
        if (transType == 33)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = -0.5 + 1.5*s + textureCoordinate2.x; " +
                    "highp float t = step(textureCoordinate2.y,ny);" +
                    "ny = 0.5 + 1.5*s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 34 builds the arrow moving toward smaller y. At transPercent 0.5 the tip is at y =
        // -0.125; (0.5, 0) passes x + y ≥ 0.375 and y - x ≥ -0.625 and is overlay, while (0, 0)
        // fails x + y ≥ 0.375 and is base.
        if (transType == 34)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 0.5 - 1.5*s + textureCoordinate2.x; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 35 builds the growing centre circle. At transPercent 0.25, s ≈ 0.271; (0.6, 0.6),
        // about 0.141 away, is overlay and (0.9, 0.5), 0.4 away, is base.
        if (transType == 35)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 36 builds the centre circle closing from outside. At transPercent 0.5 the threshold
        // 1 - s is about 0.472; (0, 0.5), 0.5 away, is overlay and (0.3, 0.5) is base.
        if (transType == 36)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 37 builds the circle growing from (0, 0). At transPercent 0.25 the radius is about
        // 0.383; (0.2, 0.2), about 0.283 away, is overlay and (0.5, 0) is base.
        if (transType == 37)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 38 shows overlay farther than 1.4142136 - s from (0, 0), using the same 1.5713485
        // scale. At transPercent 0 no pixel is that far, and at transPercent 1 the threshold is
        // about 0, so the whole frame is overlay.
        if (transType == 38)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                    "if(ds > (1.4142136 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 39 builds the circle growing from (0, 1). At transPercent 0.5 the radius is about
        // 0.746; (0.5, 0.5) is overlay and (1, 1), 1 away, is base.
        if (transType == 39)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 40 shows overlay farther than 1.4142136 - s from (0, 1). At transPercent 1 the
        // threshold is about 0 and the whole frame is overlay.
        if (transType == 40)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                    "if(ds > (1.4142136 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 41 builds the circle growing from (1, 1). At transPercent 0.25 the radius is about
        // 0.383; (0.8, 0.8), about 0.283 away, is overlay and (0.5, 0.5) is base.
        if (transType == 41)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 42 shows overlay farther than 1.4142136 - s from (1, 1). At transPercent 1 the
        // threshold is about 0 and every pixel passes.
        if (transType == 42)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                    "if(ds > (1.4142136 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 43 builds the circle growing from (1, 0). At transPercent 0.5 the radius is about
        // 0.746; (0.5, 0.5) is overlay and (0, 0), 1 away, is base.
        if (transType == 43)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 44 shows overlay farther than 1.4142136 - s from (1, 0), and is all overlay at
        // transPercent 1.
        if (transType == 44)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                    "if(ds > (1.4142136 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 45 builds the circle growing from (0, 0.5). At transPercent 0.25 the radius is
        // 0.24375 × 1.24226 ≈ 0.303; (0.2, 0.5) is overlay and (0.5, 0.5) is base.
        if (transType == 45)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 46 builds the closing circle around (0, 0.5). At transPercent 0.25 the threshold is
        // about 0.697; (1, 0.5), 1 away, is overlay and (0.5, 0.5) is base.
        if (transType == 46)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 47 builds the circle growing from (1, 0.5). At transPercent 1 the radius, about
        // 1.118, equals the distance to (0, 0) and (0, 1), the square root of 1.25.
        if (transType == 47)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 48 builds the closing circle around (1, 0.5). At transPercent 0.5 the threshold is
        // about 0.410; (0.5, 0.5), 0.5 away, is overlay and (0.8, 0.5) is base.
        if (transType == 48)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 49 builds the circle growing from (0.5, 0). At transPercent 0.25 the radius is
        // about 0.303; (0.5, 0.2) is overlay and (0.5, 0.5) is base.
        if (transType == 49)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 50 builds the closing circle around (0.5, 0). At transPercent 0.25 the threshold is
        // about 0.697; (0.5, 1) is overlay and (0.5, 0.5) is base.
        if (transType == 50)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 51 builds the circle growing from (0.5, 1). At transPercent 1 the radius, about
        // 1.118, reaches the far corners (0, 0) and (1, 0).
        if (transType == 51)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 52 builds the closing circle around (0.5, 1). At transPercent 0.5 the threshold is
        // about 0.410; (0.5, 0.5), 0.5 away, is overlay and (0.5, 0.8) is base.
        if (transType == 52)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;"+
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 53 builds the growing wide ellipse. At transPercent 1, s = 1, a = 1 and b = 0.5;
        // the whole centre row scores at most 0.25, and (0.5, 0) scores exactly 1, which is not
        // above 1, so it also shows overlay.
        if (transType == 53)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float b = s/2.0;" +
                    "highp float a = b*2.0;  " +
                    "if(a>0.0){" +
                    "   highp float nx = (textureCoordinate2.x - 0.5);" +
                    "   highp float ny = (textureCoordinate2.y - 0.5);" +
                    "   highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);"+
                    "   highp float distanceFromCenter = tmp - 1.0;" +
                    "   if(distanceFromCenter>0.0){" +
                    "       gl_FragColor = base; "+
                    "   }else{" +
                    "       gl_FragColor = overlay; "+
                    "   }" +
                    "}else{"+
                    "   gl_FragColor = base;" +
                    "}" +
                    "}");
        // Type 54 builds the shrinking wide base ellipse. At transPercent 0.25, s ≈ 0.271, a ≈
        // 0.729 and b ≈ 0.365; (0.5, 0.9) scores about 1.20 and is overlay, and (0.8, 0.5) scores
        // about 0.169 and is base.
        if (transType == 54)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float b = (1.0 - s)/2.0;" +
                    "highp float a = b*2.0;  " +
                    "if(a>0.0){" +
                    "   highp float nx = (textureCoordinate2.x - 0.5);" +
                    "   highp float ny = (textureCoordinate2.y - 0.5);" +
                    "   highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "   if(distanceFromCenter>0.0){" +
                    "       gl_FragColor = overlay; "+
                    "   }else{" +
                    "       gl_FragColor = base; "+
                    "   }" +
                    "}else{"+
                    "     gl_FragColor = overlay;" +
                    "}" +
                    "}");
        // Type 55 builds the growing tall ellipse. At transPercent 1, a = 0.5 and b = 1; (0, 0.5)
        // scores exactly 1 and shows overlay, and (0.5, 0) scores 0.25.
        if (transType == 55)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float a = s/2.0;" +
                    "highp float b = s;  " +
                    "if(a>0.0){" +
                    "   highp float nx = (textureCoordinate2.x - 0.5);" +
                    "   highp float ny = (textureCoordinate2.y - 0.5);" +
                    "   highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "   if(distanceFromCenter>0.0){" +
                    "       gl_FragColor = base; "+
                    "   }else{" +
                    "       gl_FragColor = overlay; "+
                    "   }" +
                    "}else{"+
                    "     gl_FragColor = base;" +
                    "}" +
                    "}");
        // Type 56 builds the shrinking tall base ellipse. At transPercent 0.25, a ≈ 0.365 and b ≈
        // 0.729; (0.9, 0.5) scores about 1.20 and is overlay, and (0.5, 0.8) scores about 0.169
        // and is base.
        if (transType == 56)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float a = (1.0 - s)/2.0;" +
                    "highp float b = a*2.0;  " +
                    "if(a>0.0){" +
                    "   highp float nx = (textureCoordinate2.x - 0.5);" +
                    "   highp float ny = (textureCoordinate2.y - 0.5);" +
                    "   highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "   if(distanceFromCenter>0.0){" +
                    "       gl_FragColor = overlay; "+
                    "   }else{" +
                    "       gl_FragColor = base; "+
                    "   }" +
                    "}else{"+
                    "     gl_FragColor = overlay;" +
                    "}" +
                    "}");
        // Type 57 builds the soft wide ellipse. At the centre tmp is 0, below smoothstep's 0.2
        // start, so the middle is pure overlay from the first frame with a > 0. At transPercent
        // 0.25, s ≈ 0.406, a ≈ 0.406 and b ≈ 0.203; (0.6, 0.5) has tmp ≈ 0.061 and is pure
        // overlay.
        if (transType == 57)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.5;" +
                    "highp float b = s/2.0;" +
                    "highp float a = b*2.0;  " +
                    "if(a>0.0){" +
                    "   highp float nx = (textureCoordinate2.x - 0.5);" +
                    "   highp float ny = (textureCoordinate2.y - 0.5);" +
                    "   highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);"+
                    "   highp float distanceFromCenter = tmp - 1.0;" +
                    "   if(distanceFromCenter>0.0){" +
                    "       gl_FragColor = base; "+
                    "   }else{" +
                    "       gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                    "   }" +
                    "}else{"+
                    "   gl_FragColor = base;\n" +
                    "}" +
                    "}");
        // Type 58 builds the soft shrinking wide base ellipse. At transPercent 0.25, s ≈ 0.325, a
        // ≈ 0.675 and b ≈ 0.338; (0.5, 0.5) is pure base, and (0.5, 0.8), with tmp ≈ 0.79, shows
        // about 83% overlay.
        if (transType == 58)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.2;" +
                    "highp float b = (1.0-s)/2.0;" +
                    "highp float a = b*2.0;  " +
                    "if(a>0.0){" +
                    "   highp float nx = (textureCoordinate2.x - 0.5);" +
                    "   highp float ny = (textureCoordinate2.y - 0.5);" +
                    "   highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);"+
                    "   highp float distanceFromCenter = tmp - 1.0;" +
                    "   if(distanceFromCenter>0.0){" +
                    "       gl_FragColor = overlay; "+
                    "   }else{" +
                    "       gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                    "   }" +
                    "}else{"+
                    "   gl_FragColor = overlay;\n" +
                    "}" +
                    "}");
        // Type 59 builds the soft tall ellipse. At transPercent 0.25, a ≈ 0.203 and b ≈ 0.406;
        // (0.5, 0.6) has tmp ≈ 0.061 and is pure overlay, while (0.65, 0.5) has tmp ≈ 0.545 and
        // shows about 40% base.
        if (transType == 59)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "   highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "   s = s / 0.9 * 1.5;" +
                    "   highp float a = s/2.0;" +
                    "   highp float b = a*2.0;  " +
                    "   if(a>0.0){" +
                    "      highp float nx = (textureCoordinate2.x - 0.5);" +
                    "      highp float ny = (textureCoordinate2.y - 0.5);" +
                    "      highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);"+
                    "      highp float distanceFromCenter = tmp - 1.0;" +
                    "      if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = base; "+
                    "         }else{" +
                    "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                    "         }" +
                    "  }else{"+
                    "        gl_FragColor = base;" +
                    "  }" +
                    "}");
        // Type 60 builds the soft shrinking tall base ellipse. At transPercent 0.25, a ≈ 0.338 and
        // b ≈ 0.675; the centre is pure base and (0.8, 0.5), with tmp ≈ 0.79, shows about 83%
        // overlay.
        if (transType == 60)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "   highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "   s = s / 0.9 * 1.2;" +
                    "   highp float a = (1.0-s)/2.0;" +
                    "   highp float b = a*2.0;  " +
                    "   if(a>0.0){" +
                    "      highp float nx = (textureCoordinate2.x - 0.5);" +
                    "      highp float ny = (textureCoordinate2.y - 0.5);" +
                    "      highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);"+
                    "      highp float distanceFromCenter = tmp - 1.0;" +
                    "      if(distanceFromCenter>0.0){" +
                    "           gl_FragColor = overlay; "+
                    "         }else{" +
                    "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                    "         }" +
                    "  }else{"+
                    "        gl_FragColor = overlay;" +
                    "  }" +
                    "}");
        // Type 61 builds the soft growing centre circle. At transPercent 0.25, s ≈ 0.406 and the
        // solid core reaches about 0.081; at ds 0.3 smoothstep's t is (0.3 - 0.081) / 0.325 ≈
        // 0.673, giving about 75% base.
        if (transType == 61)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.5;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));"+
                    "if(ds < s){" +
                    "     gl_FragColor = mix(overlay, base, smoothstep(0.2*s, s, ds));\n" +
                    "}else{"+
                    "   gl_FragColor = base;"+
                    "}" +
                    "}");
        // Type 62 builds the soft shrinking base circle. At transPercent 0.25 the radius is about
        // 0.729 and the pure-base core about 0.146; the centre is pure base, and ds 0.5 gives t ≈
        // 0.607 and about 66% overlay.
        if (transType == 62)
            return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));"+
                    "s = 1.0 -s;" +
                    "if(ds > s){" +
                    "   gl_FragColor = overlay;"+
                    "}else{" +
                    "     gl_FragColor = mix(base, overlay, smoothstep(0.2*s, s, ds));\n" +
                    "}" +
                    "}");

        // Fallback for any other transType: it builds the type 1 sweep with the same prologue, so
        // an unrecognised index still gets a filter rather than null.
        return new GPUImageTransferFanFilter(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mediump float mscale;\n" +
                " uniform mediump vec2 mscale2;\n" +
                " uniform mediump vec2 moveXY;\n" +
                " uniform mediump vec4 moveXY2;\n" +
                " uniform lowp vec4 bgColor;\n" +
                " uniform lowp float transPercent;\n" +
                " void main()\n" +
                " {\n" +
                "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                "   pt2.x = (pt2.x - dx)/rs;" +
                "   pt2.y = (pt2.y - dy)/rs;" +
                "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                "   }" +
                "highp float s = 1.0-transPercent;" +
                "s = 1.0 - s*s;" +
                "if(s<0.25){" +
                "   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){" +
                "       gl_FragColor = base;" +
                "   }else{" +
                "       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));" +
                "       if(angle < s*2.0*3.141592654){" +
                "           gl_FragColor = overlay;" +
                "       }else{" +
                "           gl_FragColor = base;" +
                "       }" +
                "   }" +
                "}else if(s<0.5){" +
                "   if(textureCoordinate2.x<=0.5){" +
                "       gl_FragColor = base;" +
                "   }else if(textureCoordinate2.y<0.5){" +
                "       gl_FragColor = overlay;" +
                "   }else{" +
                "       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));" +
                "       if(angle < (s-0.25)*2.0*3.141592654){" +
                "           gl_FragColor = overlay;" +
                "       }else{" +
                "           gl_FragColor = base;" +
                "       }" +
                "   }" +
                "}else if(s<0.75){" +
                "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                "       gl_FragColor = base;" +
                "   }else if(textureCoordinate2.x>=0.5){" +
                "       gl_FragColor = overlay;" +
                "   }else {" +
                "       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));" +
                "       if(angle < (s-0.5)*2.0*3.141592654){" +
                "           gl_FragColor = overlay;" +
                "       }else{" +
                "           gl_FragColor = base;" +
                "       }" +
                "   }" +
                "}else{" +
                "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                "       gl_FragColor = overlay;" +
                "   }else{" +
                "       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));" +
                "       if(angle < (s-0.75)*2.0*3.141592654){" +
                "           gl_FragColor = overlay;" +
                "       }else{" +
                "           gl_FragColor = base;" +
                "       }" +
                "   }" +
                "}" +
                "}");
    }

    /**
     * getInstance passes complete shader sources, with declarations and main, through this
     * constructor straight to the superclass.
     */
    public GPUImageTransferFanFilter(String s) {
        super(s);
    }

    // Builds the fragment shader body for the given transition type. When move is set, both
    // samples are scaled and shifted first and fall back to bgColor outside the texture.
    public static String getShader(int type, boolean move) {
        // move_head holds the same text as TRANSFER_FRAGMENT_SHADER_TAIL2: pt1 and pt2 are zoomed
        // about the centre and shifted, and each sample falls back to opaque bgColor outside [0,
        // 1]². Example: mscale 0.5 and moveXY (0, 0) map pt1 = 0.25 to 0 and pt1 = 0.75 to 1, so
        // base shrinks into the middle half of the frame with bgColor around it.
        String move_head = "" +
                "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;" +
                "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;" +
                "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                "   }";

        // The default head samples both textures directly at pt1 and pt2 with no bounds test, the
        // same text as TRANSFER_FRAGMENT_SHADER_TAIL3. Neither head declares pt1, pt2, the
        // samplers or the uniforms, so the caller's preceding text has to.
        String head = "" +
                "   lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
                "   lowp vec4 overlay = texture2D(inputImageTexture2, pt2);\n";

        // move only swaps the head; every branch below returns head followed by one mask body, so
        // the flag changes how base and overlay are sampled and never the mask.
        if(move == true){
            head = move_head;
        }

        // Types are matched in one if/else chain; any value outside 1 to 62 reaches the final
        // else, which returns the same sweep as type 1.
        if(type == 1) {
            // Each stage measures its limit from the stage's own start, so the sweep is continuous
            // across stages: just below s = 0.25 the first quadrant's limit nears π/2 and fills
            // it, and at s = 0.25 stage two draws that quadrant as solid overlay with a new limit
            // of 0. No brace closing main is appended; the returned text ends after the mask.
            String shader_fan_0 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.y<0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else {" +
                    "       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}";
            // head goes before the mask body because base and overlay are declared only in head.
            return head + shader_fan_0;
        } else if(type == 2) {
            // As in type 1, each stage sets finished quadrants to plain overlay and unreached ones
            // to plain base before the atan test, so only one quadrant reaches atan. Example:
            // transPercent 0.3 gives s = 0.51, stage three: x ≤ 0.5 is overlay, x > 0.5 with y ≤
            // 0.5 is base, and the last quadrant has a limit of about 3.6°.
            String shader_fan_1 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.x)/(0.5 - textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else {" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else if(textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x<=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5 -textureCoordinate2.y)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}";
            return head + shader_fan_1;
        } else if(type == 3){
            // The two atan calls differ only in the sign of y - 0.5, which yields |y - 0.5| / x,
            // so the wedge grows equally above and below the row y = 0.5. Example: transPercent
            // 0.2 gives s = 0.36 and a 32.4° limit; (1, 0.8) at about 16.7° is overlay.
            String shader_fan_2 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.y<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.y)/textureCoordinate2.x);" +
                    "}else{" +
                    "angle = atan((textureCoordinate2.y-0.5)/textureCoordinate2.x);" +
                    "}" +
                    "if(angle < s*0.5*3.141592654){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}else{" +
                    "if(s<1.0){" +
                    "gl_FragColor = base;" +
                    "}else{" +
                    "gl_FragColor = overlay;" +
                    "}" +
                    "}";
            return head + shader_fan_2;
        } else if(type == 4){
            // Mirrors type 3 by measuring the horizontal side as 1 - x, so the wedge hinges on the
            // edge x = 1. Example: transPercent 0.2 gives a 32.4° limit; (0, 0.8) at about 16.7°
            // is overlay and (0.8, 0.8) at about 56.3° is base.
            String shader_fan_3 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.y<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.y)/(1.0-textureCoordinate2.x));" +
                    "}else{" +
                    "angle = atan((textureCoordinate2.y-0.5)/(1.0-textureCoordinate2.x));" +
                    "}" +
                    "if(angle < s*0.5*3.141592654){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}else{" +
                    "if(s<1.0){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}";
            return head + shader_fan_3;
        } else if(type == 5){
            // Uses y as the adjacent side and |x - 0.5| as the opposite side, so the wedge hinges
            // on the edge y = 0 and opens about the column x = 0.5. Example: transPercent 0.8
            // gives s = 0.96 and an 86.4° limit; (0, 0.02), at about 87.7°, is still base.
            String shader_fan_4 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.x<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.x)/textureCoordinate2.y);" +
                    "}else{" +
                    "angle = atan((textureCoordinate2.x-0.5)/textureCoordinate2.y);" +
                    "}" +
                    "if(angle < s*0.5*3.141592654){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}else{" +
                    "if(s<1.0){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}";
            return head + shader_fan_4;
        } else if(type == 6){
            // Measures the vertical side as 1 - y, so the wedge hinges on the edge y = 1. Example:
            // transPercent 0.1 gives a 17.1° limit; (0.55, 0.5) at about 5.7° is overlay and (0.8,
            // 0.5) at about 31° is base.
            String shader_fan_5 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "highp float angle = 0.0;" +
                    "if(textureCoordinate2.x<=0.5){" +
                    "angle = atan((0.5 -textureCoordinate2.x)/(1.0-textureCoordinate2.y));" +
                    "}else{" +
                    "angle = atan((textureCoordinate2.x-0.5)/(1.0-textureCoordinate2.y));" +
                    "}" +
                    "if(angle < s*0.5*3.141592654){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}else{" +
                    "if(s<1.0){" +
                    "gl_FragColor = overlay;" +
                    "}else{" +
                    "gl_FragColor = base;" +
                    "}" +
                    "}";
            return head + shader_fan_5;
        } else if(type == 7){
            // Both atan calls put x over |0.5 - y|, so the angle is taken from the edge x = 0 and
            // the blades above and below y = 0.5 close toward that row together. Example:
            // transPercent 0.8 gives an 86.4° limit; (1, 0.45) at about 87.1° is still base.
            String shader_fan_6 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.y<=0.5){" +
                    "      angle = atan(textureCoordinate2.x/(0.5-textureCoordinate2.y));" +
                    "   }else{" +
                    "       angle = atan(textureCoordinate2.x/(textureCoordinate2.y-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_6;
        } else if(type == 8){
            // Puts 1 - x over |y - 0.5|, measuring from the edge x = 1. Example: transPercent 0.1
            // gives 17.1°; (0.95, 0) at about 5.7° is overlay and (0.7, 0) at about 31° is base.
            String shader_fan_7 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<0.5 || textureCoordinate2.y>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.y<=0.5){" +
                    "      angle = atan((1.0-textureCoordinate2.x)/(0.5-textureCoordinate2.y));" +
                    "   }else{" +
                    "       angle = atan((1.0-textureCoordinate2.x)/(textureCoordinate2.y-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_7;
        } else if(type == 9){
            // Puts y over |x - 0.5|, measuring from the edge y = 0, so the blades on both sides of
            // the column x = 0.5 rise together. Example: transPercent 0.1 gives 17.1°; (0, 0.1) at
            // about 11.3° is overlay and (0, 0.3) at about 31° is base.
            String shader_fan_8 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "      angle = atan(textureCoordinate2.y/(0.5-textureCoordinate2.x));" +
                    "   }else{" +
                    "       angle = atan(textureCoordinate2.y/(textureCoordinate2.x-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_8;
        } else if(type == 10){
            // Puts 1 - y over |x - 0.5|, measuring from the edge y = 1. Example: transPercent 0.8
            // gives an 86.4° limit; (0.48, 0.5), at about 87.7°, is still base.
            String shader_fan_9 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){" +
                    "   highp float angle = 0.0;" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "      angle = atan((1.0 -textureCoordinate2.y)/(0.5-textureCoordinate2.x));" +
                    "   }else{" +
                    "       angle = atan((1.0-textureCoordinate2.y)/(textureCoordinate2.x-0.5));" +
                    "   }" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_9;
        } else if(type == 11){
            // A single atan(y / x) with no sign split measures from the edge y = 0. Example:
            // transPercent 0.8 gives 86.4°; (0.03, 1) at about 88.3° is still base.
            String shader_fan_10 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = atan(textureCoordinate2.y/textureCoordinate2.x);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_10;
        } else if(type == 12){
            // atan(x / y) measures from the edge x = 0 toward the edge y = 0. Example:
            // transPercent 0.3 gives about 45.9°; (1, 1) at 45° is overlay and (1, 0.9) at about
            // 48° is base.
            String shader_fan_11 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "   highp float angle = atan(textureCoordinate2.x/textureCoordinate2.y);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_11;
        } else if(type == 13){
            // Example: transPercent 0.8 gives an 86.4° limit; (1, 0.95), at atan(1 / 0.05) ≈
            // 87.1°, is base and (1, 0.9), at about 84.3°, is overlay.
            String shader_fan_12 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<1.0){" +
                    "   highp float angle = atan(textureCoordinate2.x/(1.0-textureCoordinate2.y));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_12;
        } else if(type == 14){
            // Example: transPercent 0.5 gives 67.5°; (0.5, 0.5), at atan(0.5 / 0.5) = 45°, is
            // overlay and (0.1, 0.5), at about 78.7°, is base.
            String shader_fan_13 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.y)/textureCoordinate2.x);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_13;
        } else if(type == 15){
            // Example: transPercent 0.3 gives about 45.9°; (0.5, 0.5) at 45° is overlay and (0.5,
            // 0.4), at atan(0.6 / 0.5) ≈ 50.2°, is base.
            String shader_fan_14 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.y)/(1.0-textureCoordinate2.x));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_14;
        } else if(type == 16){
            // Example: transPercent 0.8 gives 86.4°; (0, 0.95), at atan(1 / 0.05) ≈ 87.1°, is
            // still base.
            String shader_fan_15 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y<1.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.x)/(1.0-textureCoordinate2.y));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_15;
        } else if(type == 17){
            // Example: transPercent 0.3 gives about 45.9°; (0.5, 0.5) at 45° is overlay and (0.4,
            // 0.5), at atan(0.6 / 0.5) ≈ 50.2°, is base.
            String shader_fan_16 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.y>0.0){" +
                    "   highp float angle = atan((1.0-textureCoordinate2.x)/textureCoordinate2.y);" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_16;
        } else if(type == 18){
            // Example: transPercent 0.8 gives 86.4°; (0.95, 1), at atan(1 / 0.05) ≈ 87.1°, is base
            // and (0.9, 1), at about 84.3°, is overlay.
            String shader_fan_17 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x<1.0){" +
                    "   highp float angle = atan(textureCoordinate2.y/(1.0-textureCoordinate2.x));" +
                    "   if(angle < s*0.5*3.141592654){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
            return head + shader_fan_17;
        } else if(type == 19){
            // angle first holds π/2 only to build angle1 and angle2, then is overwritten with the
            // pixel's atan, so the bounds have to be computed before the overwrite. The window
            // depends on transPercent alone, not on the eased s.
            String shader_fan_18 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.y / textureCoordinate2.x);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_18;
        } else if(type == 20){
            // The angle atan(x / (1 - y)) is measured from the edge x = 0 at the corner (0, 1). At
            // transPercent 0 both bounds equal π/4, so only that single direction falls in the
            // window.
            String shader_fan_19 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_19;
        } else if(type == 21){
            // At transPercent 1 the window is [0, π/2], which covers every angle atan gives for a
            // non-negative ratio. Example: transPercent 0.2 gives [36°, 54°]; (0.2, 0.2), 45° from
            // (1, 1), is overlay.
            String shader_fan_20 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_20;
        } else if(type == 22){
            // Example: transPercent 0.8 gives [9°, 81°]; (0.5, 0.05), at atan(0.5 / 0.05) ≈ 84.3°,
            // is base.
            String shader_fan_21 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = 0.5*angle - angle*transPercent*0.5;" +
                    "   highp float angle2 = 0.5*angle + angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_21;
        } else if(type == 23){
            // Swaps the branch colours of type 19 and uses the bounds π/4·transPercent and π/2 -
            // π/4·transPercent, so the base window starts as the full quadrant and narrows to the
            // diagonal. Example: transPercent 0.2 gives [9°, 81°]; (1, 0.1) at about 5.7° is
            // overlay.
            String shader_fan_22 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.y / textureCoordinate2.x);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_22;
        } else if(type == 24){
            // Example: transPercent 0.8 leaves base in [36°, 54°]; (0.5, 0.5), 45° from (0, 1), is
            // base and (1, 0.5), at about 63.4°, is overlay.
            String shader_fan_23 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_23;
        } else if(type == 25){
            // Example: transPercent 0.5 leaves base in [22.5°, 67.5°]; (0, 0) at 45° and (0.5, 0)
            // at about 63.4° are base, while (0.9, 0) at about 84.3° is overlay.
            String shader_fan_24 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_24;
        } else if(type == 26){
            // Example: transPercent 0.2 leaves base in [9°, 81°]; (0, 1) at 45° is base and (0.95,
            // 1), at about 2.9°, is overlay.
            String shader_fan_25 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>0.0){" +
                    "   highp float angle = 0.5*3.141592654;" +
                    "   highp float angle1 = angle*transPercent*0.5;" +
                    "   highp float angle2 = angle - angle*transPercent*0.5;" +
                    "   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);" +
                    "   if(angle>=angle1 && angle<=angle2){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}else{" +
                    "   if(s<1.0){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}";
            return head + shader_fan_25;

        }else if(type == 27){
            // All four strict comparisons must hold for overlay, so pixels exactly on the square's
            // edge count as base. Example: transPercent 0.8 gives s = 0.96 and the box (0.02,
            // 0.98).
            String shader_fan_26 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>(0.5-s*0.5) && textureCoordinate2.x<(0.5+0.5*s) && textureCoordinate2.y>(0.5-s*0.5) && textureCoordinate2.y<(0.5+0.5*s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_26;

        }
        else if(type == 28){
            // Example: transPercent 0.8 gives s = 0.96 and leaves base only in (0.48, 0.52) on
            // each axis.
            String shader_fan_27 = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(textureCoordinate2.x>s*0.5 && textureCoordinate2.x<(1.0-0.5*s) && textureCoordinate2.y>s*0.5 && textureCoordinate2.y<(1.0-0.5*s)){" +
                    "   gl_FragColor = base;" +
                    "}else{" +
                    "   gl_FragColor = overlay;" +
                    "}";
            return head + shader_fan_27;

        }
        else if(type == 29){
            // Each step adds 1 for every half-plane the pixel lies inside, so t runs from 0 to 4
            // and t > 3.5 reads "all four" without an exact float comparison. Example:
            // transPercent 0.2, s = 0.36; (0.8, 0.5) has y - x = -0.3 and x + y - 1 = 0.3, both
            // within 0.36, so it is overlay.
            String shader_fan_28= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.0 - s - textureCoordinate2.x; " +
                    "highp float  t = step(ny,textureCoordinate2.y);" +
                    "ny = 1.0 + s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "ny = textureCoordinate2.x - s; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "ny = s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>3.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_28;

        }
        else if(type == 30){
            // Counts the same way as type 29 but gives base only when all four hold; failing any
            // one gives overlay. Example: transPercent 0.8, s = 0.96, half-size 0.04; (0.52, 0.5)
            // has |x + y - 1| = 0.02 and |y - x| = 0.02 and keeps base, while (0.6, 0.5) is
            // overlay.
            String shader_fan_29= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 2.0 - s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "ny = s - 1.0 + textureCoordinate2.x; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "ny = 1.0 - s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>3.5){" +
                    "   gl_FragColor = base;" +
                    "}else{" +
                    "   gl_FragColor = overlay;" +
                    "}";
            return head + shader_fan_29;
        }
        else if(type == 31){
            // With two half-planes t runs from 0 to 2, and t > 1.5 means both hold. Example:
            // transPercent 0.1 gives s = 0.19 and tip x = 0.285; (0.1, 0.5) has y - x = 0.4 ≥
            // 0.215 and x + y = 0.6 ≤ 0.785, so it is overlay.
            String shader_fan_30= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = textureCoordinate2.x + 0.5 - 1.5*s; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 0.5 + 1.5*s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_30;
        }
        else if(type == 32){
            // Example: transPercent 0.1 puts the tip at x = 0.715; (0.9, 0.5) has x + y = 1.4 ≥
            // 1.215 and y - x = -0.4 ≤ -0.215, so it is overlay.
            String shader_fan_31= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = -0.5 + 1.5*s + textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_31;
        }
        else if(type == 33){
            // Example: transPercent 0.1 puts the tip at y = 0.285; (0.5, 0.1) has y - x = -0.4 ≤
            // -0.215 and x + y = 0.6 ≤ 0.785, so it is overlay.
            String shader_fan_32= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = -0.5 + 1.5*s + textureCoordinate2.x; " +
                    "highp float t = step(textureCoordinate2.y,ny);" +
                    "ny = 0.5 + 1.5*s - textureCoordinate2.x; " +
                    "t = t + step(textureCoordinate2.y,ny);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_32;
        }
        else if(type == 34){
            // Example: transPercent 0.1 puts the tip at y = 0.715; (0.5, 0.9) has x + y = 1.4 ≥
            // 1.215 and y - x = 0.4 ≥ 0.215, so it is overlay.
            String shader_fan_33= "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; " +
                    "highp float t = step(ny,textureCoordinate2.y);" +
                    "ny = 0.5 - 1.5*s + textureCoordinate2.x; " +
                    "t = t + step(ny,textureCoordinate2.y);" +
                    "if(t>1.5){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_33;
        }
        else if(type == 35){
            // Dividing by 0.9 makes transPercent 1 give exactly s = 1; without it s would end at
            // 0.9. Example: transPercent 0.75 gives s ≈ 0.771, past the corner distance 0.707, so
            // the frame is all overlay.
            String shader_fan_34= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_34;

        }
        else if(type == 36){
            // Example: transPercent 0.75 gives s ≈ 0.771 and a threshold of about 0.229; (0.5,
            // 0.6) is base and (0.5, 0.8) is overlay.
            String shader_fan_35= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_35;

        }
        else if(type == 37){
            // Example: transPercent 0.75 gives a radius of 0.69375 × 1.5713485 ≈ 1.090; (1, 0), 1
            // away, is overlay and (1, 0.5), about 1.118 away, is base.
            String shader_fan_36= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_36;

        }
        else if(type == 38){
            // Example: transPercent 0.25 gives s ≈ 0.383 and a threshold of about 0.617; (0.5,
            // 0.5), about 0.707 away, is overlay and (0.3, 0.3), about 0.424 away, is base.
            String shader_fan_37= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_37;

        }
        else if(type == 39){
            // Example: transPercent 0.75 gives a radius of about 1.090; (1, 1), 1 away from (0,
            // 1), is overlay and (1, 0.5), about 1.118 away, is base.
            String shader_fan_38= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_38;

        }
        else if(type == 40){
            // Example: transPercent 0.25 gives a threshold of about 0.617; (0.5, 0.5) is overlay
            // and (0.2, 0.8), about 0.283 from (0, 1), is base.
            String shader_fan_39= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_39;

        }
        else if(type == 41){
            // Example: transPercent 0.75 gives a radius of about 1.090; (0, 1), 1 away from (1,
            // 1), is overlay and (0, 0.5), about 1.118 away, is base.
            String shader_fan_40= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_40;

        }
        else if(type == 42){
            // Example: transPercent 0.25 gives a threshold of about 0.617; (0.5, 0.5) is overlay
            // and (0.8, 0.8), about 0.283 from (1, 1), is base.
            String shader_fan_41= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_41;

        }
        else if(type == 43){
            // Example: transPercent 0.75 gives a radius of about 1.090; (0, 0), 1 away from (1,
            // 0), is overlay and (0, 0.5), about 1.118 away, is base.
            String shader_fan_42= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_42;

        }
        else if(type == 44){
            // Example: transPercent 0.5 gives a threshold of about 0.254; (0.9, 0.1), about 0.141
            // from (1, 0), is base and (0.5, 0.5) is overlay.
            String shader_fan_43= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.5713485;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_43;

        }
        else if(type == 45){
            // Example: transPercent 0.75 gives a radius of 0.69375 × 1.24226 ≈ 0.862; (0.5, 0),
            // about 0.707 from (0, 0.5), is overlay and (1, 0.5), 1 away, is base.
            String shader_fan_44= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_44;

        }
        else if(type == 46){
            // Example: transPercent 0.75 gives a threshold of about 0.138; (0.1, 0.5) is base and
            // (0.5, 0.5) is overlay.
            String shader_fan_45= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.0,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_45;

        }
        else if(type == 47){
            // Example: transPercent 0.75 gives a radius of about 0.862; (0.5, 0.5) is overlay and
            // (0, 0.5), 1 from (1, 0.5), is base.
            String shader_fan_46= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_46;

        }
        else if(type == 48){
            // Example: transPercent 0.75 gives a threshold of about 0.138; (0.95, 0.5) is base and
            // (0.5, 0.5) is overlay.
            String shader_fan_47= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(1.0,0.5));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_47;

        }
        else if(type == 49){
            // Example: transPercent 0.75 gives a radius of about 0.862; (0, 0.5), about 0.707 from
            // (0.5, 0), is overlay and (0.5, 1) is base.
            String shader_fan_48= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_48;

        }
        else if(type == 50){
            // Example: transPercent 0.75 gives a threshold of about 0.138; (0.5, 0.1) is base and
            // (0.5, 0.5) is overlay.
            String shader_fan_49= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_49;

        }
        else if(type == 51){
            // Example: transPercent 0.75 gives a radius of about 0.862; (0, 0.5), about 0.707 from
            // (0.5, 1), is overlay and (0.5, 0) is base.
            String shader_fan_50= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                    "if(ds < s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_50;

        }
        else if(type == 52){
            // Example: transPercent 0.25 gives a threshold of about 0.697; (0.5, 0), 1 from (0.5,
            // 1), is overlay and (0.5, 0.5) is base.
            String shader_fan_51= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s * 1.24226;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,1.0));" +
                    "if(ds > (1.0 - s)){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_51;

        }
        else if(type == 53){
            // x and y only shorten the formula. b is set first and a = 2b, so the ellipse keeps a
            // 2:1 width-to-height ratio on every frame. distanceFromCenter > 0 means outside, so a
            // pixel exactly on the rim counts as overlay.
            String shader_fan_52= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float x = textureCoordinate2.x;\n" +
                    "     highp float y = textureCoordinate2.y;\n" +
                    "     highp float b = s/2.0;\n" +
                    "     highp float a = b*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (x - 0.5);\n" +
                    "        highp float ny = (y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "   gl_FragColor = base;" +
                    "        }else{" +
                    "   gl_FragColor = overlay;" +
                    "        }" +
                    "     }else{" +
                    "   gl_FragColor = base;" +
                    "     }";
            return head + shader_fan_52;
        }
        else if(type == 54){
            // Example: transPercent 0.75 gives s ≈ 0.771, a ≈ 0.229 and b ≈ 0.115; (0.6, 0.5)
            // scores about 0.19 and keeps base, while (0.5, 0.7) scores about 3.0 and is overlay.
            String shader_fan_53 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float b = (1.0 - s)/2.0;\n" +
                    "     highp float a = b*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = base;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;" +
                    "     }"
                    ;
            return head + shader_fan_53;

        }
        else if(type == 55){
            String shader_fan_54= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float a = s/2.0;\n" +
                    "     highp float b = s;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = base;" +
                    "        }else{" +
                    "            gl_FragColor = overlay;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }"
                    ;
            return head + shader_fan_54;

        }
        else if(type == 56){
            String shader_fan_55 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "     highp float a = (1.0 - s)/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float distanceFromCenter = nx*nx/(a*a)+ny*ny/(b*b) - 1.0;" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = base;" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;" +
                    "     }"
                    ;
            return head + shader_fan_55;

        }
        else if(type == 57){
            String shader_fan_56 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.5;" +
                    "     highp float b = s/2.0;\n" +
                    "     highp float a = b*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = base;" +
                    "        }else{" +
                    "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = base;\n" +
                    "     }";
            return head + shader_fan_56;
        }
        else if(type == 58){
            String shader_fan_57 = "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.2;" +
                    "     highp float b = (1.0-s)/2.0;\n" +
                    "     highp float a = b*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "         gl_FragColor = overlay;\n" +
                    "     }";
            return head + shader_fan_57;
        }
        else if(type == 59){
            String shader_fan_58 = "" +
                    "     highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "     s = s / 0.9 * 1.5;" +
                    "     highp float a = s/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "             gl_FragColor = base;" +
                    "         }else{" +
                    "            gl_FragColor = mix(overlay, base, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "        gl_FragColor = base;" +
                    "     }";
            return head + shader_fan_58;
        }
        else if(type == 60){
            String shader_fan_59 = "" +
                    "     highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "     s = s / 0.9 * 1.2;" +
                    "     highp float a = (1.0-s)/2.0;\n" +
                    "     highp float b = a*2.0;  \n" +
                    "     if(a>0.0){" +
                    "        highp float nx = (textureCoordinate2.x - 0.5);\n" +
                    "        highp float ny = (textureCoordinate2.y - 0.5);\n" +
                    "        highp float tmp = nx*nx/(a*a)+ny*ny/(b*b);" +
                    "        highp float distanceFromCenter = tmp - 1.0;\n" +
                    "        if(distanceFromCenter>0.0){" +
                    "            gl_FragColor = overlay;" +
                    "        }else{" +
                    "            gl_FragColor = mix(base, overlay, smoothstep(0.2, 1.0, tmp));\n" +
                    "        }" +
                    "     }else{" +
                    "        gl_FragColor = overlay;" +
                    "     }";
            return head + shader_fan_59;
        }
        else if(type == 61){
            String shader_fan_60= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9 * 1.5;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "if(ds < s){" +
                    "     gl_FragColor = mix(overlay, base, smoothstep(0.2*s, s, ds));\n" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
            return head + shader_fan_60;

        }
        else if(type == 62){
            String shader_fan_61= "highp float s = transPercent - 0.1*transPercent*transPercent;" +
                    "s = s / 0.9;" +
                    "highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));" +
                    "s = 1.0 -s;" +
                    "if(ds > s){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "     gl_FragColor = mix(base, overlay, smoothstep(0.2*s, s, ds));\n" +
                    "}";
            return head + shader_fan_61;

        }
        else{
            String shader_fan_default = "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "if(s<0.25){" +
                    "   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));" +
                    "       if(angle < s*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.5){" +
                    "   if(textureCoordinate2.x<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.y<0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));" +
                    "       if(angle < (s-0.25)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else if(s<0.75){" +
                    "   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){" +
                    "       gl_FragColor = base;" +
                    "   }else if(textureCoordinate2.x>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else {" +
                    "       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));" +
                    "       if(angle < (s-0.5)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){" +
                    "       gl_FragColor = overlay;" +
                    "   }else{" +
                    "       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));" +
                    "       if(angle < (s-0.75)*2.0*3.141592654){" +
                    "           gl_FragColor = overlay;" +
                    "       }else{" +
                    "           gl_FragColor = base;" +
                    "       }" +
                    "   }" +
                    "}";
            return head + shader_fan_default;

        }
    }
}
