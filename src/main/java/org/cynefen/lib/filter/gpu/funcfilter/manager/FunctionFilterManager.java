/*
 * Builds the filter groups offered for selection from a lazily created singleton: a light-leak
 * group read from assets and a fixed classical group. getData clears and refills one shared list
 * on every call and returns that same list object. The leak group comes first, when its asset
 * folder can be listed, and the classical group follows it. Each leak subfolder's info.json is
 * parsed into an EffectJsonRes and turned into a PlusFilterRes with resource type 2, while
 * classical entries get type 1 and a fixed filter type. The first item of each group is a header
 * entry holding the group name and icon.
 */
package org.cynefen.lib.filter.gpu.funcfilter.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.cynefen.lib.filter.gpu.funcfilter.entity.EffectJsonRes;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;

public class FunctionFilterManager {

    private static FunctionFilterManager functionFilterManager;

    /**
     * Reused across getData calls, so any caller holding the returned list sees it cleared and
     * refilled on the next call.
     */
    private List<ArrayList<PlusFilterRes>> filterDataSet = new ArrayList<>();

    private FunctionFilterManager() {

    }

    public static FunctionFilterManager getInstance() {
        if (functionFilterManager == null) {
            synchronized (FunctionFilterManager.class) {
                if (functionFilterManager == null) {
                    functionFilterManager = new FunctionFilterManager();
                }
            }
        }
        return functionFilterManager;
    }

    // 获取需要特效的数据集
    public List<ArrayList<PlusFilterRes>> getData(Context context) {
        filterDataSet.clear();
        getLeakFilter(context);
        getClassicalFilter();
        return filterDataSet;
    }

    private void getLeakFilter(Context context) {
        try {
            // Each entry other than the group icon and group info file is treated as a subfolder
            // holding info.json, img_main.data and img_main_icon.png.
            String leakList[] = context.getAssets().list("filter/leak");
            if (leakList != null) {
                ArrayList<PlusFilterRes> items = new ArrayList<PlusFilterRes>();
                // Header entry: its empty type string fails the enum lookup, so it gets
                // BLEND_NORMAL, with strength and rotation set to 0.
                items.add(initAssetLeakItem("Leak", "", "filter/leak/leak.png", "",
                        0, 0));
                for (int i = 0; i < leakList.length; i++) {
                    // 跳过分组图标和分组信息文件，只处理漏光资源文件夹
                    if (!"leak.png".equals(leakList[i])
                            && !"groupinfo.json".equals(leakList[i])) {
                        // An IOException here, such as a subfolder without info.json, jumps to the
                        // catch outside the loop, so the whole leak group is dropped rather than
                        // one entry; the classical group is still added afterwards.
                        String readFromAssets = readFromAssets(context,
                                "filter/leak/" + leakList[i] + "/info.json");
                        // A parse result of null skips that subfolder without adding an item.
                        EffectJsonRes effectJsonRes = JSON.parseObject(readFromAssets, EffectJsonRes.class);
                        if (effectJsonRes != null) {
                            // The JSON strength becomes arg1 and the rotation becomes arg2.
                            items.add(initAssetLeakItem(effectJsonRes.getShowtext(), "filter/leak/"
                                            + leakList[i] + "/img_main.data",
                                    "filter/leak/" + leakList[i] + "/img_main_icon.png",
                                    effectJsonRes.getGpufiltertype(), effectJsonRes.getStrength(),
                                    effectJsonRes.getRotation()));
                        }
                    }
                }
                filterDataSet.add(items);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String readFromAssets(Context context, String filePath) throws IOException {
        // All lines are joined with no separator because readLine strips line terminators, so the
        // result is the file's text without its line breaks.
        BufferedReader in = new BufferedReader(
                new InputStreamReader(context.getAssets().open(filePath)));
        String line;
        StringBuilder buffer = new StringBuilder();
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        in.close();
        return buffer.toString();
    }

    private PlusFilterRes initAssetLeakItem(String name, String leakPath, String iconPath,
            String gpuFilterType, int mixValue, int rotationValue) {
        PlusFilterRes item = new PlusFilterRes();
        item.setName(name);
        item.setIconName(iconPath);
        item.setImageName(leakPath);
        // A missing or unrecognized type name, such as a misspelled value in info.json, falls back
        // to BLEND_NORMAL.
        final GPUFilterType type = getEnumFromString(gpuFilterType);
        if (type != null) {
            item.setFilterType(type);
        } else {
            item.setFilterType(GPUFilterType.BLEND_NORMAL);
        }
        item.setArg1(mixValue);
        item.setArg2(rotationValue);
        // The value 2 matches TYPE_EFFECT.
        item.setResType(2);
        return item;
    }

    /**
     * 根据枚举常量名称返回对应的滤镜类型，名称为空或无法识别时返回 null。
     */
    private GPUFilterType getEnumFromString(String stringValue) {
        GPUFilterType result = null;
        if (stringValue != null) {
            try {
                // Trimming lets a name with stray spaces match, but valueOf is case-sensitive, so
                // a lower-case name still yields null.
                result = Enum.valueOf(GPUFilterType.class, stringValue.trim());
            } catch (IllegalArgumentException ex) {

            }
        }
        return result;
    }

    public static final int TYPE_CLASSICAL = 1;
    public static final int TYPE_EFFECT = 2;

    private void getClassicalFilter() {
        ArrayList<PlusFilterRes> allFilterList = new ArrayList<PlusFilterRes>();
        // Header entry with no filter type; the entries after it map C1 to C12 to fixed filter
        // types in display order.
        allFilterList.add(initAssetClassicalItem("Classical", "filter/classic_icon.png", null));
        allFilterList.add(initAssetClassicalItem("C1", "filter/image/c1.png", GPUFilterType.AMARO));
        allFilterList.add(initAssetClassicalItem("C2", "filter/image/c2.png", GPUFilterType.MAYFAIR));
        allFilterList.add(initAssetClassicalItem("C3", "filter/image/c3.png", GPUFilterType.RISE));
        allFilterList.add(initAssetClassicalItem("C4", "filter/image/c4.png", GPUFilterType.HUDSON));
        allFilterList.add(initAssetClassicalItem("C5", "filter/image/c5.png", GPUFilterType.VALENCIA));
        allFilterList.add(initAssetClassicalItem("C6", "filter/image/c6.png", GPUFilterType.SIERRA));
        allFilterList.add(initAssetClassicalItem("C7", "filter/image/c7.png", GPUFilterType.TOASTER));
        allFilterList.add(initAssetClassicalItem("C8", "filter/image/c8.png", GPUFilterType.BRANNAN));
        allFilterList.add(initAssetClassicalItem("C9", "filter/image/c9.png", GPUFilterType.WALDEN));
        allFilterList.add(initAssetClassicalItem("C10", "filter/image/c10.png", GPUFilterType.HEFE));
        allFilterList.add(initAssetClassicalItem("C11", "filter/image/c11.png", GPUFilterType.NASHVILLE));
        allFilterList.add(initAssetClassicalItem("C12", "filter/image/c12.png", GPUFilterType.KELVIN));
        filterDataSet.add(allFilterList);
    }

    private PlusFilterRes initAssetClassicalItem(String name, String iconPath, GPUFilterType type) {
        PlusFilterRes item = new PlusFilterRes();
        item.setName(name);
        item.setFilterType(type);
        item.setIconName(iconPath);
        // The value 1 matches TYPE_CLASSICAL, and classical items get no image name or arg values.
        item.setResType(1);
        return item;
    }

}
