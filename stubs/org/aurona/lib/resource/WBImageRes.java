package org.aurona.lib.resource;

/**
 * Stand-in for the resource library's image item: an image file, where it lives, and how it fills
 * an area (TITLE tiles it, SCALE scales it).
 */
public class WBImageRes extends WBRes {

    public enum FitType {
        TITLE, SCALE
    }

    private String imageFileName;
    private LocationType imageType;
    private FitType fitType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    public void setFitType(FitType fitType) {
        this.fitType = fitType;
    }
}
