/*
 * Loads the list of recommended magic-effect resources from a JSON feed through NetJsonCache, so a
 * stored copy is reused until its expiry key lapses. getData registers a cache callback first. It
 * then either asks the cache to fetch from the network or, when the stored copy is still fresh,
 * parses that copy on the AppExecutor worker. parseJson rebuilds the shared recMusicList in place,
 * so getRecMagicList reflects whichever parse ran last. Download and parse failures both reset the
 * stored max age to zero.
 */
package com.cynefen.videoeditor.material.store.magic;

import android.content.Context;
import android.util.Log;

import com.cynefen.videoeditor.material.store.NetJsonCache;
import com.cynefen.videoeditor.material.util.AppExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;

/**特效动画数据
 */
public class MagicDataWrapper {

    /**
     * Lazily created single instance, built under double-checked locking in getInstance.
     */
    private static MagicDataWrapper dataWrapper;
    /**
     * When true, getData takes its URL from generateTestUrl; changeTestState toggles it.
     */
    private boolean isTest=false;

    private MagicDataWrapper() {

    }

    public static MagicDataWrapper getInstance() {
        if (dataWrapper == null) {
            synchronized (MagicDataWrapper.class) {
                if (dataWrapper == null) {
                    dataWrapper = new MagicDataWrapper();
                }
            }
        }
        return dataWrapper;
    }

    /**
     * Holds only products whose is_rec is 1. It is cleared at the start of each parseJson, and
     * getRecMagicList returns this same list object.
     */
    private List<MagicRes> recMusicList = new ArrayList<>();

    public final static String KEY_MAGIC_JSON="key_effect_json";
    public final static String KEY_MAGIC_Expires="key_effect_expires";

