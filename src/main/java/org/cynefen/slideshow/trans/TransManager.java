/*
 * Builds one process-wide, ordered catalog of TransRes entries and lets callers look entries up by
 * position, string key, display-name text or resource id. getInstance creates the single
 * TransManager on its first call. The constructor then calls initManager, which fills resList
 * through the getFilterRes, getBigImageRes and private getRes builders. Each builder fixes the
 * ResType and ResSaveType and routes its own numbers into the fps and reserve slots of getRes.
 * After construction the code here only reads resList, so getResAt positions follow the insertion
 * order in initManager, and every lookup scans linearly and returns the first match or null.
 */
package org.cynefen.slideshow.trans;

import android.content.Context;
import android.text.TextUtils;

import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

public class TransManager {
    /**
     * Ordered catalog filled once by initManager; getResList hands out this same list object, so
     * changes any caller makes through it are seen by every later lookup and position query.
     */
    private List<TransRes> resList = null;
    /**
     * The one shared instance, created lazily under the class lock in getInstance.
     */
    private static TransManager instance = null;
    /**
     * Holds the application context that getInstance passes in, not the caller's own context, so
     * an Activity handed to getInstance is not kept alive by this long-lived singleton.
     */
    private Context mContext;

    /**
     * Private so that getInstance is the only way to create the manager; the list must exist
     * before initManager runs because every add there writes into it.
     */
    private TransManager(Context context) {
        mContext = context;
        resList = new ArrayList<TransRes>();
        initManager();
    }

