/*
 * Groups picker media items under a folder name; the list starts empty, getImages returns that
 * same list, and setImages replaces the reference without copying it.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import java.util.ArrayList;

import org.galmerix.lib.service.BMImageMediaItem;

public class Folder {

    private ArrayList<BMImageMediaItem> images = new ArrayList<>();
    private String folderName;

    public Folder(String folder) {
        this.folderName = folder;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public ArrayList<BMImageMediaItem> getImages() {
        return this.images;
    }

    public void setImages(ArrayList<BMImageMediaItem> images) {
        this.images = images;
    }

}