    /**
     * The callback must be registered before any getJsonFromNet call so that the downloaded text
     * reaches jsonDown.
     */
    public void getData(final Context context){
        final NetJsonCache cache=NetJsonCache.getInstance(context);
        cache.setCacheCallback(KEY_MAGIC_JSON, new NetJsonCache.CacheCallback() {
            @Override
            public void jsonDown(String json) {
                // The downloaded text is kept if it parses as a JSON object or a JSON array;
                // otherwise the previously cached JSON is used, which may be null.
                String jsonT=null;
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    jsonT=json;
                } catch (JSONException e) {
                    try {
                        JSONArray jsonArray=new JSONArray(json);
                        jsonT=json;
                    } catch (JSONException e1) {
                        jsonT=cache.get(KEY_MAGIC_JSON);
                    }
                }

                // Copied into a final local so the Runnable can capture it; parsing then runs on
                // the executor, not the callback thread.
                final String result=jsonT;
                AppExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        parseJson(result,context);
                    }
                });
            }

            @Override
            public void dataError() {
                // A failed download resets the max age to zero, the same reset parseJson uses when
                // parsing fails.
                cache.setNetApiMaxAge(context,KEY_MAGIC_Expires,0);
            }
        });

        // In test mode the URL comes from generateTestUrl; otherwise a fixed feed address is used,
        // and generateUrl only feeds the log line.
        String url="";
        if(isTest){
            url =generateTestUrl();
        }else{
            url="http://appfeed.example/magicvideomaker/get_all_products.php";
            Log.i("uu---","url1--"+generateUrl());
        }

        // Stale data is fetched again, passing 1 if a max age was set before and 0 otherwise. A
        // 24-hour max age is then stored: 24*60*60*1000 = 86,400,000 ms, kept in long arithmetic
        // by 24L.
        if(cache.isExpires(context,KEY_MAGIC_Expires)){
            if(cache.isMaxSet(context,KEY_MAGIC_Expires)){
                cache.getJsonFromNet(url,1,KEY_MAGIC_JSON);
            }else{
                cache.getJsonFromNet(url,0,KEY_MAGIC_JSON);
            }
            cache.setNetApiMaxAge(context,KEY_MAGIC_Expires, 24L*60*60*1000);
        }else{
            // Fresh data is parsed from the cache on the worker thread; an empty cache triggers a
            // fetch with 0 and leaves the max age unchanged.
            String json=cache.get(KEY_MAGIC_JSON);
            if(json==null){
                cache.getJsonFromNet(url,0,KEY_MAGIC_JSON);
            }else{
                AppExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        parseJson(cache.get(KEY_MAGIC_JSON),context);
                    }
                });
            }
        }
    }

    /**
     * nextInt(5) yields 0..4, so the host number is 1..5; for example, a draw of 2 puts 3 between
     * SUB_URL1 and SUB_URL2.
     */
    private String generateUrl() {
        String resList=SUB_URL1+(new Random().nextInt(5)+1)+SUB_URL2;
        return resList;
    }

    /**
     * Same as generateUrl, but it ends with SUB_URL3, whose query value is 1 instead of 2.
     */
    private String generateTestUrl() {
        String resList=SUB_URL1+(new Random().nextInt(5)+1)+SUB_URL3;
        return resList;
    }

    public void parseJson(String json,Context context) {
        // The list is cleared first, so after an error it holds only the products added before the
        // failure.
        recMusicList.clear();
        try {
            JSONObject jsonO = new JSONObject(json);
            Log.i("uu---","parseJson--"+jsonO);
            int statu = jsonO.getInt("status");
            // Any status other than 1 leaves the list empty without resetting the max age.
            if (statu == 1) {
                JSONArray musics = jsonO.getJSONArray("products");
                for (int i = 0; i < musics.length(); i++) {
                    JSONObject obj = musics.getJSONObject(i);
                    MagicRes res =new MagicRes();
                    res.setIconPath(getString(obj,"icon"));
                    Log.i("uii---","res.getIconPath()---cc--"+getString(obj,"icon"));
                    res.setMagicName(getString(obj,"name"));
                    // This zip address is what MagicStore.save downloads and what MultipleTaskUtil
                    // uses to key the task.
                    res.zipPath=getString(obj,"data_zip");

                    // online resource type
                    res.resType=1;

                    // A missing or null is_rec reads as -1, so such products are skipped.
                    int is_rec = getInt(obj, "is_rec");
                    if(is_rec==1){
                        recMusicList.add(res);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NetJsonCache.getInstance(context).setNetApiMaxAge(context,KEY_MAGIC_Expires,0);
        }catch (Throwable e){
            e.printStackTrace();
            NetJsonCache.getInstance(context).setNetApiMaxAge(context,KEY_MAGIC_Expires,0);
        }
    }

    /**
     * Returns "" for a missing or JSON-null key; other values are converted to text by
     * JSONObject.getString.
     */
    private String getString(JSONObject jsonObject, String key) throws JSONException {
        String value = "";
        if (!jsonObject.isNull(key)) {
            value = jsonObject.getString(key);
        }
        return value;
    }

    /**
     * Returns -1 for a missing or null key; a non-numeric value throws and aborts the whole parse.
     */
    private int getInt(JSONObject jsonObject, String key) throws JSONException {
        int value = -1;
        if (!jsonObject.isNull(key)) {
            value = jsonObject.getInt(key);
        }
        return value;
    }


    public List<MagicRes> getRecMagicList() {
        return recMusicList;
    }

    public final static String SUB_URL1="http://s";
    public final static String SUB_URL2=".studiocloud.example/Material_library/public/V1/MagicVideoPlus/getGroupMagic?statue=2";
    public final static String SUB_URL3=".studiocloud.example/Material_library/public/V1/MagicVideoPlus/getGroupMagic?statue=1";

    /**
     * Only switching test mode on resets the max age and refetches immediately; switching it off
     * waits for the next getData.
     */
    public void changeTestState(Context context) {
        isTest=!isTest;
        if(isTest){
            NetJsonCache.getInstance(context).setNetApiMaxAge(context,KEY_MAGIC_Expires,0);
            getData(context);
        }
    }

    public boolean isTest(){
        return isTest;
    }
}
