/*
 * Builds a theme resource from an already parsed theme JSON: top-level settings are copied into
 * the inherited ThemeRes fields, then each effect item loads its own JSON description and is
 * sorted by effectType into intro or outro settings, special effects, transitions, scale
 * animations, particle items, a transition-scale item or filters. Items that fail to load, or lack
 * the animation data their type needs, are removed from themeJson.effectList in place, so
 * afterwards that list holds only the items that were kept. Transition items pass through
 * convertEffectItemToTransRes, which feeds the first screen's animations to
 * convertAnimationToTransScale, and that uses convertCenterScale_To_TopLeftScale to turn
 * centre-based offsets into top-left positions. The conversion methods read localSdPath and
 * themeIconName, which initThemeRes sets, so it should run first.
 */
package com.cynefen.videoeditor.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.cynefen.videoeditor.theme.json.VIThemeEffectAnimation;
import com.cynefen.videoeditor.theme.json.VIThemeEffectItem;
import com.cynefen.videoeditor.theme.json.VIThemeEffectMaterial;
import com.cynefen.videoeditor.theme.json.VIThemeEffectRes;
import com.cynefen.videoeditor.theme.json.VIThemeEffectScreen;
import com.cynefen.videoeditor.theme.json.VIThemeJson;
import com.cynefen.videoeditor.theme.json.VIThemeVIResScalePos;
import com.cynefen.videoeditor.theme.utils.VIThemeFilterManager;
import com.cynefen.videoeditor.theme.utils.VIThemeUtils;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.instafilter.resource.GPUFilterRes;
import org.galmerix.lib.resource.BMWBRes;
import org.cynefen.slideshow.filter.effect.SpecialEffectManager;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.theme.ThemeRes;
import org.cynefen.slideshow.trans.TransManager;
import org.cynefen.slideshow.trans.TransRes;

/**
 *theme资源类
 */
public class VIThemeRes extends ThemeRes {

    /**
     * 当前支持的主题资源版本
     */
    public static int supportVersion = 1;

    /**
     * json对象
     */
    public VIThemeJson themeJson;

    /**
     * 粒子资源列表
     */
    public List<VIThemeEffectItem> resEffectList = null;

    /**
     * 官方滤镜效果数据列表 {@link GPUFilterRes}
     */
    public List<GPUFilterRes> resFilterList = null;

    /**
     * 缩放信息列表
     */
    public List<VIThemeVIResScalePos> resScaleList = null;

    /**
     * 特效资源列表
     */
    public List<SpecialEffectRes> specialEffectList = null;

    /**
     * Copied from the JSON in initThemeRes; this class only stores it.
     */
    public int themeResEffectListUseType = 0;//主题资源列表效果合并类型,默认是0
    public int themeResScaleListUseType = 0;//主题缩放列表效果合并类型,默认是0

    /**
     * 转场资源列表
     * {@link VIThemeRes#themeTransListUseType}
     */
    public List<TransRes> transList = null;
    /**
     * Holds the last effectType 8 item whose first screen has animations; a later such item
     * replaces an earlier one.
     */
    public VIThemeEffectItem transScaleItem = null;



    /***************************** json参数初始化开始 **********************************/