    /**
     * The null check and the construction both run inside the class lock, so concurrent first
     * calls build the catalog only once. Only the first call's context is used and later contexts
     * are ignored; a null context throws NullPointerException at getApplicationContext, but only
     * on that first call.
     */
    public static TransManager getInstance(Context context) {
        synchronized (TransManager.class) {
            if (instance == null) {
                instance = new TransManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Insertion order here is the public order: getResAt(0) is trans_random, getResAt(1) is
     * trans_none and getResAt(2) is trans_gradient. Each entry uses its own R.string id, which
     * getResWithId and getRes(int) match on, and its own transName key, which getRes(String)
     * matches on.
     */
    private void initManager() {
        // The first two entries are built with the private getRes directly. Both get ResType
        // NOTRANS, a null fileName, ASSETS storage and zero in transTime, fps, overlyMode and all
        // three reserve fields, and they differ only in key and name id.
        resList.add(getRes("trans_random", R.string.trans_random,
                null, "trans/trans_icon.png", 0, TransRes.ResType.NOTRANS, TransRes.ResSaveType.ASSETS,
                0, 0, 0, 0, 0));
        resList.add(getRes("trans_none", R.string.trans_none,
                null, "trans/trans_icon.png", 0, TransRes.ResType.NOTRANS, TransRes.ResSaveType.ASSETS,
                0, 0, 0, 0, 0));
        // Filter entry with fileName "Transparent", transTime 1000, overlyMode 0 and filterType 0;
        // the 7-argument getFilterRes adds bgresid 0, so reserve1 and reserve2 are both 0.
        resList.add(getFilterRes("trans_gradient", R.string.trans_gradient,
                "Transparent", "trans/trans_icon.png", 1000, 0, 0));

        // getBigImageRes puts its totalCount into the fps slot, so these three entries store 15 in
        // videoFPS. The two paths are asset paths for fileName and iconName, and overlyMode is 1
        // for trans_fence and 0 for the next two.
        resList.add(getBigImageRes("trans_fence", R.string.trans_fence,
                "trans/fence.jpg", "trans/item/fence.jpg", 1000, 15, 1));
        resList.add(getBigImageRes("trans_burn", R.string.trans_burn,
                "trans/burn.jpg", "trans/item/burn.jpg", 1000, 15, 0));
        resList.add(getBigImageRes("trans_screw", R.string.trans_screw,
                "trans/taiji.jpg", "trans/item/screw.jpg", 1000, 15, 0));

        // Six entries share fileName "Blind" and transTime 1000 and differ only in filterType 1 to
        // 6, which lands in reserve1; trans_blinds_3, for example, ends with reserve1 3 and
        // reserve2 0.
        resList.add(getFilterRes("trans_blinds_1", R.string.trans_blinds_1,
                "Blind", "trans/trans_icon.png", 1000, 0, 1));
        resList.add(getFilterRes("trans_blinds_2", R.string.trans_blinds_2,
                "Blind", "trans/trans_icon.png", 1000, 0, 2));
        resList.add(getFilterRes("trans_blinds_3", R.string.trans_blinds_3,
                "Blind", "trans/trans_icon.png", 1000, 0, 3));
        resList.add(getFilterRes("trans_blinds_4", R.string.trans_blinds_4,
                "Blind", "trans/trans_icon.png", 1000, 0, 4));
        resList.add(getFilterRes("trans_blinds_5", R.string.trans_blinds_5,
                "Blind", "trans/trans_icon.png", 1000, 0, 5));
        resList.add(getFilterRes("trans_blinds_6", R.string.trans_blinds_6,
                "Blind", "trans/trans_icon.png", 1000, 0, 6));

        // From here the 8-argument getFilterRes is used, so the last number becomes bgresid in
        // reserve2; trans_t_1 gives overlyMode 0, reserve1 1 and reserve2 1. The same filterType
        // values 1 to 4 reappear in trans_t_5 to trans_t_8 with transTime 600 and bgresid 0, so
        // only the full tuple tells these entries apart, not filterType alone.
        resList.add(getFilterRes("trans_t_1", R.string.trans_t_1,
                "Transfer", "trans/trans_icon.png", 1000, 0, 1, 1));
        resList.add(getFilterRes("trans_t_2", R.string.trans_t_2,
                "Transfer", "trans/trans_icon.png", 1000, 0, 2, 1));
        resList.add(getFilterRes("trans_t_3", R.string.trans_t_3,
                "Transfer", "trans/trans_icon.png", 1000, 0, 3, 1));
        resList.add(getFilterRes("trans_t_4", R.string.trans_t_4,
                "Transfer", "trans/trans_icon.png", 1000, 0, 4, 1));

        // trans_o_1 to trans_o_4 use filterType 19 to 22 with bgresid 1 and transTime 1000;
        // trans_o_13 to trans_o_16 at the end of the list reuse 19 to 22 with bgresid 0 and
        // transTime 600.
        resList.add(getFilterRes("trans_o_1", R.string.trans_o_1,
                "Transfer", "trans/trans_icon.png", 1000, 0, 19, 1));
        resList.add(getFilterRes("trans_o_2", R.string.trans_o_2,
                "Transfer", "trans/trans_icon.png", 1000, 0, 20, 1));
        resList.add(getFilterRes("trans_o_3", R.string.trans_o_3,
                "Transfer", "trans/trans_icon.png", 1000, 0, 21, 1));
        resList.add(getFilterRes("trans_o_4", R.string.trans_o_4,
                "Transfer", "trans/trans_icon.png", 1000, 0, 22, 1));

        // This run switches to transTime 600 and bgresid 0 for filterType 23 to 26, while
        // trans_ripple right after keeps transTime 600 but sets bgresid 1 with filterType 27.
        resList.add(getFilterRes("trans_o_5", R.string.trans_o_5,
                "Transfer", "trans/trans_icon.png", 600, 0, 23, 0));
        resList.add(getFilterRes("trans_o_6", R.string.trans_o_6,
                "Transfer", "trans/trans_icon.png", 600, 0, 24, 0));
        resList.add(getFilterRes("trans_o_7", R.string.trans_o_7,
                "Transfer", "trans/trans_icon.png", 600, 0, 25, 0));
        resList.add(getFilterRes("trans_o_8", R.string.trans_o_8,
                "Transfer", "trans/trans_icon.png", 600, 0, 26, 0));
        resList.add(getFilterRes("trans_ripple", R.string.trans_ripple,
                "Transfer", "trans/trans_icon.png", 600, 0, 27, 1));

        // Eight entries with filterType 1 to 8, bgresid 0 and transTime 600; the first four repeat
        // the filterType values of trans_t_1 to trans_t_4 but differ from them in bgresid and
        // transTime.
        resList.add(getFilterRes("trans_t_5", R.string.trans_t_5,
                "Transfer", "trans/trans_icon.png", 600, 0, 1, 0));
        resList.add(getFilterRes("trans_t_6", R.string.trans_t_6,
                "Transfer", "trans/trans_icon.png", 600, 0, 2, 0));
        resList.add(getFilterRes("trans_t_7", R.string.trans_t_7,
                "Transfer", "trans/trans_icon.png", 600, 0, 3, 0));
        resList.add(getFilterRes("trans_t_8", R.string.trans_t_8,
                "Transfer", "trans/trans_icon.png", 600, 0, 4, 0));
        resList.add(getFilterRes("trans_t_9", R.string.trans_t_9,
                "Transfer", "trans/trans_icon.png", 600, 0, 5, 0));
        resList.add(getFilterRes("trans_t_10", R.string.trans_t_10,
                "Transfer", "trans/trans_icon.png", 600, 0, 6, 0));
        resList.add(getFilterRes("trans_t_11", R.string.trans_t_11,
                "Transfer", "trans/trans_icon.png", 600, 0, 7, 0));
        resList.add(getFilterRes("trans_t_12", R.string.trans_t_12,
                "Transfer", "trans/trans_icon.png", 600, 0, 8, 0));

        // filterType 9 to 18 are spread over trans_o_9 to trans_o_12 and trans_gate_1 to
        // trans_gate_6, all with bgresid 1. trans_gate_7 to trans_gate_10 then continue at 28 to
        // 31, after the 23 to 27 used above.
        resList.add(getFilterRes("trans_o_9", R.string.trans_o_9,
                "Transfer", "trans/trans_icon.png", 600, 0, 9, 1));
        resList.add(getFilterRes("trans_o_10", R.string.trans_o_10,
                "Transfer", "trans/trans_icon.png", 600, 0, 10, 1));
        resList.add(getFilterRes("trans_o_11", R.string.trans_o_11,
                "Transfer", "trans/trans_icon.png", 600, 0, 11, 1));
        resList.add(getFilterRes("trans_o_12", R.string.trans_o_12,
                "Transfer", "trans/trans_icon.png", 600, 0, 12, 1));

        resList.add(getFilterRes("trans_gate_1", R.string.trans_gate_1,
                "Transfer", "trans/trans_icon.png", 600, 0, 13, 1));
        resList.add(getFilterRes("trans_gate_2", R.string.trans_gate_2,
                "Transfer", "trans/trans_icon.png", 600, 0, 14, 1));
        resList.add(getFilterRes("trans_gate_3", R.string.trans_gate_3,
                "Transfer", "trans/trans_icon.png", 600, 0, 15, 1));
        resList.add(getFilterRes("trans_gate_4", R.string.trans_gate_4,
                "Transfer", "trans/trans_icon.png", 600, 0, 16, 1));
        resList.add(getFilterRes("trans_gate_5", R.string.trans_gate_5,
                "Transfer", "trans/trans_icon.png", 600, 0, 17, 1));
        resList.add(getFilterRes("trans_gate_6", R.string.trans_gate_6,
                "Transfer", "trans/trans_icon.png", 600, 0, 18, 1));
        resList.add(getFilterRes("trans_gate_7", R.string.trans_gate_7,
                "Transfer", "trans/trans_icon.png", 600, 0, 28, 1));
        resList.add(getFilterRes("trans_gate_8", R.string.trans_gate_8,
                "Transfer", "trans/trans_icon.png", 600, 0, 29, 1));
        resList.add(getFilterRes("trans_gate_9", R.string.trans_gate_9,
                "Transfer", "trans/trans_icon.png", 600, 0, 30, 1));
        resList.add(getFilterRes("trans_gate_10", R.string.trans_gate_10,
                "Transfer", "trans/trans_icon.png", 600, 0, 31, 1));

        // filterType 32 to 35 with bgresid 1 close the "Transfer" numbering, which across the
        // whole list covers 1 to 35, some values more than once.
        resList.add(getFilterRes("trans_wave_1", R.string.trans_wave_1,
                "Transfer", "trans/trans_icon.png", 600, 0, 32, 1));
        resList.add(getFilterRes("trans_wave_2", R.string.trans_wave_2,
                "Transfer", "trans/trans_icon.png", 600, 0, 33, 1));
        resList.add(getFilterRes("trans_wave_3", R.string.trans_wave_3,
                "Transfer", "trans/trans_icon.png", 600, 0, 34, 1));
        resList.add(getFilterRes("trans_wave_4", R.string.trans_wave_4,
                "Transfer", "trans/trans_icon.png", 600, 0, 35, 1));

        // The "FanTransfer" entries go back to the 7-argument getFilterRes, so all of them have
        // bgresid 0 and transTime 1000; the sectors take filterType 1 to 26 in order.
        resList.add(getFilterRes("trans_sector_1", R.string.trans_sector_1,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 1));
        resList.add(getFilterRes("trans_sector_2", R.string.trans_sector_2,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 2));
        resList.add(getFilterRes("trans_sector_3", R.string.trans_sector_3,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 3));
        resList.add(getFilterRes("trans_sector_4", R.string.trans_sector_4,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 4));
        resList.add(getFilterRes("trans_sector_5", R.string.trans_sector_5,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 5));
        resList.add(getFilterRes("trans_sector_6", R.string.trans_sector_6,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 6));
        resList.add(getFilterRes("trans_sector_7", R.string.trans_sector_7,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 7));
        resList.add(getFilterRes("trans_sector_8", R.string.trans_sector_8,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 8));
        resList.add(getFilterRes("trans_sector_9", R.string.trans_sector_9,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 9));
        resList.add(getFilterRes("trans_sector_10", R.string.trans_sector_10,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 10));
        resList.add(getFilterRes("trans_sector_11", R.string.trans_sector_11,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 11));
        resList.add(getFilterRes("trans_sector_12", R.string.trans_sector_12,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 12));
        resList.add(getFilterRes("trans_sector_13", R.string.trans_sector_13,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 13));
        resList.add(getFilterRes("trans_sector_14", R.string.trans_sector_14,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 14));
        resList.add(getFilterRes("trans_sector_15", R.string.trans_sector_15,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 15));
        resList.add(getFilterRes("trans_sector_16", R.string.trans_sector_16,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 16));
        resList.add(getFilterRes("trans_sector_17", R.string.trans_sector_17,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 17));
        resList.add(getFilterRes("trans_sector_18", R.string.trans_sector_18,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 18));
        resList.add(getFilterRes("trans_sector_19", R.string.trans_sector_19,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 19));
        resList.add(getFilterRes("trans_sector_20", R.string.trans_sector_20,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 20));
        resList.add(getFilterRes("trans_sector_21", R.string.trans_sector_21,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 21));
        resList.add(getFilterRes("trans_sector_22", R.string.trans_sector_22,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 22));
        resList.add(getFilterRes("trans_sector_23", R.string.trans_sector_23,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 23));
        resList.add(getFilterRes("trans_sector_24", R.string.trans_sector_24,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 24));
        resList.add(getFilterRes("trans_sector_25", R.string.trans_sector_25,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 25));
        resList.add(getFilterRes("trans_sector_26", R.string.trans_sector_26,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 26));

        // The diamonds continue the "FanTransfer" numbering with 27 to 34, and the first two ovals
        // below take 35 and 36.
        resList.add(getFilterRes("trans_diamond_1", R.string.trans_diamond_1,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 27));
        resList.add(getFilterRes("trans_diamond_2", R.string.trans_diamond_2,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 28));
        resList.add(getFilterRes("trans_diamond_3", R.string.trans_diamond_3,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 29));
        resList.add(getFilterRes("trans_diamond_4", R.string.trans_diamond_4,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 30));
        resList.add(getFilterRes("trans_diamond_5", R.string.trans_diamond_5,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 31));
        resList.add(getFilterRes("trans_diamond_6", R.string.trans_diamond_6,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 32));
        resList.add(getFilterRes("trans_diamond_7", R.string.trans_diamond_7,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 33));
        resList.add(getFilterRes("trans_diamond_8", R.string.trans_diamond_8,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 34));

        resList.add(getFilterRes("trans_oval_1", R.string.trans_oval_1,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 35));
        resList.add(getFilterRes("trans_oval_2", R.string.trans_oval_2,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 36));

        // trans_feather_1 and trans_feather_2 sit between trans_oval_2 and trans_oval_3 but carry
        // filterType 61 and 62. List position therefore does not follow filterType order, and code
        // that indexes with getResAt sees the position, not the number.
        resList.add(getFilterRes("trans_feather_1", R.string.trans_feather_1,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 61));
        resList.add(getFilterRes("trans_feather_2", R.string.trans_feather_2,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 62));

        // trans_oval_3 to trans_oval_22 take filterType 37 to 56, one per entry, and
        // trans_feather_3 to trans_feather_6 below take 57 to 60, so each value in the
        // "FanTransfer" range 1 to 62 is used exactly once.
        resList.add(getFilterRes("trans_oval_3", R.string.trans_oval_3,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 37));
        resList.add(getFilterRes("trans_oval_4", R.string.trans_oval_4,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 38));
        resList.add(getFilterRes("trans_oval_5", R.string.trans_oval_5,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 39));
        resList.add(getFilterRes("trans_oval_6", R.string.trans_oval_6,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 40));
        resList.add(getFilterRes("trans_oval_7", R.string.trans_oval_7,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 41));
        resList.add(getFilterRes("trans_oval_8", R.string.trans_oval_8,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 42));
        resList.add(getFilterRes("trans_oval_9", R.string.trans_oval_9,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 43));
        resList.add(getFilterRes("trans_oval_10", R.string.trans_oval_10,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 44));
        resList.add(getFilterRes("trans_oval_11", R.string.trans_oval_11,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 45));
        resList.add(getFilterRes("trans_oval_12", R.string.trans_oval_12,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 46));
        resList.add(getFilterRes("trans_oval_13", R.string.trans_oval_13,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 47));
        resList.add(getFilterRes("trans_oval_14", R.string.trans_oval_14,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 48));
        resList.add(getFilterRes("trans_oval_15", R.string.trans_oval_15,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 49));
        resList.add(getFilterRes("trans_oval_16", R.string.trans_oval_16,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 50));
        resList.add(getFilterRes("trans_oval_17", R.string.trans_oval_17,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 51));
        resList.add(getFilterRes("trans_oval_18", R.string.trans_oval_18,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 52));
        resList.add(getFilterRes("trans_oval_19", R.string.trans_oval_19,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 53));
        resList.add(getFilterRes("trans_oval_20", R.string.trans_oval_20,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 54));
        resList.add(getFilterRes("trans_oval_21", R.string.trans_oval_21,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 55));
        resList.add(getFilterRes("trans_oval_22", R.string.trans_oval_22,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 56));

        resList.add(getFilterRes("trans_feather_3", R.string.trans_feather_3,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 57));
        resList.add(getFilterRes("trans_feather_4", R.string.trans_feather_4,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 58));
        resList.add(getFilterRes("trans_feather_5", R.string.trans_feather_5,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 59));
        resList.add(getFilterRes("trans_feather_6", R.string.trans_feather_6,
                "FanTransfer", "trans/trans_icon.png", 1000, 0, 60));

        // The last four entries repeat filterType 19 to 22 from trans_o_1 to trans_o_4, but with
        // transTime 600 and bgresid 0, so a lookup by filterType alone would be ambiguous; the
        // catalog ends with 117 entries.
        resList.add(getFilterRes("trans_o_13", R.string.trans_o_13,
                "Transfer", "trans/trans_icon.png", 600, 0, 19, 0));
        resList.add(getFilterRes("trans_o_14", R.string.trans_o_14,
                "Transfer", "trans/trans_icon.png", 600, 0, 20, 0));
        resList.add(getFilterRes("trans_o_15", R.string.trans_o_15,
                "Transfer", "trans/trans_icon.png", 600, 0, 21, 0));
        resList.add(getFilterRes("trans_o_16", R.string.trans_o_16,
                "Transfer", "trans/trans_icon.png", 600, 0, 22, 0));
    }

    /**
     * Returns the internal list itself, not a copy. Adding, removing or reordering through it
     * shifts the positions that getResAt and getCount report for every caller.
     */
    public List<TransRes> getResList() {
        return this.resList;
    }

    /**
     * Returns 0 when the list is null; otherwise it is the number of entries added in initManager,
     * unless a caller has changed the list obtained from getResList.
     */
    public int getCount() {
        if (this.resList == null) {
            return 0;
        }
        return this.resList.size();
    }

    /**
     * Guards both ends of the index, so a negative or too-large pos returns null instead of
     * throwing IndexOutOfBoundsException; callers must handle the null.
     */
    public TransRes getResAt(int pos) {
        if (this.resList != null && pos >= 0 && pos < this.resList.size()) {
            return this.resList.get(pos);
        }
        return null;
    }

    /**
     * Builds an entry with ResType VIDEO and ASSETS storage, puts the fps argument in videoFPS and
     * sets reserve1 to reserve3 to 0; it returns the entry without adding it to resList.
     */
    public TransRes getVideoRes(String transName, int transNameResId, String fileName,
                                String iconName, int transTime, int fps, int overlyMode) {
        return getRes(transName, transNameResId, fileName, iconName, transTime,
                TransRes.ResType.VIDEO, TransRes.ResSaveType.ASSETS, fps, overlyMode, 0, 0, 0);
    }

    /**
     * Builds a MUTIPLE_IMAGES_IN_ONE entry with ASSETS storage, and totalCount travels through the
     * fps slot into videoFPS. The result is returned but not added to the list, so initManager
     * wraps each call in resList.add.
     */
    public TransRes getBigImageRes(String transName, int transNameResId, String fileName,
                                   String iconName, int transTime, int totalCount, int overlyMode) {
        return getRes(transName, transNameResId, fileName, iconName, transTime,
                TransRes.ResType.MUTIPLE_IMAGES_IN_ONE, TransRes.ResSaveType.ASSETS,
                totalCount, overlyMode, 0, 0, 0);
    }

    /**
     * Convenience overload that fixes bgresid at 0; the gradient, the blinds and all "FanTransfer"
     * entries use it.
     */
    public TransRes getFilterRes(String transName, int transNameResId, String fileName,
                                    String iconName, int transTime, int overlyMode, int filterType) {
        return getFilterRes(transName, transNameResId, fileName, iconName, transTime, overlyMode, filterType, 0);
    }

    /**
     * Sets both ResType and ResSaveType to FILTER and passes 0 for fps, so every filter entry has
     * videoFPS 0. filterType goes to reserve1 and bgresid to reserve2, and reserve3 is always 0.
     */
    public TransRes getFilterRes(String transName, int transNameResId, String fileName,
                                    String iconName, int transTime, int overlyMode, int filterType, int bgresid) {
        return getRes(transName, transNameResId, fileName, iconName, transTime,
                TransRes.ResType.FILTER, TransRes.ResSaveType. FILTER, 0, overlyMode, filterType, bgresid, 0);
    }

    /**
     * Builds one entry and maps each argument onto a TransRes field.
     */
    private TransRes getRes(String transName, int transNameResId, String fileName,
                             String iconName, int transTime, TransRes.ResType resType,
                             TransRes.ResSaveType resSaveType, int fps, int overlyMode, int reserve1, int reserve2, int reserve3) {
        // A fresh TransRes is made on each call, so no two catalog entries share an object even
        // when all their arguments match. The wrappers decide what each slot holds: fps carries
        // getVideoRes's fps, getBigImageRes's totalCount or 0 for FILTER, and reserve1 and
        // reserve2 carry filterType and bgresid only for FILTER entries.
        TransRes res = new TransRes();
        res.setTransName(transName);
        res.setTransNameResId(transNameResId);
        res.setTransTime(transTime);
        res.setFileName(fileName);
        res.setIconName(iconName);
        res.setResType(resType);
        res.setResSaveType(resSaveType);
        res.setVideoFPS(fps);
        res.setOverlyMode(overlyMode);
        res.setReserve1(reserve1);
        res.setReserve2(reserve2);
        res.setReserve3(reserve3);
        return res;
    }

    /**
     * Linear scan that returns the first entry whose transNameResId equals id, or null when none
     * matches; it checks the same field and gives the same result as getRes(int).
     */
    public TransRes getResWithId(int id) {
        TransRes res = null;
        if (this.resList != null && this.resList.size() > 0) {
            for (TransRes item : this.resList) {
                if (item.getTransNameResId() == id) {
                    res = item;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Matches resName against the stored transName key with TextUtils.equals, which treats two
     * nulls as equal and does no trimming or case folding; returns null when no entry matches.
     */
    public TransRes getRes(String resName) {
        TransRes res = null;
        if (this.resList != null && this.resList.size() > 0) {
            for (TransRes item : this.resList) {
                if (TextUtils.equals(resName, item.getTransName())) {
                    res = item;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Unlike getRes(String), this compares resName with whatever TransRes.getTransName(context)
     * returns for each entry rather than with the stored key, so the caller must pass text in the
     * form that method produces. The scan stops at the first match and yields null if there is
     * none.
     */
    public TransRes getRes(Context context, String resName) {
        TransRes res = null;
        if (this.resList != null && this.resList.size() > 0) {
            for (TransRes item : this.resList) {
                if (TextUtils.equals(resName, item.getTransName(context))) {
                    res = item;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Same search as getResWithId: returns the first entry whose transNameResId matches, or null
     * when no entry matches.
     */
    public TransRes getRes(int id) {
        TransRes res = null;
        if (this.resList != null && this.resList.size() > 0) {
            for (TransRes item : this.resList) {
                if (id == item.getTransNameResId()) {
                    res = item;
                    break;
                }
            }
        }
        return res;
    }
}
