package com.qualano.videoeffect.magicfx.module_cole;

import org.galmerix.lib.service.BMImageMediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of photos from one bucket (folder).
 */
public class PhotoGroup {
    private final String buketId;
    private final List<BMImageMediaItem> beans = new ArrayList<>();

    public PhotoGroup(BMImageMediaItem first) {
        buketId = first.getBuketId();
        beans.add(first);
    }

    /**
     * Adds the item if it is from this group's bucket; false otherwise.
     */
    public boolean addBeans(BMImageMediaItem item) {
        if (buketId == null ? item.getBuketId() != null : !buketId.equals(item.getBuketId())) {
            return false;
        }
        beans.add(item);
        return true;
    }

    public int getSize() {
        return beans.size();
    }
}