    /**
     * Json对象内部所有显示效果数据初始化{@link VIThemeEffectRes} {@link VIThemeEffectAnimation}
     */
    public void initThemeRes(Context mContext, VIThemeJson themeJson, String localSdPath, boolean isAssertRes){
        // Returns before any field is set, so every list stays null; the lists are also null until
        // a matching item is found, so readers must null-check them.
        if(themeJson == null || TextUtils.isEmpty(localSdPath)){
            return;
        }
        // The reference is stored, not copied, so the removals in the loop below also change the
        // list the caller passed in.
        this.themeJson = themeJson;

        //初始化资源对象
        {
            this.themeName = this.themeJson.themeName;
            this.themeIconName = this.themeJson.themeIconName;
            this.imageBgType = this.themeJson.imageBgType;
            this.blurSize = this.themeJson.blurSize;
            this.themeTransListUseType = this.themeJson.themeTransListUseType;
            this.themeResScaleListUseType = this.themeJson.themeResScaleListUseType;

            this.musicPathType = this.themeJson.musicPathType;
            this.musicFileName = this.themeJson.musicFileName;
            this.musicSaveType = this.themeJson.musicSaveType;
            this.musicStartMs = this.themeJson.musicStartMs;
            this.musicEndMs = this.themeJson.musicEndMs;

            this.themeResEffectListUseType = this.themeJson.themeResEffectListUseType;
            this.localSdPath = localSdPath;
            // 0-原生资源 1-在线资源
            this.themeSaveType = isAssertRes ? 0 : 1;
            // Without a backgroundColor the inherited imageBgColor keeps its value; a string
            // Color.parseColor cannot read makes it throw IllegalArgumentException.
            if(this.themeJson.backgroundColor != null){
                this.imageBgColor = Color.parseColor(this.themeJson.backgroundColor);
            }
        }

        //分析所有效果
        if(this.themeJson.effectList != null){
            boolean isRemoveObj;
            VIThemeEffectRes tempEffectObj;
            VIThemeEffectItem tmpEffectOjb;
            VIThemeFilterManager mThemeFilterManager = null;
            // The size is read again on each pass because removals shrink the list.
            for(int i = 0; i < this.themeJson.effectList.size(); i++){
                // Reset for each item; any branch below may set it to drop the item after its type
                // is handled.
                isRemoveObj = false;
                tmpEffectOjb = this.themeJson.effectList.get(i);

                //加载json数据
                tempEffectObj = null;
                if(tmpEffectOjb != null){
                    if(!TextUtils.isEmpty(tmpEffectOjb.resPath)){
                        tempEffectObj = VIThemeUtils.praseJsonFilePath(mContext, this.localSdPath + File.separator+tmpEffectOjb.resPath+File.separator+tmpEffectOjb.jsonFileName,
                                this.themeSaveType == 0 , VIThemeEffectRes.class);
                        // A failed parse marks the item for removal, but the type branch below
                        // still runs, so a type 0 or 1 item still sets the intro or outro fields
                        // before it is removed.
                        if(tempEffectObj == null){
                            isRemoveObj = true;
                        }else{
                            // parentPath is the item's own folder, localSdPath/resPath, without
                            // the JSON file name.
                            tempEffectObj.parentPath = this.localSdPath + File.separator+tmpEffectOjb.resPath;
                            //指定资源是否为原生资源
                            tempEffectObj.isAssertRes = isAssertRes;
                            tmpEffectOjb.effectRes = tempEffectObj;
                        }
                    }else{
                        // Items without resPath get no effectRes; types 4, 5 and 8, and types 2
                        // and 3 when transEffectType is not 1, then get removed, while types 0, 1
                        // and 9 do not need it.
                        tempEffectObj = null;
                    }
                }

                //数据解析 视频片头|片尾|特效|转场|缩放|粒子|滤镜
                if(tmpEffectOjb == null){
                    isRemoveObj = true;
                }else if(tmpEffectOjb.effectType == 0){
                    this.haveVideoStart = true;
                    this.startVideoType = tmpEffectOjb.startEndType;
                    this.startShowTime  = tmpEffectOjb.duration;
                }else if(tmpEffectOjb.effectType == 1){
                    this.haveVideoEnd = true;
                    this.endVideoType = tmpEffectOjb.startEndType;
                    this.endShowTime  = tmpEffectOjb.duration;
                }else if(tmpEffectOjb.effectType == 2){
                    // 特效item转换为特效资源
                    SpecialEffectRes mTmpSepcialEffectRes = null;
                    // transEffectType 1 takes a named built-in effect from SpecialEffectManager
                    // instead of building one from the item's JSON.
                    if(tmpEffectOjb.transEffectType == 1){
                        // 选取的API方式的特效转场资源类型，特效转场列表中的数据
                        SpecialEffectManager specialEffectManager = new SpecialEffectManager();
                        mTmpSepcialEffectRes = specialEffectManager.getRes(tmpEffectOjb.effectName);
                        mTmpSepcialEffectRes.themeItem = tmpEffectOjb;
                    }else if(tempEffectObj != null) {
                        // 使用自己的方式选取的特效转场资源类型，JSON使用的特效转场列表中的数据
                        mTmpSepcialEffectRes = new SpecialEffectRes();
                        mTmpSepcialEffectRes.setName(tempEffectObj.name);
                        // A null or "NONE" icon falls back to the theme icon at the root of
                        // localSdPath.
                        if(tempEffectObj.iconName != null && !"NONE".equals(tempEffectObj.iconName)){
                            mTmpSepcialEffectRes.setIconFileName(this.localSdPath + File.separator + tmpEffectOjb.resPath+File.separator+tempEffectObj.iconName);
                        }else {
                            mTmpSepcialEffectRes.setIconFileName(this.localSdPath + File.separator + this.themeIconName);
                        }
                        if(this.themeSaveType == 0){
                            mTmpSepcialEffectRes.setIconType(BMWBRes.LocationType.ASSERT);
                        }else{
                            mTmpSepcialEffectRes.setIconType(BMWBRes.LocationType.ONLINE);
                        }
                        mTmpSepcialEffectRes.setFilterClassName(tempEffectObj.filterName);
                        // Every JSON-built special effect gets 0 and 1.0f as its show-time start
                        // and end.
                        mTmpSepcialEffectRes.setShowTimePositionSE(0, 1.0f);
                        // Only the first two filter params are used, as reserve1 and reserve2; a
                        // number may come as Integer or Double, and a Double is cut toward zero
                        // (2.7 gives 2); any other type leaves that reserve unset.
                        if(tempEffectObj.paramsOfFilter != null && tempEffectObj.paramsOfFilter.size() >= 2){
                            Object firstParam = tempEffectObj.paramsOfFilter.get(0);
                            Object secondParam = tempEffectObj.paramsOfFilter.get(1);
                            if(firstParam instanceof Integer) {
                                mTmpSepcialEffectRes.setReserve1(((Integer) firstParam).intValue());
                            }else if(firstParam instanceof Double){
                                mTmpSepcialEffectRes.setReserve1((int)((Double) firstParam).doubleValue());
                            }
                            if(secondParam instanceof Integer) {
                                mTmpSepcialEffectRes.setReserve2(((Integer) secondParam).intValue());
                            }else if(secondParam instanceof Double){
                                mTmpSepcialEffectRes.setReserve2((int)((Double) secondParam).doubleValue());
                            }
                        }
                        // 硬编码取资源id
                        if("FlareSun".equals(tempEffectObj.name) && "GPUImageParticleSystemFilter".equals(tempEffectObj.filterName)){
                            mTmpSepcialEffectRes.setReserve2(R.drawable.circle);
                        }
                        // The effect keeps the item's id and the item itself, so it can be traced
                        // back to its JSON entry.
                        mTmpSepcialEffectRes.themeEffectId = tmpEffectOjb.id;
                        mTmpSepcialEffectRes.themeItem = tmpEffectOjb;
                    }
                    // A null result means the effect could not be built, so the item is dropped.
                    if(mTmpSepcialEffectRes != null) {
                        if(specialEffectList == null) specialEffectList = new ArrayList<>();
                        specialEffectList.add(mTmpSepcialEffectRes);
                    }else{
                        isRemoveObj = true;
                    }
                }else if(tmpEffectOjb.effectType == 3){
                    TransRes mTmpTransRes = null;

                    // transEffectType 1 takes a named built-in transition from TransManager.
                    if(tmpEffectOjb.transEffectType == 1){
                        // 选取的API方式的自带转场资源类型，转场列表中的数据
                        mTmpTransRes = TransManager.getInstance(mContext).getRes(tmpEffectOjb.effectName);
                        if(mTmpTransRes != null) {
                            // 克隆对象
                            mTmpTransRes = mTmpTransRes.copy();
                            // API自带的转场动画可以由引擎自己选择是否进行动画
                            TransRes tmpApiJsonTransRes = this.convertEffectItemToTransRes(tmpEffectOjb, true);
                            if (tmpApiJsonTransRes != null) {
                                // 选择自带转场的动画
                                mTmpTransRes.isPlayAnimation = tmpApiJsonTransRes.isPlayAnimation;
                                mTmpTransRes.startScale = tmpApiJsonTransRes.startScale;
                                mTmpTransRes.endScale = tmpApiJsonTransRes.endScale;
                                mTmpTransRes.startLeftTopPoint = tmpApiJsonTransRes.startLeftTopPoint;
                                mTmpTransRes.endLeftTopPoint = tmpApiJsonTransRes.endLeftTopPoint;
                                // 底图部分
                                mTmpTransRes.isPlayAnimation2 = tmpApiJsonTransRes.isPlayAnimation2;
                                mTmpTransRes.startScale2 = tmpApiJsonTransRes.startScale2;
                                mTmpTransRes.endScale2 = tmpApiJsonTransRes.endScale2;
                                mTmpTransRes.startLeftTopPoint2 = tmpApiJsonTransRes.startLeftTopPoint2;
                                mTmpTransRes.endLeftTopPoint2 = tmpApiJsonTransRes.endLeftTopPoint2;
                            }
                            // The item's duration overrides the built-in transition time.
                            mTmpTransRes.setTransTime(tmpEffectOjb.duration);
                        }
                    }else if(tempEffectObj != null) {
                        // 使用自己的方式选取的自带转场资源类型, JSON使用的转场列表中的数据
                        mTmpTransRes = this.convertEffectItemToTransRes(tmpEffectOjb);
                    }
                    if(mTmpTransRes != null) {
                        if(transList == null) transList = new ArrayList<>();
                        // Another copy is stored, so the list does not share this object.
                        transList.add(mTmpTransRes.copy());
                    }else{
                        isRemoveObj = true;
                    }
                }else if(tmpEffectOjb.effectType == 4){
                    // 缩放列表只取第一个screen的动画
                    if(tempEffectObj != null && tempEffectObj.screens != null && tempEffectObj.screens.size() > 0){
                        VIThemeEffectScreen tmpScreen = tempEffectObj.screens.get(0);
                        if(tmpScreen != null && tmpScreen.animations != null && tmpScreen.animations.size() > 0){
                            if(resScaleList == null) resScaleList = new ArrayList<>();
                            VIThemeVIResScalePos mScalePos;
                            for (VIThemeEffectAnimation ani : tmpScreen.animations) {
                                mScalePos = new VIThemeVIResScalePos();
                                mScalePos.duration = tmpEffectOjb.duration;
                                mScalePos.animation = ani;
                                resScaleList.add(mScalePos);
                            }
                        }else{
                            isRemoveObj = true;
                        }
                    }else{
                        isRemoveObj = true;
                    }
                }else if(tmpEffectOjb.effectType == 5){

                    // Particle items are checked like scale items but stored whole, as
                    // VIThemeEffectItem.
                    if(tempEffectObj != null && tempEffectObj.screens != null && tempEffectObj.screens.size() > 0){
                        VIThemeEffectScreen tmpScreen = tempEffectObj.screens.get(0);
                        if(tmpScreen != null && tmpScreen.animations != null && tmpScreen.animations.size() > 0){
                            if(resEffectList == null) resEffectList = new ArrayList<>();
                            resEffectList.add(tmpEffectOjb);
                        }else{
                            isRemoveObj = true;
                        }
                    }else{
                        isRemoveObj = true;
                    }

                }else if(tmpEffectOjb.effectType == 8){
                    // 转场缩放item需要第一个screen中有动画
                    if(tempEffectObj != null && tempEffectObj.screens != null && tempEffectObj.screens.size() > 0){
                        VIThemeEffectScreen tmpScreen = tempEffectObj.screens.get(0);
                        if(tmpScreen != null && tmpScreen.animations != null && tmpScreen.animations.size() > 0){
                            transScaleItem = tmpEffectOjb;
                        }else{
                            isRemoveObj = true;
                        }
                    }else{
                        isRemoveObj = true;
                    }
                }else if(tmpEffectOjb.effectType == 9){

                    // The filter manager is created once per call and shared by later type 9
                    // items.
                    if(mThemeFilterManager == null) mThemeFilterManager = new VIThemeFilterManager(null);
                    if(resFilterList == null) resFilterList = new ArrayList<>();
                    GPUFilterRes tmpFilterRes = (GPUFilterRes) mThemeFilterManager.getRes(tmpEffectOjb.effectName);
                    // An unknown filter name is skipped, but the item is kept in effectList.
                    if(tmpFilterRes != null) {
                        resFilterList.add(tmpFilterRes);
                    }
                }

                //移除无效的效果
                if(isRemoveObj){
                    this.themeJson.effectList.remove(tmpEffectOjb);
                    i -- ;
                }
            }
        }
    }

