package org.cynefen.lib.filter.gpu.gifsticker;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GIF sticker catalogue of the sticker bar: a list of groups, each a list whose first entry
 * is the group's head. The built-in group comes from assets gif/native_gif.json
 * ({"count":N,"data":[{"id":1,"name":"a.gif","url":"gif/a.gif"}]}, url an asset path).
 */
public class GIFManager {
    public static final String NATIVE_GIF_JSON = "gif/native_gif.json";

    private static GIFManager instance;

    private GIFManager() {
    }

    public static synchronized GIFManager getInstance() {
        if (instance == null) {
            instance = new GIFManager();
        }
        return instance;
    }

    /** A new list of the groups; without the built-in list it is empty. */
    public List<ArrayList<PlusGifRes>> getData(Context context) {
        List<ArrayList<PlusGifRes>> groups = new ArrayList<>();
        ArrayList<PlusGifRes> local = loadAssetGroup(context);
        if (local != null) {
            groups.add(local);
        }
        return groups;
    }

    private ArrayList<PlusGifRes> loadAssetGroup(Context context) {
        String json;
        try {
            json = readAsset(context, NATIVE_GIF_JSON);
        } catch (IOException e) {
            return null;
        }
        JSONObject root = JSON.parseObject(json);
        JSONArray data = root == null ? null : root.getJSONArray("data");
        if (data == null || data.isEmpty()) {
            return null;
        }
        ArrayList<PlusGifRes> group = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            PlusGifRes res = new PlusGifRes();
            res.setName(item.getString("name"));
            res.setIconPath(item.getString("url"));
            res.setDataPath(item.getString("url"));
            res.setResType(0);
            if (group.isEmpty()) {
                PlusGifRes head = new PlusGifRes();
                head.setName("GIF");
                head.setIconPath(res.getIconPath());
                head.setResType(0);
                group.add(head);
            }
            group.add(res);
        }
        return group;
    }

    /**
     * Fills a downloaded group (its head alone in the list) with the GIFs of its folder in the GIF
     * store (the store unzips group NAME into its folder NAME), in name order.
     */
    public void fillGIFList(ArrayList<PlusGifRes> list, Context context) {
        if (list == null || list.isEmpty()) {
            return;
        }
        PlusGifRes head = list.get(0);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.studiocloud/"
                + context.getPackageName() + "/gif/" + head.getName());
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".gif")) {
                PlusGifRes res = new PlusGifRes();
                res.setName(file.getName());
                res.setIconPath(file.getAbsolutePath());
                res.setDataPath(file.getAbsolutePath());
                res.setResType(1);
                list.add(res);
            }
        }
    }

    private static String readAsset(Context context, String path) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
        StringBuilder buffer = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        in.close();
        return buffer.toString();
    }
}
