/*
 * Loads magic effect descriptions from config.json files, both from the app's bundled assets under
 * magic/ and from effects already stored on the device, and caches decoded images. One shared
 * instance is built on first use, and its constructor scans the assets once to fill the local
 * list. getOnlineRecRes reads the store's recommended entries on a worker thread, re-parses those
 * that exist on disk, and publishes them to the public online list on the main thread. Both
 * sources go through getBeanFromJson, and the two text readers supply its JSON.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.cynefen.videoeditor.material.store.magic.MagicDataWrapper;
import com.cynefen.videoeditor.material.store.magic.MagicStore;
import com.cynefen.videoeditor.material.util.AppExecutor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.galmerix.lib.bitmap.BMBitmapUtil;

public class MagicResManager {

    public Context mContext;
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile MagicResManager instance;
    /**
     * Bitmaps keyed by path and sized in kilobytes; the limit is set in the constructor.
     */
    private LruCache<String, Bitmap> cache;
    private List<MagicRes> magicResLocal = new ArrayList<>();
    public List<MagicRes> magicResOnline = new ArrayList<>();

    public interface DataCallback {
        void data(List<MagicRes> list);
    }

    private MagicResManager(Context context) {
        this.mContext = context.getApplicationContext();
        // The limit is one eighth of the maximum heap in KB, e.g. a 256 MB heap gives 262144 / 8 =
        // 32768 KB; sizeOf charges each bitmap its byte count in KB, and least-recently-used
        // entries are evicted once the total passes the limit.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {

            @Override public int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        initLocalRes();
    }

    /**
     * Only the first call's context is used; later calls ignore the argument and return the same
     * instance.
     */
    public static MagicResManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MagicResManager.class) {
                if (instance == null) {
                    instance = new MagicResManager(context);
                }
            }
        }
        return instance;
    }

    private void initLocalRes() {

        try {
            // Each child of the assets magic folder is treated as one effect directory holding a
            // config.json.
            String[] assetsList = mContext.getAssets().list("magic");
            for (String magicName : assetsList) {
                // dir keeps its trailing slash, so icon and tip names are appended directly, e.g.
                // magic/NAME/ followed by the icon value.
                MagicRes magicRes =
                    getBeanFromJson("magic/" + magicName + "/", getStringFromAsset(mContext, "magic/" + magicName + "/config.json"), null);
                // A folder whose config is missing or fails to parse is skipped and the scan goes
                // on.
                if (magicRes != null) {
                    magicRes.isAssets = 0;
                    magicResLocal.add(magicRes);
                }
            }
        } catch (IOException e) {
            // An IOException from listing ends the scan; entries added before it stay in the list.
            e.printStackTrace();
        }
    }

  public void  getOnlineRecRes(final DataCallback cb){
        // Entries are collected on a background thread, and the list is refilled on the main
        // thread. The callback receives this same list, not a copy.
      final Runnable runnable = new Runnable() {
          @Override
          public void run() {
              final List<MagicRes> result = new ArrayList<>();
              // Entries not found on disk are kept as the store supplied them.
              List<MagicRes> recMagicList = MagicDataWrapper.getInstance().getRecMagicList();
              MagicStore mc = new MagicStore(mContext);
              for (int i = 0; i < recMagicList.size(); i++) {
                  MagicRes magicRes = recMagicList.get(i);

                  try {
                      if (magicRes != null) {
                          // For a locally stored effect, a fresh object parsed from its
                          // config.json replaces the store's object, so fields the config does not
                          // set are not carried over.
                          if(mc.isMagicExits(magicRes) ){
                              String path = mc.getPath(magicRes);
                              magicRes = getBeanFromJson(path, getStringFromSD(mContext,path+"config.json"), null);
                          }
                          // If the re-parse failed, magicRes is null here; the resulting
                          // NullPointerException is caught below and that entry is left out of the
                          // result.
                          magicRes.resType = 1;
                          result.add(magicRes);
                      }
                  } catch (NullPointerException e) {
                      e.printStackTrace();
                  }

              }
              AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                  @Override
                  public void run() {
                      magicResOnline.clear();
                      magicResOnline.addAll(result);
                      if(cb!=null){
                          cb.data(magicResOnline);
                      }
                  }
              });
          }
      };
      AppExecutor.getExecutor().execute(runnable);

    }

    public List<MagicRes> getMagicResLocal() {
        return magicResLocal;
    }

    /**
     * Out-of-range indexes, negatives included, give null instead of throwing.
     */
    public MagicRes getLocalAtIndex(int index) {
        if (index < 0 || index >= magicResLocal.size()) {
            return null;
        }
        return magicResLocal.get(index);
    }

    /**
     * Fills the given magicRes in place, or a new one when it is null, and returns it; any
     * exception yields null. A missing scale or radio reads as an empty string, which
     * Float.valueOf rejects, so both keys are required, while other missing keys fall back to
     * empty text or -1.
     */
    public MagicRes getBeanFromJson(String dir, String jsonString, MagicRes magicRes) {

        try {
            JSONObject magicObject = new JSONObject(jsonString);
            String magicName = getString(magicObject, "name");
            String imgPrefix = getString(magicObject, "img_prefix");
            String imgPostfix = getString(magicObject, "img_postfix");
            int resCount = getInt(magicObject, "count");
            int fps = getInt(magicObject, "fps");
            float scale = Float.valueOf(getString(magicObject, "scale"));
            float radio = Float.valueOf(getString(magicObject, "radio"));
            int mode = getInt(magicObject, "mode");
            String gravity = getString(magicObject, "gravity");
            // Every value except icon and tip is read before this point, so a failure in those
            // reads leaves a passed-in magicRes untouched.
            if (magicRes == null) {
                magicRes = new MagicRes();
            }
            magicRes.fps = fps;
            magicRes.setMagicName(magicName);
            magicRes.resCount = resCount;
            magicRes.prefix = imgPrefix;
            magicRes.postfix = imgPostfix;
            magicRes.path = dir;
            magicRes.scale = scale;
            magicRes.radio = radio;
            magicRes.gravity = gravity;
            magicRes.mode = mode;
            // Plain concatenation: dir magic/x/ and icon i.png give magic/x/i.png; a missing icon
            // key leaves just dir.
            magicRes.setIconPath(dir + getString(magicObject, "icon"));
            Log.i("uii---", "res.getIconPath()---aa--" +dir + getString(magicObject, "icon"));
            magicRes.tip = dir + getString(magicObject, "tip");
            return magicRes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing or JSON-null key becomes an empty string instead of an exception.
     */
    private String getString(JSONObject magicObject, String key) throws JSONException {
        if (magicObject.isNull(key)) return "";
        return magicObject.getString(key);
    }

    /**
     * A missing or JSON-null key becomes -1; a present but non-numeric value still throws.
     */
    private int getInt(JSONObject magicObject, String key) throws JSONException {
        if (magicObject.isNull(key)) return -1;
        return magicObject.getInt(key);
    }


    /**
     * Reads a whole asset as UTF-8 text in 1024-char chunks. It returns null only for an empty
     * name or a null context; on a read error it returns what was read so far, possibly an empty
     * string.
     */
    public static String getStringFromAsset(Context context, String filename) {
        if (TextUtils.isEmpty(filename) || context == null) return null;
        StringBuilder content = new StringBuilder();
        InputStream ins = null;
        try {
            ins = context.getResources().getAssets().open(filename);
            int size;
            char[] buffer = new char[1024];
            Reader reader = new InputStreamReader(ins, "UTF-8");
            while ((size = reader.read(buffer, 0, buffer.length)) >= 0) {
                content.append(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * Same loop as getStringFromAsset but from a filesystem path; a missing file gives an empty
     * string, which then makes getBeanFromJson return null.
     */
    public static String getStringFromSD(Context context,  String filePAth) {
        if (TextUtils.isEmpty(filePAth) || context == null) return null;
        StringBuilder content = new StringBuilder();
        InputStream ins = null;
        try {
            ins = new FileInputStream(filePAth);
            int size;
            char[] buffer = new char[1024];
            Reader reader = new InputStreamReader(ins, "UTF-8");
            while ((size = reader.read(buffer, 0, buffer.length)) >= 0) {
                content.append(buffer, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * The key is the path alone, so a path cached with one assets flag is returned for the other
     * too. A miss decodes through BMBitmapUtil; null or recycled results are returned without
     * caching.
     */
    public Bitmap getBitmap(String path, boolean assets) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            if (assets) {
                bitmap = BMBitmapUtil.getImageFromAssetsFile(mContext.getResources(), path);
            } else {
                bitmap = BMBitmapUtil.getImageFromSDFile(mContext, path);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