    /**
     * json解析全部转换为transRes对象方式
     */
    public TransRes convertEffectItemToTransRes(VIThemeEffectItem effectItem) {
        // With false, only animations whose materialId is -1 drive the first image.
        return this.convertEffectItemToTransRes(effectItem, false);
    }

    /**
     * json解析全部转换为transRes对象方式
     */
    public TransRes convertEffectItemToTransRes(VIThemeEffectItem effectItem, boolean convertAnimation) {
        // Null comes back when the item or its parsed effectRes is missing; initThemeRes treats
        // that as a failed transition.
        if(effectItem == null)return null;
        VIThemeEffectRes effectRes = effectItem.effectRes;
        if(effectRes == null)return null;

        TransRes mTmpTransRes = new TransRes();
        mTmpTransRes.setTransName(effectRes.name);
        // -1 is stored as the name resource id, so the name comes only from the JSON text.
        mTmpTransRes.setTransNameResId(-1);
        mTmpTransRes.setTransTime(effectItem.duration);

        if(effectRes.iconName != null && !"NONE".equals(effectRes.iconName)){
            mTmpTransRes.setIconName(this.localSdPath + File.separator + effectItem.resPath + File.separator + effectRes.iconName);
        }else {
            mTmpTransRes.setIconName(this.localSdPath + File.separator + this.themeIconName);
        }
        // The file name comes from the first texture only; with no textures it is null.
        if(effectRes.textures != null && effectRes.textures.size() > 0) {
            mTmpTransRes.setFileName(this.localSdPath + File.separator + effectItem.resPath + File.separator + effectRes.textures.get(0).fileName);
        }else{
            mTmpTransRes.setFileName(null);
        }

        // transUseType 0, 1 and 2 pick theme, filter or shader transitions; any other value leaves
        // the res type as TransRes sets it.
        if(effectItem.transUseType == 0){
            // 主题转场
            mTmpTransRes.setResType(TransRes.ResType.THEME_TRANS);
        }else if(effectItem.transUseType == 1){
            // 滤镜转场
            mTmpTransRes.setResType(TransRes.ResType.FILTER);
        }else if(effectItem.transUseType == 2){
            // GL shader转场
            mTmpTransRes.setResType(TransRes.ResType.SHADER);
        }

        // Every transition built here uses a fixed 30 fps.
        mTmpTransRes.setVideoFPS(30);

        // 混合模式取第一张纹理对应的material
        if(effectRes.textures != null && effectRes.textures.size() > 0){
            // The overlay mode comes from the first material whose textureId matches the first
            // texture; with no match the mode is not set.
            int textureId = effectRes.textures.get(0).id;
            if(effectRes.materials != null && effectRes.materials.size() > 0){
                for (VIThemeEffectMaterial m : effectRes.materials) {
                    if(textureId == m.textureId){
                        mTmpTransRes.setOverlyMode(m.overlayMode);
                        break;
                    }
                }
            }
        }

        // The item and its id are kept so the transition can be traced back to its JSON entry.
        mTmpTransRes.effectItem = effectItem;
        mTmpTransRes.effectItemId = effectItem.id;
        // 当前转场资源对象动画一般取第一个screen的数据
        if(effectItem.effectRes != null && effectItem.effectRes.screens != null && effectItem.effectRes.screens.size() > 0){
            VIThemeEffectScreen tmpScreen = effectItem.effectRes.screens.get(0);
            if(tmpScreen != null && tmpScreen.animations != null && tmpScreen.animations.size() > 0){
                // Animations are applied in order, so a later one for the same image overwrites an
                // earlier one; fields no animation touches keep their TransRes defaults.
                for (VIThemeEffectAnimation ani : tmpScreen.animations) {
                    convertAnimationToTransScale(ani, mTmpTransRes, convertAnimation);
                }
                return mTmpTransRes;
            }else{
                // With no animations both images get identity values: scale 1 and top-left (0, 0);
                // the isPlayAnimation flags are not set.
                mTmpTransRes.startScale = 1.0f;
                mTmpTransRes.endScale = 1.0f;
                mTmpTransRes.startLeftTopPoint = new PointF(0, 0);
                mTmpTransRes.endLeftTopPoint = new PointF(0, 0);

                mTmpTransRes.startScale2 = 1.0f;
                mTmpTransRes.endScale2 = 1.0f;
                mTmpTransRes.startLeftTopPoint2 = new PointF(0, 0);
                mTmpTransRes.endLeftTopPoint2 = new PointF(0, 0);
            }
        }else{
            mTmpTransRes.startScale = 1.0f;
            mTmpTransRes.endScale = 1.0f;
            mTmpTransRes.startLeftTopPoint = new PointF(0, 0);
            mTmpTransRes.endLeftTopPoint = new PointF(0, 0);

            mTmpTransRes.startScale2 = 1.0f;
            mTmpTransRes.endScale2 = 1.0f;
            mTmpTransRes.startLeftTopPoint2 = new PointF(0, 0);
            mTmpTransRes.endLeftTopPoint2 = new PointF(0, 0);
        }
        return mTmpTransRes;
    }

