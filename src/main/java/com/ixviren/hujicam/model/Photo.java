package com.ixviren.hujicam.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A Realm-persisted picture: its original file, the developed image and its preview. creationDate
 * is when the record was made; photoDate is the picture's own date (the EXIF date of an imported
 * image, null for a capture) and is set again when the picture is edited.
 */
public class Photo extends RealmObject {
    /**
     * Boxed, so the id can be null when made with the empty constructor.
     */
    @PrimaryKey
    private Long id;
    private String originalPath;
    private String imagePath;
    private String previewPath;
    private Date creationDate;
    private Date photoDate;

    /**
     * Realm needs a public constructor without arguments to create instances.
     */
    public Photo() {
    }

    public Photo(Long id, String originalPath, String imagePath, String previewPath, Date photoDate) {
        this.id = id;
        this.originalPath = originalPath;
        this.imagePath = imagePath;
        this.previewPath = previewPath;
        // Always the moment of construction, never taken from an argument.
        this.creationDate = new Date();
        this.photoDate = photoDate;
    }

    public Long getId() {
        return id;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public Date getCreatedAt() {
        return creationDate;
    }

    public Date getPictureDate() {
        return photoDate;
    }

    /**
     * May set null, as a capture's date is.
     */
    public void setPictureDate(Date date) {
        this.photoDate = date;
    }
}
