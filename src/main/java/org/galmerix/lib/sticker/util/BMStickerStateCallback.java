package org.galmerix.lib.sticker.util;

import org.galmerix.lib.sticker.core.BMSticker;

/**
 * What a sticker canvas reports about the user's touches on its stickers.
 */
public interface BMStickerStateCallback {
    /**
     * A sticker was tapped and is now selected (null when the selection went away).
     */
    void stickerSelected(BMSticker focusedSticker);

    /**
     * The button on the selected sticker's corner was tapped.
     */
    void editButtonClicked();

    /**
     * A tap hit no sticker.
     */
    void noStickerSelected();

    void onDoubleClicked();

    /**
     * The selected sticker was moved or scaled.
     */
    void onStickerChanged();

    /**
     * A finger went down on a sticker.
     */
    void onImageDown(BMSticker focusedSticker);
}