    /**
     * 统一把JSON数据转换为对应的转场资源数据
     * @param animation VIThemeEffectAnimation
     * @param mTmpTransRes
     * @param convertAnimation 是否把非第二张图片的动画都作为第一张图片的动画(API自带转场)
     */
    public final void convertAnimationToTransScale(VIThemeEffectAnimation animation,TransRes mTmpTransRes,boolean convertAnimation){
        // A null animation or target leaves everything unchanged.
        if(animation != null && mTmpTransRes != null) {
            if(animation.materialId == -2){
                // 对第二张图片的处理
                mTmpTransRes.isPlayAnimation2 = true;

                // Only scaleX is read and used as one scale for both axes; [0] is the start, [1]
                // the end, one value means a constant scale, and no values leave the scale
                // unchanged.
                if (animation.scaleX != null && animation.scaleX.length > 0) {
                    mTmpTransRes.startScale2 = animation.scaleX[0];
                    if(animation.scaleX.length > 1){
                        mTmpTransRes.endScale2 = animation.scaleX[1];
                    }else{
                        mTmpTransRes.endScale2 = mTmpTransRes.startScale2;
                    }
                }
                // 起始位置
                float transStartX = 0;
                float transEndX = 0;
                if(animation.transX != null && animation.transX.length > 0){
                    transStartX = animation.transX[0];
                    if(animation.transX.length > 1){
                        transEndX = animation.transX[1];
                    }else{
                        transEndX = transStartX;
                    }
                }
                float transStartY = 0;
                float transEndY = 0;
                if(animation.transY != null && animation.transY.length > 0){
                    transStartY = animation.transY[0];
                    if(animation.transY.length > 1){
                        transEndY = animation.transY[1];
                    }else{
                        transEndY = transStartY;
                    }
                }
                // The offsets are converted with the start and end scales set just above, or the
                // earlier values when scaleX was missing.
                mTmpTransRes.startLeftTopPoint2 = convertCenterScale_To_TopLeftScale(mTmpTransRes.startScale2,transStartX,transStartY);
                mTmpTransRes.endLeftTopPoint2 = convertCenterScale_To_TopLeftScale(mTmpTransRes.endScale2,transEndX,transEndY);

            }else if(animation.materialId == -1 || convertAnimation){
                // 对第一张图片的处理
                mTmpTransRes.isPlayAnimation = true;

                // 缩放
                if (animation.scaleX != null && animation.scaleX.length > 0) {
                    mTmpTransRes.startScale = animation.scaleX[0];
                    if(animation.scaleX.length > 1){
                        mTmpTransRes.endScale = animation.scaleX[1];
                    }else{
                        mTmpTransRes.endScale = mTmpTransRes.startScale;
                    }
                }
                // 起始位置
                float transStartX = 0;
                float transEndX = 0;
                if(animation.transX != null && animation.transX.length > 0){
                    transStartX = animation.transX[0];
                    if(animation.transX.length > 1){
                        transEndX = animation.transX[1];
                    }else{
                        transEndX = transStartX;
                    }
                }
                float transStartY = 0;
                float transEndY = 0;
                if(animation.transY != null && animation.transY.length > 0){
                    transStartY = animation.transY[0];
                    if(animation.transY.length > 1){
                        transEndY = animation.transY[1];
                    }else{
                        transEndY = transStartY;
                    }
                }
                // Same conversion as for the second image, using the first image's start and end
                // scales.
                mTmpTransRes.startLeftTopPoint = convertCenterScale_To_TopLeftScale(mTmpTransRes.startScale,transStartX,transStartY);
                mTmpTransRes.endLeftTopPoint = convertCenterScale_To_TopLeftScale(mTmpTransRes.endScale,transEndX,transEndY);
            }
        }
    }

