package org.cynefen.lib.filter.gpu.newfilter;

/**
 * Fragment-shader bodies for wipe transitions between base and overlay. Each snippet reads
 * transPercent, textureCoordinate2, base and overlay and writes gl_FragColor, so the shader it is
 * placed into must declare those names. Most snippets first ease the progress as s = 1 - (1 -
 * transPercent)^2. For example, transPercent 0.5 gives s 0.75, and 0 and 1 map to 0 and 1.
 */
public class GPUImageTransferFanFilter extends GPUImageTransferFilter {
    /**
     * Clock sweep around the centre, split into four quadrants that s enters at 0.25, 0.5 and
     * 0.75. Inside a quadrant, the angle limit (s - start) * 2π runs from 0 to π/2. Quadrants
     * already swept are overlay and quadrants not yet reached are base. Each quadrant's atan ratio
     * is built so that it starts at 0 on the edge where that quadrant is entered.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_1="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(s<0.25){   if(textureCoordinate2.x<0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = base;   }else{       highp float angle = atan((textureCoordinate2.x - 0.5)/(0.5 -textureCoordinate2.y));       if(angle < s*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.5){   if(textureCoordinate2.x<=0.5){       gl_FragColor = base;   }else if(textureCoordinate2.y<0.5){       gl_FragColor = overlay;   }else{       highp float angle = atan((textureCoordinate2.y - 0.5)/(textureCoordinate2.x - 0.5));       if(angle < (s-0.25)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.75){   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){       gl_FragColor = base;   }else if(textureCoordinate2.x>=0.5){       gl_FragColor = overlay;   }else {       highp float angle = atan((0.5 - textureCoordinate2.x)/(textureCoordinate2.y - 0.5));       if(angle < (s-0.5)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else{   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = overlay;   }else{       highp float angle = atan((0.5-textureCoordinate2.y)/(0.5 - textureCoordinate2.x));       if(angle < (s-0.75)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}";
    /**
     * Same quadrant scheme as the snippet above, swept in the opposite direction.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_2="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(s<0.25){   if(textureCoordinate2.x>=0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = base;   }else{       highp float angle = atan((0.5-textureCoordinate2.x)/(0.5 - textureCoordinate2.y));       if(angle < s*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.5){   if(textureCoordinate2.x<=0.5 && textureCoordinate2.y<=0.5){       gl_FragColor = overlay;   }else if(textureCoordinate2.x>=0.5){       gl_FragColor = base;   }else {       highp float angle = atan((textureCoordinate2.y - 0.5)/(0.5 - textureCoordinate2.x));       if(angle < (s-0.25)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else if(s<0.75){   if(textureCoordinate2.x<=0.5){       gl_FragColor = overlay;   }else if(textureCoordinate2.y<=0.5){       gl_FragColor = base;   }else{       highp float angle = atan((textureCoordinate2.x - 0.5)/(textureCoordinate2.y - 0.5));       if(angle < (s-0.5)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}else{   if(textureCoordinate2.x<=0.5 || textureCoordinate2.y>=0.5){       gl_FragColor = overlay;   }else{       highp float angle = atan((0.5 -textureCoordinate2.y)/(textureCoordinate2.x - 0.5));       if(angle < (s-0.75)*2.0*3.141592654){           gl_FragColor = overlay;       }else{           gl_FragColor = base;       }   }}";
    /**
     * Fan pivoting on the left-edge midpoint, opening both up and down to an angle of s * π/2.
     * Pixels at x = 0 skip atan because the divisor would be zero, and they become overlay only
     * once s reaches 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_3="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){highp float angle = 0.0;if(textureCoordinate2.y<=0.5){angle = atan((0.5 -textureCoordinate2.y)/textureCoordinate2.x);}else{angle = atan((textureCoordinate2.y-0.5)/textureCoordinate2.x);}if(angle < s*0.5*3.141592654){gl_FragColor = overlay;}else{gl_FragColor = base;}}else{if(s<1.0){gl_FragColor = base;}else{gl_FragColor = overlay;}}";
    /**
     * Fan pivoting on the bottom-edge midpoint (0.5, 1.0). The column x = 0.5 is split off to keep
     * the divisor nonzero, and it turns overlay only when s = 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_10="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x<0.5 || textureCoordinate2.x>0.5){   highp float angle = 0.0;   if(textureCoordinate2.x<=0.5){      angle = atan((1.0 -textureCoordinate2.y)/(0.5-textureCoordinate2.x));   }else{       angle = atan((1.0-textureCoordinate2.y)/(textureCoordinate2.x-0.5));   }   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (0, 0) whose angle is measured from the x axis. The x > 0 guard avoids
     * dividing by zero on the left edge.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_11="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = atan(textureCoordinate2.y/textureCoordinate2.x);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (0, 0) whose angle is measured from the y axis instead.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_12="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y>0.0){   highp float angle = atan(textureCoordinate2.x/textureCoordinate2.y);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (0, 1). The y < 1 guard keeps 1 - y nonzero.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_13="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y<1.0){   highp float angle = atan(textureCoordinate2.x/(1.0-textureCoordinate2.y));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (0, 1) whose angle is measured from the x axis.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_14="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = atan((1.0-textureCoordinate2.y)/textureCoordinate2.x);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (1, 1) whose angle is measured from the x axis.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_15="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x<1.0){   highp float angle = atan((1.0-textureCoordinate2.y)/(1.0-textureCoordinate2.x));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (1, 1) whose angle is measured from the y axis.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_16="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y<1.0){   highp float angle = atan((1.0-textureCoordinate2.x)/(1.0-textureCoordinate2.y));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (1, 0) whose angle is measured from the y axis.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_17="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.y>0.0){   highp float angle = atan((1.0-textureCoordinate2.x)/textureCoordinate2.y);   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Corner fan at (1, 0) whose angle is measured from the x axis.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_18="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x<1.0){   highp float angle = atan(textureCoordinate2.y/(1.0-textureCoordinate2.x));   if(angle < s*0.5*3.141592654){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}";
    /**
     * Opening wedge centred on π/4 from the corner. It uses raw transPercent, not s, for its
     * bounds. For example, transPercent 0.5 gives π/8 to 3π/8, and at 1 it spans 0 to π/2.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_19="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan(textureCoordinate2.y / textureCoordinate2.x);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    public static final String FanTransfer_FRAGMENT_SHADER_20="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    public static final String FanTransfer_FRAGMENT_SHADER_21="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    public static final String FanTransfer_FRAGMENT_SHADER_22="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = 0.5*angle - angle*transPercent*0.5;   highp float angle2 = 0.5*angle + angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Closing wedge: base stays inside π/4 * transPercent up to π/2 - π/4 * transPercent. At
     * transPercent 1 both bounds meet at π/4, so overlay covers everything outside that single
     * ray.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_23="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan(textureCoordinate2.y / textureCoordinate2.x);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    public static final String FanTransfer_FRAGMENT_SHADER_24="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan(textureCoordinate2.x / (1.0 - textureCoordinate2.y));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    public static final String FanTransfer_FRAGMENT_SHADER_25="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.y) / (1.0 - textureCoordinate2.x));   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    public static final String FanTransfer_FRAGMENT_SHADER_26="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>0.0){   highp float angle = 0.5*3.141592654;   highp float angle1 = angle*transPercent*0.5;   highp float angle2 = angle - angle*transPercent*0.5;   angle = atan((1.0-textureCoordinate2.x) / textureCoordinate2.y);   if(angle>=angle1 && angle<=angle2){       gl_FragColor = base;   }else{       gl_FragColor = overlay;   }}else{   if(s<1.0){       gl_FragColor = overlay;   }else{       gl_FragColor = base;   }}";
    /**
     * Overlay square centred on (0.5, 0.5) with half-side s/2. For example, s 0.5 gives the square
     * 0.25 to 0.75 on both axes.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_27="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>(0.5-s*0.5) && textureCoordinate2.x<(0.5+0.5*s) && textureCoordinate2.y>(0.5-s*0.5) && textureCoordinate2.y<(0.5+0.5*s)){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Base square inset s/2 from every edge. At s = 1 both bounds equal 0.5, so no pixel passes
     * the strict tests and everything is overlay.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_28="highp float s = 1.0-transPercent;s = 1.0 - s*s;if(textureCoordinate2.x>s*0.5 && textureCoordinate2.x<(1.0-0.5*s) && textureCoordinate2.y>s*0.5 && textureCoordinate2.y<(1.0-0.5*s)){   gl_FragColor = base;}else{   gl_FragColor = overlay;}";
    /**
     * Diamond built from four half-planes: |x + y - 1| <= s and |y - x| <= s. Each step() adds
     * 1.0, so t > 3.5 means all four hold. At s = 1 the diamond covers the whole square.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_29="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = 1.0 - s - textureCoordinate2.x; highp float  t = step(ny,textureCoordinate2.y);ny = 1.0 + s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);ny = textureCoordinate2.x - s; t = t + step(ny,textureCoordinate2.y);ny = s + textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>3.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Inverse diamond: base lies inside s <= x + y <= 2 - s and |y - x| <= 1 - s. This shrinks to
     * the centre point at s = 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_30="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = s - textureCoordinate2.x; highp float t = step(ny,textureCoordinate2.y);ny = 2.0 - s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);ny = s - 1.0 + textureCoordinate2.x; t = t + step(ny,textureCoordinate2.y);ny = 1.0 - s + textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>3.5){   gl_FragColor = base;}else{   gl_FragColor = overlay;}";
    /**
     * Arrow-shaped region with its tip at (1.5s, 0.5), filling to the left of the tip. The factor
     * 1.5 pushes the tip to x = 1.5 at s = 1, so the slanted edges clear the corners (1, 0) and
     * (1, 1). t > 1.5 requires both half-planes.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_31="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = textureCoordinate2.x + 0.5 - 1.5*s; highp float t = step(ny,textureCoordinate2.y);ny = 0.5 + 1.5*s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Mirror of the previous arrow: the tip is at (1 - 1.5s, 0.5) and the region fills to the
     * right of it.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_32="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; highp float t = step(ny,textureCoordinate2.y);ny = -0.5 + 1.5*s + textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Arrow with its tip at (0.5, 1.5s), filling toward y = 0.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_33="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = -0.5 + 1.5*s + textureCoordinate2.x; highp float t = step(textureCoordinate2.y,ny);ny = 0.5 + 1.5*s - textureCoordinate2.x; t = t + step(textureCoordinate2.y,ny);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Arrow with its tip at (0.5, 1 - 1.5s), filling toward y = 1.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_34="highp float s = 1.0-transPercent;s = 1.0 - s*s;highp float ny = 1.5 - 1.5*s - textureCoordinate2.x; highp float t = step(ny,textureCoordinate2.y);ny = 0.5 - 1.5*s + textureCoordinate2.x; t = t + step(ny,textureCoordinate2.y);if(t>1.5){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Eased radius s = (t - 0.1t^2) / 0.9, which maps 0 to 0 and 1 to 1. For example, t 0.5 gives
     * about 0.528. The corners lie about 0.707 from the centre, so they turn overlay once s passes
     * that distance.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_35="highp float s = transPercent - 0.1*transPercent*transPercent;s = s / 0.9;highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));if(ds < s){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";
    /**
     * Uses the same eased s, but overlay grows inward from outside the radius 1 - s.
     */
    public static final String FanTransfer_FRAGMENT_SHADER_36="highp float s = transPercent - 0.1*transPercent*transPercent;s = s / 0.9;highp float ds = distance(textureCoordinate2,vec2(0.5,0.5));if(ds > (1.0 - s)){   gl_FragColor = overlay;}else{   gl_FragColor = base;}";

}
