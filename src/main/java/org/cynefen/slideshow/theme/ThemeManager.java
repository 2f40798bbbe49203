/*
 * Builds an in-memory catalogue of ten slideshow theme descriptions, once per instance, and hands
 * them out by position. The constructor calls initResource, which runs one private builder per
 * theme in a fixed order and appends each ThemeRes to resList, so a theme's index is its place in
 * that call sequence. Each builder fills a new ThemeRes with asset paths, string resource ids,
 * timings and per-image motion entries. Two builders also add nested filter chains for an opening
 * and a closing clip. Callers read the list through getCount and getRes, then call release, which
 * forwards to every stored theme.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;

import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {
    /**
     * Null only until the constructor's initResource call replaces it. After that it holds ten
     * entries, and their order is the index contract that getRes exposes, so inserting or
     * reordering a builder call shifts the index of every later theme.
     */
    List<ThemeRes> resList = null;

    Context mContext;

    /**
     * All building happens here, eagerly and on the calling thread, so every ThemeRes and its
     * nested lists exist as soon as the constructor returns.
     */
    public ThemeManager(Context context) {
        mContext = context;
        initResource();
    }

    /**
     * Each builder returns a newly created, filled ThemeRes and none returns null, so resList has
     * no null slot. Resulting indices are 0 Transparency, 1 Flower, 2 ButterFly, 3 Push, 4 Enter,
     * 5 Exit, 6 Circle, 7 Fence, 8 Gate and 9 Wave.
     */
    private void initResource() {
        resList = new ArrayList<ThemeRes>();
        ThemeRes themeRes = null;
        themeRes = initTransparencyTheme();
        resList.add(themeRes);

        themeRes = initFlowerTheme();
        resList.add(themeRes);

        themeRes = initButterFlyTheme();
        resList.add(themeRes);

        themeRes = initPushTheme();
        resList.add(themeRes);

        themeRes = initEnterTheme();
        resList.add(themeRes);

        themeRes = initExitTheme();
        resList.add(themeRes);

        themeRes = initCircleTheme();
        resList.add(themeRes);

        themeRes = initFenceTheme();
        resList.add(themeRes);




        themeRes = initGateTheme();
        resList.add(themeRes);

        themeRes = initWaveTheme();
        resList.add(themeRes);
    }

    /**
     * Reports the size of resList and falls back to 0 for the null case. After construction this
     * is 10, and it stays 10 after release because release leaves the entries in the list.
     */
    public int getCount() {
        if (resList != null) {
            return resList.size();
        } else {
            return 0;
        }
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing. getRes(-1) and getRes(10) both
     * yield null, while getRes(9) returns the Wave theme. A loop from 0 to getCount() - 1 never
     * reaches the null branch, but an index kept from earlier state should be checked for null.
     */
    public ThemeRes getRes(int index) {
        if (resList != null && index >=0 && index < resList.size()){
            return resList.get(index);
        } else {
            return null;
        }
    }


    //透明度应用 0:渐变 ,1:烧入
    private ThemeRes initTransparencyTheme() {
        // Simplest theme: no opening or closing clip, two transition ids, a two-entry motion list
        // and one special-effect name. It is the only builder that assigns isRandomShakeMode.
        ThemeRes res = new ThemeRes();
        res.themeName = "Transparency";
        res.themeNameResId = R.string.theme_transparency;
        res.themeType = 0;
        res.themeSaveType = 0;
        // Nine of the ten themes use 30 here; only Push uses 40.
        res.themeVideoFps = 30;
        res.themeIconName = "theme/icon/transparency.jpg";
        res.musicFileName = "music/At_The_Fair.mp3";

        // With both clip flags false, this builder never sets the opening and closing fields
        // (video types, show and transition times, filter lists).
        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        // Transition choices are stored as string resource ids rather than text, so list order is
        // the only ordering kept, and turning them into text needs a Context.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_gradient));
        themeTransStr.add(new Integer(R.string.trans_burn));
        res.themeTransLists = themeTransStr;

        // Every theme in this class assigns 1000 ms to the start, end and other image show times,
        // so these three values currently match across all ten.
        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        // The second entry runs the first backwards. Its first two arguments swap 1.0 and 1.05,
        // and its third and fourth take the -0.025 values the first entry had in fifth and sixth
        // place. Chaining the two ends on the same six values the chain started from.
        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // Only Transparency and ButterFly assign a special-effect list; this one holds the single
        // name Vignette.
        List<String> imageSpecialEffectLists = new ArrayList<String>();
        imageSpecialEffectLists.add("Vignette");
        res.imageSpecialEffectLists = imageSpecialEffectLists;
        res.isRandomShakeMode = false;

        return res;
    }

    /**
     * Together with ButterFly, this is the only theme with both an opening and a closing clip. The
     * opening clip stacks two filters driven by three timed steps each, followed by a one-step
     * transition filter. The closing clip repeats the same two filters and files with one untimed
     * step each. Setting themeTransLists to null turns off the between-image transition ids,
     * leaving six motion entries to carry the images.
     */
    private ThemeRes initFlowerTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Flower";
        res.themeNameResId = R.string.theme_flower;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/flower.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = true;
        res.haveVideoEnd = true;

        // startShowTime equals the summed showTimeMs of each opening filter's steps: 1000 + 600 +
        // 1000 = 2600. Changing any step duration needs the matching change here to keep that
        // equality.
        res.startVideoType = 0;
        res.startShowTime = 2600;
        res.startTransTime = 1000;
        // The ArrayList is assigned to res.startFilterLists before it is filled. The later add
        // calls on themeFilterResLists1 therefore populate the theme's field directly through the
        // shared reference.
        ArrayList<ThemeFilterRes> themeFilterResLists1 = new ArrayList<ThemeFilterRes>();
        res.startFilterLists = themeFilterResLists1;        // 开始滤镜
        ThemeFilterRes themeFilterRes1 = null;
        themeFilterRes1 = new ThemeFilterRes();
        themeFilterRes1.filterClassName = "GPUImageSixteenInOneFilter";
        ArrayList<ThemeImageAction> themeFilterImageActionLists = new ArrayList<ThemeImageAction>();
        themeFilterRes1.imageActionList = themeFilterImageActionLists;
        ThemeImageAction themeImageAction = null;
        // The three steps ramp the value from 0 to 15 over 1000 ms, hold it at 15 for 600 ms
        // (start and end equal), then ramp from 15 back to 0 over 1000 ms.
        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 0.0f;
        themeImageAction.endPercent = 15.0f;
        themeImageAction.showTimeMs = 1000;
        themeFilterImageActionLists.add(themeImageAction);

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 15.0f;
        themeImageAction.endPercent = 15.0f;
        themeImageAction.showTimeMs = 600;
        themeFilterImageActionLists.add(themeImageAction);

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 15.0f;
        themeImageAction.endPercent = 0.0f;
        themeImageAction.showTimeMs = 1000;
        themeFilterImageActionLists.add(themeImageAction);
        // The resources mix an image file entry (type 0, with fileName) and a type 2 entry that
        // carries only numeric reserve fields and no fileName.
        ArrayList<ThemeFilterResourceRes> themeFilterResourceReses = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes1 = new ThemeFilterResourceRes();
        resourceRes1.type = 0;
        resourceRes1.fileName = "theme/FlowerCircle/flower.jpg";
        themeFilterResourceReses.add(resourceRes1);
        ThemeFilterResourceRes resourceRes2 = new ThemeFilterResourceRes();
        resourceRes2.type = 2;
        resourceRes2.reserve1 = -1;
        resourceRes2.reserve5 = 0.7f;
        themeFilterResourceReses.add(resourceRes2);
        themeFilterRes1.resLists = themeFilterResourceReses;
        themeFilterResLists1.add(themeFilterRes1);

        // This second opening filter has the same three durations as the first, 1000, 600 and 1000
        // ms. Its values go from 0 to 1, hold at 1, then go from 1 back to 0.
        ThemeFilterRes themeFilterRes2 = null;
        themeFilterRes2 = new ThemeFilterRes();
        themeFilterRes2.filterClassName = "GPUImageTransparentFilter";
        ArrayList<ThemeImageAction> themeFilterImageActionLists2 = new ArrayList<ThemeImageAction>();
        themeFilterRes2.imageActionList = themeFilterImageActionLists2;

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 0.0f;
        themeImageAction.endPercent = 1.0f;
        themeImageAction.showTimeMs = 1000;
        themeFilterImageActionLists2.add(themeImageAction);

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 1.0f;
        themeImageAction.endPercent = 1.0f;
        themeImageAction.showTimeMs = 600;
        themeFilterImageActionLists2.add(themeImageAction);

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 1.0f;
        themeImageAction.endPercent = 0.0f;
        themeImageAction.showTimeMs = 1000;
        themeFilterImageActionLists2.add(themeImageAction);

        // This filter's type 2 entry sets reserve5 and reserve6 and leaves reserve1 alone. The
        // first filter's type 2 entry sets reserve1 and reserve5.
        ArrayList<ThemeFilterResourceRes> themeFilterResourceReses2 = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes3 = new ThemeFilterResourceRes();
        resourceRes3.type = 0;
        resourceRes3.fileName = "theme/FlowerCircle/my_video2.jpg";
        themeFilterResourceReses2.add(resourceRes3);
        ThemeFilterResourceRes resourceRes4 = new ThemeFilterResourceRes();
        resourceRes4.type = 2;
        resourceRes4.reserve5 = 1.0f;
        resourceRes4.reserve6 = 0.35f;
        themeFilterResourceReses2.add(resourceRes4);
        themeFilterRes2.resLists = themeFilterResourceReses2;
        themeFilterResLists1.add(themeFilterRes2);



        // Transition filter for the opening clip: one step from 0 to 1 with no showTimeMs
        // assigned, alongside the startTransTime of 1000 set above. Its only resource is a type 2
        // entry with reserve1 -1 and reserve2 0. The closing clip's transition entry differs only
        // in having reserve2 1.
        ArrayList<ThemeFilterRes> themeTransFilterResLists1 = new ArrayList<ThemeFilterRes>();
        res.startTransFilterList = themeTransFilterResLists1;
        ThemeFilterRes themeTransFilterRes1 = null;
        themeTransFilterRes1 = new ThemeFilterRes();
        themeTransFilterRes1.filterClassName = "GPUImageColorTransparentFilter";
        themeTransFilterResLists1.add(themeTransFilterRes1);

        ArrayList<ThemeImageAction> themeTransFilterImageActionLists = new ArrayList<ThemeImageAction>();
        themeTransFilterRes1.imageActionList = themeTransFilterImageActionLists;
        ThemeImageAction themeTransImageAction = null;
        themeTransImageAction = new ThemeImageAction();
        themeTransImageAction.startPercent = 0.0f;
        themeTransImageAction.endPercent = 1.0f;
        themeTransFilterImageActionLists.add(themeTransImageAction);

        ArrayList<ThemeFilterResourceRes> themeTransFilterResourceReses = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes5 = new ThemeFilterResourceRes();
        resourceRes5.type = 2;
        resourceRes5.reserve1 = -1;
        resourceRes5.reserve2 = 0;
        themeTransFilterResourceReses.add(resourceRes5);
        themeTransFilterRes1.resLists = themeTransFilterResourceReses;



        // The closing clip lasts 1000 ms with a 1000 ms transition. Its two filters reuse the
        // opening filters' class names, files and type 2 values, but each gets a single untimed
        // step: 0 to 15 for the first and 0 to 1 for the second.
        res.endVideoType = 0;
        res.endShowTime = 1000;
        res.endTransTime = 1000;
        ArrayList<ThemeFilterRes> themeFilterResLists = new ArrayList<ThemeFilterRes>();
        res.endFilterLists = themeFilterResLists;        // 结束滤镜
        ThemeFilterRes themeFilterRes = null;
        themeFilterRes = new ThemeFilterRes();
        themeFilterRes.filterClassName = "GPUImageSixteenInOneFilter";
        themeFilterResLists.add(themeFilterRes);
        ArrayList<ThemeImageAction> themeEndFilterImageActionLists = new ArrayList<ThemeImageAction>();
        themeFilterRes.imageActionList = themeEndFilterImageActionLists;
        ThemeImageAction themeEndImageAction = null;
        themeEndImageAction = new ThemeImageAction();
        themeEndImageAction.startPercent = 0.0f;
        themeEndImageAction.endPercent = 15.0f;
        themeEndFilterImageActionLists.add(themeEndImageAction);
        ArrayList<ThemeFilterResourceRes> themeEndFilterResourceReses = new ArrayList<ThemeFilterResourceRes>();
        themeFilterRes.resLists = themeEndFilterResourceReses;
        ThemeFilterResourceRes resourceRes11 = new ThemeFilterResourceRes();
        resourceRes11.type = 0;
        resourceRes11.fileName = "theme/FlowerCircle/flower.jpg";
        themeEndFilterResourceReses.add(resourceRes11);
        ThemeFilterResourceRes resourceRes12 = new ThemeFilterResourceRes();
        resourceRes12.type = 2;
        resourceRes12.reserve1 = -1;
        resourceRes12.reserve5 = 0.7f;
        themeEndFilterResourceReses.add(resourceRes12);


        // The second closing filter is added to themeFilterResLists before its step and resource
        // lists are built. Because the lists are attached by reference, filling them afterwards
        // still reaches the stored filter.
        ThemeFilterRes themeFilterRes9 = null;
        themeFilterRes9 = new ThemeFilterRes();
        themeFilterRes9.filterClassName = "GPUImageTransparentFilter";
        themeFilterResLists.add(themeFilterRes9);
        ArrayList<ThemeImageAction> themeFilterImageActionLists9 = new ArrayList<ThemeImageAction>();
        themeFilterRes9.imageActionList = themeFilterImageActionLists9;
        ThemeImageAction themeImageAction9 = null;
        themeImageAction9 = new ThemeImageAction();
        themeImageAction9.startPercent = 0.0f;
        themeImageAction9.endPercent = 1.0f;
        themeFilterImageActionLists9.add(themeImageAction9);

        ArrayList<ThemeFilterResourceRes> themeFilterResourceReses9 = new ArrayList<ThemeFilterResourceRes>();
        themeFilterRes9.resLists = themeFilterResourceReses9;
        ThemeFilterResourceRes resourceRes13 = new ThemeFilterResourceRes();
        resourceRes13.type = 0;
        resourceRes13.fileName = "theme/FlowerCircle/my_video2.jpg";
        themeFilterResourceReses9.add(resourceRes13);
        ThemeFilterResourceRes resourceRes14 = new ThemeFilterResourceRes();
        resourceRes14.type = 2;
        resourceRes14.reserve5 = 1.0f;
        resourceRes14.reserve6 = 0.35f;
        themeFilterResourceReses9.add(resourceRes14);

        ArrayList<ThemeFilterRes> themeTransFilterEndResLists = new ArrayList<ThemeFilterRes>();
        res.endTransFilterList = themeTransFilterEndResLists;
        ThemeFilterRes endThemeTransFilterRes = null;
        endThemeTransFilterRes = new ThemeFilterRes();
        endThemeTransFilterRes.filterClassName = "GPUImageColorTransparentFilter";
        themeTransFilterEndResLists.add(endThemeTransFilterRes);

        ThemeImageAction endThemeTransImageAction = null;
        endThemeTransImageAction = new ThemeImageAction();
        endThemeTransImageAction.startPercent = 0.0f;
        endThemeTransImageAction.endPercent = 1.0f;

        ArrayList<ThemeImageAction> endThemeTransFilterImageActionLists = new ArrayList<ThemeImageAction>();
        endThemeTransFilterRes.imageActionList = endThemeTransFilterImageActionLists;
        endThemeTransImageAction = new ThemeImageAction();
        endThemeTransImageAction.startPercent = 0.0f;
        endThemeTransImageAction.endPercent = 1.0f;
        endThemeTransFilterImageActionLists.add(endThemeTransImageAction);

        // As elsewhere, the resource list is attached before its entry is added, relying on the
        // shared reference.
        ArrayList<ThemeFilterResourceRes> endThemeTransFilterResourceReses = new ArrayList<ThemeFilterResourceRes>();
        endThemeTransFilterRes.resLists = endThemeTransFilterResourceReses;

        ThemeFilterResourceRes endResourceRes5 = new ThemeFilterResourceRes();
        endResourceRes5.type = 2;
        endResourceRes5.reserve1 = -1;
        endResourceRes5.reserve2 = 1;
        endThemeTransFilterResourceReses.add(endResourceRes5);

        // Null rather than an empty list. ButterFly does the same; the other eight themes assign a
        // non-empty list.
        res.themeTransLists = null;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        // Six motion entries whose first two arguments alternate between 1.0 to 1.05 and 1.05 to
        // 1.00. The first pair uses -0.025 in two slots, and the later four each place a single
        // -0.05 in a different slot.
        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.05f,0.0f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,0.0f,-0.05f,0.0f,0.0f));
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,0.0f,-0.05f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.05f,0.0f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        return res;
    }

    /**
     * The opening clip here uses startVideoType 1, where Flower uses 0, and has no transition:
     * startTransTime is 0 and the transition filter list is null. One blend filter carries three
     * 1000 ms steps, and each step has its own PNG resource, so the image files hang off the steps
     * rather than off the filter.
     */
    private ThemeRes initButterFlyTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "ButterFly";
        res.themeNameResId = R.string.theme_butterfly;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/butterfly.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = true;
        res.haveVideoEnd = true;

        // startShowTime 3000 equals three steps of 1000 ms. The closing clip's endShowTime of 2000
        // likewise equals its two 1000 ms steps further down.
        res.startVideoType = 1;
        res.startShowTime = 3000;
        res.startTransTime = 0;
        ArrayList<ThemeFilterRes> themeFilterResLists1 = new ArrayList<ThemeFilterRes>();
        res.startFilterLists = themeFilterResLists1;        // 开始滤镜
        res.startTransFilterList = null;

        ThemeFilterRes themeFilterRes1 = null;
        themeFilterRes1 = new ThemeFilterRes();
        themeFilterRes1.filterClassName = "GPUImageSixteenInOneBlendFilter";
        themeFilterResLists1.add(themeFilterRes1);
        // The filter-level resource list holds only a type 2 entry (reserve1 -1, reserve2 1,
        // reserve5 1.0). Unlike Flower, there is no type 0 file at this level.
        ThemeFilterResourceRes themeFilterResourceRes = new ThemeFilterResourceRes();
        themeFilterResourceRes.type = 2;
        themeFilterResourceRes.reserve1 = -1;
        themeFilterResourceRes.reserve2 = 1;
        themeFilterResourceRes.reserve5 = 1.0f;
        ArrayList<ThemeFilterResourceRes> themeFilterResourceReses = new ArrayList<ThemeFilterResourceRes>();
        themeFilterResourceReses.add(themeFilterResourceRes);
        themeFilterRes1.resLists = themeFilterResourceReses;

        ArrayList<ThemeImageAction> themeFilterImageActionLists = new ArrayList<ThemeImageAction>();
        themeFilterRes1.imageActionList = themeFilterImageActionLists;
        ThemeImageAction themeImageAction = null;
        // All three steps share the 0 to 15 range and the 1000 ms duration. They differ only in
        // the attached file: start1.png, start2.png and start3.png, in that order.
        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 0.0f;
        themeImageAction.endPercent = 15.0f;
        themeImageAction.showTimeMs = 1000;
        ArrayList<ThemeFilterResourceRes> themeFilterResourceRes1 = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes90 = new ThemeFilterResourceRes();
        resourceRes90.type = 0;
        resourceRes90.fileName = "theme/ButterFly/start1.png";
        themeFilterResourceRes1.add(resourceRes90);
        themeImageAction.resLists = themeFilterResourceRes1;
        themeFilterImageActionLists.add(themeImageAction);

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 0.0f;
        themeImageAction.endPercent = 15.0f;
        themeImageAction.showTimeMs = 1000;
        ArrayList<ThemeFilterResourceRes> themeFilterResourceRes2 = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes91 = new ThemeFilterResourceRes();
        resourceRes91.type = 0;
        resourceRes91.fileName = "theme/ButterFly/start2.png";
        themeFilterResourceRes2.add(resourceRes91);
        themeImageAction.resLists = themeFilterResourceRes2;
        themeFilterImageActionLists.add(themeImageAction);

        themeImageAction = new ThemeImageAction();
        themeImageAction.startPercent = 0.0f;
        themeImageAction.endPercent = 15.0f;
        themeImageAction.showTimeMs = 1000;
        ArrayList<ThemeFilterResourceRes> themeFilterResourceRes3 = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes92 = new ThemeFilterResourceRes();
        resourceRes92.type = 0;
        resourceRes92.fileName = "theme/ButterFly/start3.png";
        themeFilterResourceRes3.add(resourceRes92);
        themeImageAction.resLists = themeFilterResourceRes3;
        themeFilterImageActionLists.add(themeImageAction);

        // The closing side follows the opening's pattern: the same blend filter and type 2 values,
        // no transition, and two 0 to 15 steps that attach end1.png and end2.png. Its video type,
        // however, is 0 where the opening uses 1.
        res.endVideoType = 0;
        res.endShowTime = 2000;
        res.endTransTime = 0;
        List<ThemeFilterRes> themeFilterResLists = new ArrayList<ThemeFilterRes>();
        res.endFilterLists = themeFilterResLists;        // 结束滤镜
        res.endTransFilterList = null;
        ThemeFilterRes themeFilterRes = null;
        themeFilterRes = new ThemeFilterRes();
        themeFilterRes.filterClassName = "GPUImageSixteenInOneBlendFilter";
        themeFilterResLists.add(themeFilterRes);
        // The resource list is attached to the filter before its entry is added, so the add lands
        // in the stored filter.
        ArrayList<ThemeFilterResourceRes> themeEndFilterResourceReses = new ArrayList<ThemeFilterResourceRes>();
        themeFilterRes.resLists = themeEndFilterResourceReses;
        ThemeFilterResourceRes resourceRes1 = new ThemeFilterResourceRes();
        resourceRes1.type = 2;
        resourceRes1.reserve1 = -1;
        resourceRes1.reserve2 = 1;
        resourceRes1.reserve5 = 1.0f;
        themeEndFilterResourceReses.add(resourceRes1);
        ArrayList<ThemeImageAction> themeEndFilterImageActionLists = new ArrayList<ThemeImageAction>();
        themeFilterRes.imageActionList = themeEndFilterImageActionLists;
        ThemeImageAction themeEndImageAction = null;
        themeEndImageAction = new ThemeImageAction();
        themeEndImageAction.startPercent = 0.0f;
        themeEndImageAction.endPercent = 15.0f;
        themeEndImageAction.showTimeMs = 1000;
        ArrayList<ThemeFilterResourceRes> themeEndFilterResourceRes1 = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes95 = new ThemeFilterResourceRes();
        resourceRes95.type = 0;
        resourceRes95.fileName = "theme/ButterFly/end1.png";
        themeEndFilterResourceRes1.add(resourceRes95);
        themeEndImageAction.resLists = themeEndFilterResourceRes1;
        themeEndFilterImageActionLists.add(themeEndImageAction);

        themeEndImageAction = new ThemeImageAction();
        themeEndImageAction.startPercent = 0.0f;
        themeEndImageAction.endPercent = 15.0f;
        themeEndImageAction.showTimeMs = 1000;
        ArrayList<ThemeFilterResourceRes> themeEndFilterResourceRes2 = new ArrayList<ThemeFilterResourceRes>();
        ThemeFilterResourceRes resourceRes96 = new ThemeFilterResourceRes();
        resourceRes96.type = 0;
        resourceRes96.fileName = "theme/ButterFly/end2.png";
        themeEndFilterResourceRes2.add(resourceRes96);
        themeEndImageAction.resLists = themeEndFilterResourceRes2;
        themeEndFilterImageActionLists.add(themeEndImageAction);

        res.themeTransLists = null;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        // Same six motion entries as Flower, in the same order.
        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.05f,0.0f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,0.0f,-0.05f,0.0f,0.0f));
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,0.0f,-0.05f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.05f,0.0f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // The special-effect list is the single name Flare. isRandomShakeMode is not assigned
        // here, so it keeps whatever value ThemeRes starts with.
        List<String> imageSpecialEffectLists = new ArrayList<String>();
        imageSpecialEffectLists.add("Flare");
        res.imageSpecialEffectLists = imageSpecialEffectLists;

        return res;
    }

    /**
     * The only theme with a frame rate of 40 rather than 30. It is also the only one that sets
     * themeTransListUseType to 2 and assigns the border and background fields.
     */
    private ThemeRes initPushTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Push";
        res.themeNameResId = R.string.theme_push;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/push.jpg";
        res.themeVideoFps = 40;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        // A single motion entry whose start and end arguments are equal in pairs: 0.96 and 0.96,
        // then 0.02 four times. The values it describes therefore do not change over the step.
        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(0.96f,0.96f,0.02f,0.02f,0.02f,0.02f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // Four transition ids, trans_o_1 through trans_o_4. Exit and Enter draw other ranges from
        // the same trans_o family.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_o_1));
        themeTransStr.add(new Integer(R.string.trans_o_2));
        themeTransStr.add(new Integer(R.string.trans_o_3));
        themeTransStr.add(new Integer(R.string.trans_o_4));
        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 2;

        // The border index, background type and background colour are assigned only in this
        // builder, so every other theme leaves them at their ThemeRes starting values.
        res.imageBorderResIndex = 1;
        res.imageBgType = 1;
        res.imageBgColor = 0xffe9e9e9;

        return res;
    }

    /**
     * Enter and Exit are built the same way apart from name, icon and their four transition ids.
     * Neither has a clip; both use the two-entry motion pair also used by Transparency, and both
     * set themeTransListUseType 0.
     */
    private ThemeRes initEnterTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Enter";
        res.themeNameResId = R.string.theme_enter;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/enter.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // Enter uses trans_o_13 through trans_o_16.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_o_13));
        themeTransStr.add(new Integer(R.string.trans_o_14));
        themeTransStr.add(new Integer(R.string.trans_o_15));
        themeTransStr.add(new Integer(R.string.trans_o_16));
        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 0;

        return res;
    }

    private ThemeRes initExitTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Exit";
        res.themeNameResId = R.string.theme_exit;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/exit.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        actionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // Exit uses trans_o_5 through trans_o_8.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_o_5));
        themeTransStr.add(new Integer(R.string.trans_o_6));;
        themeTransStr.add(new Integer(R.string.trans_o_7));
        themeTransStr.add(new Integer(R.string.trans_o_8));
        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 0;

        return res;
    }

    /**
     * Circle and Fence share every setting except name, icon and transition ids. Each has one
     * motion entry whose values do not change (1.0 to 1.00 with zero offsets), plus a
     * transActionList, which only these two themes fill.
     */
    private ThemeRes initCircleTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Circle";
        res.themeNameResId = R.string.theme_circle;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/circle.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,0.0f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // Five transition motion entries that keep the first two arguments at 1.0 and move a
        // single offset: -0.05, 0.05, -0.05, -0.025, then 0.05. The non-zero value sits in the
        // fourth argument for the first, second and fourth entries and in the third for the
        // others.
        List<ThemeImageAction> transActionList = new ArrayList<ThemeImageAction>();

        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,-0.05f,0.0f,0.0f));
        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,0.05f,0.0f,0.0f));

        transActionList.add(new ThemeImageAction(1.0f,1.00f,-0.05f,0.0f,0.0f,0.0f));

        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,-0.025f,0.0f,0.0f));
        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.05f,0.0f,0.0f,0.0f));
        res.transActionList = transActionList;
        // Circle and Fence are the only themes that assign transActionUseType, both with 0.
        res.transActionUseType = 0;

        // Six transition ids, trans_feather_1 through trans_feather_6.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_feather_1));
        themeTransStr.add(new Integer(R.string.trans_feather_2));
        themeTransStr.add(new Integer(R.string.trans_feather_3));
        themeTransStr.add(new Integer(R.string.trans_feather_4));
        themeTransStr.add(new Integer(R.string.trans_feather_5));
        themeTransStr.add(new Integer(R.string.trans_feather_6));

        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 0;

        return res;
    }

    private ThemeRes initFenceTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Fence";
        res.themeNameResId = R.string.theme_fence;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/fence.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        List<ThemeImageAction> actionList = new ArrayList<ThemeImageAction>();
        actionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,0.0f,0.0f,0.0f));
        res.imageActionList = actionList;
        res.imageActionsUseType = 1;

        // Same five transition motion entries as Circle, in the same order.
        List<ThemeImageAction> transActionList = new ArrayList<ThemeImageAction>();

        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,-0.05f,0.0f,0.0f));
        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,0.05f,0.0f,0.0f));

        transActionList.add(new ThemeImageAction(1.0f,1.00f,-0.05f,0.0f,0.0f,0.0f));

        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.0f,-0.025f,0.0f,0.0f));
        transActionList.add(new ThemeImageAction(1.0f,1.00f,0.05f,0.0f,0.0f,0.0f));
        res.transActionList = transActionList;
        res.transActionUseType = 0;

        // Six transition ids, trans_blinds_1 through trans_blinds_6; this is the only difference
        // from Circle apart from name and icon.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_blinds_1));
        themeTransStr.add(new Integer(R.string.trans_blinds_2));
        themeTransStr.add(new Integer(R.string.trans_blinds_3));
        themeTransStr.add(new Integer(R.string.trans_blinds_4));
        themeTransStr.add(new Integer(R.string.trans_blinds_5));
        themeTransStr.add(new Integer(R.string.trans_blinds_6));

        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 0;

        return res;
    }

    /**
     * Gate and Wave put the list named transActionList into imageActionList, not into the
     * transActionList field, so they never assign that field. The two entries are the same pair
     * used by Transparency, Enter and Exit.
     */
    private ThemeRes initGateTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Gate";
        res.themeNameResId = R.string.theme_gate;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/gate.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        List<ThemeImageAction> transActionList = new ArrayList<ThemeImageAction>();
        transActionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        transActionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        res.imageActionList = transActionList;
        res.imageActionsUseType = 1;

        // Ten transition ids, the longest list of any theme; Wave, built the same way, has four.
        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_gate_1));
        themeTransStr.add(new Integer(R.string.trans_gate_2));
        themeTransStr.add(new Integer(R.string.trans_gate_3));
        themeTransStr.add(new Integer(R.string.trans_gate_4));
        themeTransStr.add(new Integer(R.string.trans_gate_5));
        themeTransStr.add(new Integer(R.string.trans_gate_6));
        themeTransStr.add(new Integer(R.string.trans_gate_7));
        themeTransStr.add(new Integer(R.string.trans_gate_8));
        themeTransStr.add(new Integer(R.string.trans_gate_9));
        themeTransStr.add(new Integer(R.string.trans_gate_10));

        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 0;

        return res;
    }

    /**
     * Built like Gate, but with the four trans_wave transition ids.
     */
    private ThemeRes initWaveTheme() {
        ThemeRes res = new ThemeRes();
        res.themeName = "Wave";
        res.themeNameResId = R.string.theme_wave;
        res.themeType = 0;
        res.themeSaveType = 0;
        res.themeIconName = "theme/icon/wave.jpg";
        res.themeVideoFps = 30;
        res.musicFileName = "music/At_The_Fair.mp3";

        res.haveVideoStart = false;
        res.haveVideoEnd = false;

        res.startImageShowTimeMs = 1000;
        res.endImageShowTimeMs = 1000;
        res.otherImageShowTimeMs = 1000;

        List<ThemeImageAction> transActionList = new ArrayList<ThemeImageAction>();
        transActionList.add(new ThemeImageAction(1.0f,1.05f,0.0f,0.0f,-0.025f,-0.025f));
        transActionList.add(new ThemeImageAction(1.05f,1.00f,-0.025f,-0.025f,0.0f,0.0f));
        res.imageActionList = transActionList;
        res.imageActionsUseType = 1;

        List<Integer> themeTransStr = new ArrayList<Integer>();
        themeTransStr.add(new Integer(R.string.trans_wave_1));
        themeTransStr.add(new Integer(R.string.trans_wave_2));
        themeTransStr.add(new Integer(R.string.trans_wave_3));
        themeTransStr.add(new Integer(R.string.trans_wave_4));

        res.themeTransLists = themeTransStr;

        res.themeTransListUseType = 0;

        return res;
    }

    /**
     * Forwards release to every stored theme but leaves them in resList, so getCount and getRes
     * still return the released objects afterwards. Calling it twice calls each ThemeRes.release
     * twice.
     */
    public void release() {
        if (resList != null) {
            for (ThemeRes res : resList) {
                res.release();
            }
        }
    }
}