    /***************************** json参数初始化结束 **********************************/

    /**
     * 强行转换从中心距离偏移量的计算
     *
     * @param scale           缩放数
     * @param mCoordinateXYPt 坐标位置
     */
    public PointF convertCenterScale_To_TopLeftScale(float scale, PointF mCoordinateXYPt) {

        // Does the same as the float version below, reading x and y from the point.
        float coordinateX = mCoordinateXYPt.x;
        float coordinateY = mCoordinateXYPt.y;

        // Adds (1 - scale) / 2 to both axes, which keeps a frame of size 1 centred after scaling;
        // e.g. scale 0.5 and offset (0.1, 0) give halfScale 0.25 and (0.35, 0.25).
        float halfScale = (1 - scale) / 2;
        coordinateX += halfScale;
        coordinateY += halfScale;

        return new PointF(coordinateX, coordinateY);
    }

    /**
     * 强行转换从中心距离偏移量的计算
     *
     * @param scale            缩放数
     * @param coordinateX      X轴
     * @param coordinateY      Y轴
     */
    public PointF convertCenterScale_To_TopLeftScale(float scale, float coordinateX, float coordinateY) {

        // Scale 1 leaves the offset unchanged, and scale 2 gives halfScale -0.5, moving the
        // top-left corner up and left.
        float halfScale = (1 - scale) / 2;
        coordinateX += halfScale;
        coordinateY += halfScale;

        return new PointF(coordinateX, coordinateY);
    }
}
