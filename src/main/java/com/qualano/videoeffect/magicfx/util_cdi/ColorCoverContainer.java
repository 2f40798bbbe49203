/*
 * Stores preview covers in one list for each of four operation kinds (magic, finger, filter,
 * effect), plus sticker covers keyed by index. The addCovers and getCovers overloads map the
 * OpEntity of MainOpAdapter2 or MainOpAdapter onto the same lists, so both adapters share one
 * store. Only the MainOpAdapter2 overloads reach the finger list. dispose empties every
 * collection.
 */
package com.qualano.videoeffect.magicfx.util_cdi;

import android.util.SparseArray;

import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;

import java.util.ArrayList;
import java.util.List;

public class ColorCoverContainer {

    private List<ColorCoverView.Cover> effectCovers = new ArrayList<>();    //素材封面集合
    private List<ColorCoverView.Cover> filterCovers = new ArrayList<>();    //滤镜封面集合
    private List<ColorCoverView.Cover> magicCovers = new ArrayList<ColorCoverView.Cover>();
    private List<ColorCoverView.Cover> fingerCovers = new ArrayList<>();
    /**
     * Keyed by sticker index; putting a cover at an index that is already used replaces the old
     * cover.
     */
    private SparseArray<ColorCoverView.Cover> stickerCovers = new SparseArray<>();

    /**
     * Appends to the list for the group, clearing it first when clearExists is true; a null
     * argument or a group with no list changes nothing.
     */
    public void addCovers(List<ColorCoverView.Cover> covers, MainOpAdapter2.OpEntity group, boolean clearExists) {
        if (covers == null || group == null)
            return;
        switch (group) {
            case MAGIC:
                if (clearExists)
                    magicCovers.clear();
                magicCovers.addAll(covers);
                break;
            case FINGER:
                if (clearExists)
                    fingerCovers.clear();
                fingerCovers.addAll(covers);
                break;
            case FILTER:
                if (clearExists)
                    filterCovers.clear();
                filterCovers.addAll(covers);
                break;
            case EFFECT:
                if (clearExists)
                    effectCovers.clear();
                effectCovers.addAll(covers);
                break;
            default:
        }
    }

    /**
     * Like the overload above, but this switch has no finger branch, so only the magic, filter and
     * effect lists can be filled.
     */
    public void addCovers(List<ColorCoverView.Cover> covers, MainOpAdapter.OpEntity group, boolean clearExists) {
        if (covers == null || group == null)
            return;
        switch (group) {
            case MAGIC:
                if (clearExists)
                    magicCovers.clear();
                magicCovers.addAll(covers);
                break;
            case FILTER:
                if (clearExists)
                    filterCovers.clear();
                filterCovers.addAll(covers);
                break;
            case EFFECT:
                if (clearExists)
                    effectCovers.clear();
                effectCovers.addAll(covers);
                break;
            default:
        }
    }

    public void addStickerCover(int index, ColorCoverView.Cover cover) {
        stickerCovers.put(index, cover);
    }

    /**
     * Removing an index that holds no cover does nothing.
     */
    public void removeStickerCover(int index) {
        stickerCovers.remove(index);
    }

    /**
     * Returns the live list rather than a copy, so caller changes show in the container; an
     * unmapped entity gives null, and a null entity throws NullPointerException at the switch.
     */
    public List<ColorCoverView.Cover> getCovers(MainOpAdapter2.OpEntity entity) {
        switch (entity) {
            case MAGIC:
                return magicCovers;
            case FINGER:
                return fingerCovers;
            case FILTER:
                return filterCovers;
            case EFFECT:
                return effectCovers;
            default:
        }
        return null;
    }

    /**
     * Same mapping for MainOpAdapter's enum, without the finger list.
     */
    public List<ColorCoverView.Cover> getCovers(MainOpAdapter.OpEntity entity) {
        switch (entity) {
            case MAGIC:
                return magicCovers;
            case FILTER:
                return filterCovers;
            case EFFECT:
                return effectCovers;
            default:
        }
        return null;
    }

    /**
     * Clears the contents but keeps the same list objects, so lists already returned by getCovers
     * stay usable and are now empty.
     */
    public void dispose() {
        magicCovers.clear();
        fingerCovers.clear();
        filterCovers.clear();
        effectCovers.clear();
        stickerCovers.clear();
    }
}
