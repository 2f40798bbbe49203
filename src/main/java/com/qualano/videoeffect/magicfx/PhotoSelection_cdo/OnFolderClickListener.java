/*
 * Single callback that receives the Folder a user has clicked.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

public interface OnFolderClickListener {

    void onFolderClick(Folder folder);
}
