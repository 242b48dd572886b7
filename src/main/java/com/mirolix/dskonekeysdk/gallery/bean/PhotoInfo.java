/*
 * Holds one gallery photo: an id, its path in three forms, and a chosen flag that setChoose
 * updates. All other fields are fixed at construction.
 */
package com.mirolix.dskonekeysdk.gallery.bean;

public class PhotoInfo {

    private int imageId;
    private String photoPath;
    private String filePath;
    private String absolutePath;
    private boolean choose = false;

    public PhotoInfo(int imageId, String path) {
        this.imageId = imageId;
        this.photoPath = path;
        this.filePath = "file://" + path;
        this.absolutePath = path;
    }

    public int getImageId() {
        return imageId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
