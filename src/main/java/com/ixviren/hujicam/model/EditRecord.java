/*
 * Keeps the saved state of one edit. That state is two four-sided rectangles (crop and bounds),
 * rotation, tone and effect values, a filter key, a path, a note, an order index, a ratio, and
 * created and updated times, with createdAt as the primary key. The ...Value setters take
 * primitives and so never store null, while the Integer and String setters can. hasValidCrop and
 * hasValidBounds report whether a rectangle is complete, and the copy constructor and copyFrom
 * move geometry from another record.
 */
package com.ixviren.hujicam.model;

import io.realm.RealmObject;
import io.realm.EditRecordRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;

/**
 * This is a Realm-persisted edit state. The public named accessors delegate to the
 * realmGet$/realmSet$ interface methods, which read and write the fields directly. Every field
 * is a boxed type, so null means "never set" and must be checked before unboxing.
 */
public class EditRecord extends RealmObject implements EditRecordRealmProxyInterface {

    /**
     * Realm keeps primary key values unique among stored objects of this class, so each saved
     * record needs its own createdAt, assigned through setCreatedAtMillis.
     */
    @PrimaryKey
    private Long createdAt;
    /**
     * Epoch milliseconds; setUpdatedAt and getUpdatedAtCalendar convert between this value and
     * Calendar.
     */
    private Long updatedAt;

    /**
     * The crop rectangle, kept apart from left, top, right and bottom; hasValidCrop tests it, and
     * it is the only thing the copy constructor copies.
     */
    private Integer cropLeft;
    private Integer cropTop;
    private Integer cropRight;
    private Integer cropBottom;

    String filter;
    String path;
    String note;
    String title;

    /**
     * A second rectangle, tested by hasValidBounds and copied by copyFrom together with the crop
     * sides and rotation.
     */
    Integer left;
    Integer top;
    Integer right;
    Integer bottom;
    Integer rotation;
    /**
     * scale has no named getter or setter; only realmGet$scale and realmSet$scale touch it.
     */
    Integer scale;
    Integer orientation;

    Integer quality;

    /**
     * Tone values stored as ints; their getters return null until the matching set...Value has
     * been called.
     */
    Integer brightness;
    Integer contrast;
    Integer saturation;
    Integer shadows;
    Integer highlights;

    /**
     * Boxed, so it has three states (null, true, false); only the raw realm accessors read or
     * write it.
     */
    Boolean visible;

    Integer noise;
    Integer vignette;
    Integer warmth;
    Integer tint;
    Integer sharpness;
    Integer exposure;
    Integer grain;
    Integer blur;

    /**
     * Both stay null until setOrderIndexValue and setRatioValue are called, and getOrderIndex and
     * getRatio return them boxed.
     */
    private Integer orderIndex;
    private Float ratio;

    /**
     * Realm builds instances through a public no-argument constructor; apart from the proxy step,
     * this leaves every field null.
     */
    public EditRecord() {
        // Realm proxies need their object context injected on construction
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies only the four crop sides from existingRecord; bounds, rotation, tone values,
     * createdAt and the rest stay null. A null existingRecord throws NullPointerException at the
     * first getter call.
     */
    public EditRecord(EditRecord existingRecord) {
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$cropLeft(existingRecord.getCropLeft());
        realmSet$cropTop(existingRecord.getCropTop());
        realmSet$cropRight(existingRecord.getCropRight());
        realmSet$cropBottom(existingRecord.getCropBottom());
    }

    /**
     * Sets the primary key; realmSet$createdAt is the only other way to assign it.
     */
    public void setCreatedAtMillis(Long createdAtMillis) {
        realmSet$createdAt(createdAtMillis);
    }

    public void setLeft(Integer left) {
        realmSet$left(left);
    }

    public void setTop(Integer top) {
        realmSet$top(top);
    }

    public void setRight(Integer right) {
        realmSet$right(right);
    }

    public void setBottom(Integer bottom) {
        realmSet$bottom(bottom);
    }

    /**
     * Takes a primitive int that is boxed on store, so the ...Value setters can never clear a
     * field back to null, unlike setNoise, setLeft and the other Integer setters.
     */
    public void setOrientationValue(int orientation) {
        realmSet$orientation(orientation);
    }

    public void setBrightnessValue(int brightness) {
        realmSet$brightness(brightness);
    }

    public void setContrastValue(int contrast) {
        realmSet$contrast(contrast);
    }

    public void setSaturationValue(int saturation) {
        realmSet$saturation(saturation);
    }

    public void setShadowsValue(int shadows) {
        realmSet$shadows(shadows);
    }

    public void setHighlightsValue(int highlights) {
        realmSet$highlights(highlights);
    }

    /**
     * Returns null when unset; test hasValidBounds before unboxing any side.
     */
    public Integer getLeft() {
        return realmGet$left();
    }

    public Integer getTop() {
        return realmGet$top();
    }

    public Integer getRight() {
        return realmGet$right();
    }

    public Integer getBottom() {
        return realmGet$bottom();
    }

    public Integer getOrientation() {
        return realmGet$orientation();
    }

    public Integer getBrightness() {
        return realmGet$brightness();
    }

    public Integer getContrast() {
        return realmGet$contrast();
    }

    public Integer getSaturation() {
        return realmGet$saturation();
    }

    public Integer getShadows() {
        return realmGet$shadows();
    }

    public Integer getHighlights() {
        return realmGet$highlights();
    }

    /**
     * True only when all four sides are non-null; a record with three sides set still reports
     * false.
     */
    public boolean hasValidBounds() {
        return realmGet$top() != null && realmGet$left() != null && realmGet$bottom() != null && realmGet$right() != null;
    }

    /**
     * The parameter is an Integer, so passing null clears the stored value.
     */
    public void setNoise(Integer noise) {
        realmSet$noise(noise);
    }

    public void setVignette(Integer vignette) {
        realmSet$vignette(vignette);
    }

    public void setWarmth(Integer warmth) {
        realmSet$warmth(warmth);
    }

    public void setTint(Integer tint) {
        realmSet$tint(tint);
    }

    public void setSharpness(Integer sharpness) {
        realmSet$sharpness(sharpness);
    }

    public void setExposure(Integer exposure) {
        realmSet$exposure(exposure);
    }

    public void setGrain(Integer grain) {
        realmSet$grain(grain);
    }

    public void setBlur(Integer blur) {
        realmSet$blur(blur);
    }

    public Integer getNoise() {
        return realmGet$noise();
    }

    public Integer getVignette() {
        return realmGet$vignette();
    }

    public Integer getWarmth() {
        return realmGet$warmth();
    }

    public Integer getTint() {
        return realmGet$tint();
    }

    public Integer getSharpness() {
        return realmGet$sharpness();
    }

    public Integer getExposure() {
        return realmGet$exposure();
    }

    public Integer getGrain() {
        return realmGet$grain();
    }

    public Integer getBlur() {
        return realmGet$blur();
    }

    public Integer getOrderIndex() {
        return realmGet$orderIndex();
    }

    public Float getRatio() {
        return realmGet$ratio();
    }

    public void setOrderIndexValue(int index) {
        realmSet$orderIndex(index);
    }

    public void setRatioValue(float ratio) {
        realmSet$ratio(ratio);
    }

    public String getNote() {
        return realmGet$note();
    }

    /**
     * title has no named setter; it changes only through realmSet$title.
     */
    public String getTitle() {
        return realmGet$title();
    }

    public void setNote(String note) {
        realmSet$note(note);
    }

    public String getFilter() {
        return realmGet$filter();
    }

    public void setFilter(String filterKey) {
        realmSet$filter(filterKey);
    }

    /**
     * A null timestamp clears the stored value instead of failing.
     */
    public void setUpdatedAt(Calendar timestamp) {
        if (timestamp == null) {
            realmSet$updatedAt(null);
        } else {
            // Only the instant is kept; the Calendar's time zone is not stored.
            realmSet$updatedAt(timestamp.getTimeInMillis());
        }
    }

    public Calendar getUpdatedAtCalendar() {
        // Null when setUpdatedAt was never called or was last called with null.
        if (realmGet$updatedAt() == null) {
            return null;
        }
        // The rebuilt Calendar uses the default time zone and locale, not those of the Calendar
        // that was stored.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(realmGet$updatedAt());
        return calendar;
    }

    /**
     * This is the primitive form, so a crop side set here is never null. Clearing a side takes
     * realmSet$cropLeft directly, or copyFrom from a source whose side is null.
     */
    public void setCropLeftValue(int value) {
        realmSet$cropLeft(value);
    }

    public void setCropTopValue(int value) {
        realmSet$cropTop(value);
    }

    public void setCropRightValue(int value) {
        realmSet$cropRight(value);
    }

    public void setCropBottomValue(int value) {
        realmSet$cropBottom(value);
    }

    /**
     * Applies the hasValidBounds rule to the crop sides; for example, left 0, top 0, right 100 and
     * bottom null gives false.
     */
    public boolean hasValidCrop() {
        return realmGet$cropLeft() != null && realmGet$cropTop() != null && realmGet$cropRight() != null && realmGet$cropBottom() != null;
    }

    public Integer getCropLeft() {
        return realmGet$cropLeft();
    }

    public Integer getCropTop() {
        return realmGet$cropTop();
    }

    public Integer getCropBottom() {
        return realmGet$cropBottom();
    }

    public Integer getCropRight() {
        return realmGet$cropRight();
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public Integer getQuality() {
        return realmGet$quality();
    }

    public void setQuality(Integer quality) {
        realmSet$quality(quality);
    }

    public Integer getRotation() {
        return realmGet$rotation();
    }

    public void setRotation(Integer rotation) {
        realmSet$rotation(rotation);
    }

    /**
     * Overwrites the crop sides, the bounds and the rotation with source's values, nulls included;
     * filter, tone values, path, note, key and timestamps stay unchanged. A null source throws
     * NullPointerException at the first getter call.
     */
    public void copyFrom(EditRecord source) {
        realmSet$cropLeft(source.getCropLeft());
        realmSet$cropTop(source.getCropTop());
        realmSet$cropRight(source.getCropRight());
        realmSet$cropBottom(source.getCropBottom());

        realmSet$bottom(source.getBottom());
        realmSet$top(source.getTop());
        realmSet$right(source.getRight());
        realmSet$left(source.getLeft());

        realmSet$rotation(source.getRotation());
    }

    /**
     * Getters and setters below are not grouped by field; realmGet$createdAt sits here, but
     * realmGet$updatedAt is near the end.
     */
    @Override
    public Long realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$updatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$filter(String filter) {
        this.filter = filter;
    }

    @Override
    public void realmSet$orderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public Integer realmGet$left() {
        return left;
    }

    @Override
    public Integer realmGet$right() {
        return right;
    }

    @Override
    public Integer realmGet$top() {
        return top;
    }

    @Override
    public Integer realmGet$bottom() {
        return bottom;
    }

    @Override
    public void realmSet$left(Integer left) {
        this.left = left;
    }

    @Override
    public void realmSet$right(Integer right) {
        this.right = right;
    }

    @Override
    public void realmSet$top(Integer top) {
        this.top = top;
    }

    @Override
    public void realmSet$bottom(Integer bottom) {
        this.bottom = bottom;
    }

    @Override
    public void realmSet$cropLeft(Integer cropLeft) {
        this.cropLeft = cropLeft;
    }

    @Override
    public void realmSet$cropTop(Integer cropTop) {
        this.cropTop = cropTop;
    }

    @Override
    public void realmSet$cropRight(Integer cropRight) {
        this.cropRight = cropRight;
    }

    @Override
    public void realmSet$cropBottom(Integer cropBottom) {
        this.cropBottom = cropBottom;
    }

    /**
     * scale is reachable only through this pair.
     */
    @Override
    public Integer realmGet$scale() {
        return scale;
    }

    @Override
    public Integer realmGet$rotation() {
        return rotation;
    }

    @Override
    public void realmSet$scale(Integer scale) {
        this.scale = scale;
    }

    @Override
    public void realmSet$rotation(Integer rotation) {
        this.rotation = rotation;
    }

    @Override
    public void realmSet$orientation(Integer orientation) {
        this.orientation = orientation;
    }

    @Override
    public void realmSet$quality(Integer quality) {
        this.quality = quality;
    }

    @Override
    public void realmSet$contrast(Integer contrast) {
        this.contrast = contrast;
    }

    @Override
    public void realmSet$saturation(Integer saturation) {
        this.saturation = saturation;
    }

    @Override
    public void realmSet$shadows(Integer shadows) {
        this.shadows = shadows;
    }

    @Override
    public void realmSet$highlights(Integer highlights) {
        this.highlights = highlights;
    }

    @Override
    public void realmSet$noise(Integer noise) {
        this.noise = noise;
    }

    @Override
    public void realmSet$vignette(Integer vignette) {
        this.vignette = vignette;
    }

    @Override
    public void realmSet$warmth(Integer warmth) {
        this.warmth = warmth;
    }

    @Override
    public void realmSet$tint(Integer tint) {
        this.tint = tint;
    }

    @Override
    public void realmSet$sharpness(Integer sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void realmSet$grain(Integer grain) {
        this.grain = grain;
    }

    @Override
    public void realmSet$blur(Integer blur) {
        this.blur = blur;
    }

    @Override
    public void realmSet$brightness(Integer brightness) {
        this.brightness = brightness;
    }

    @Override
    public void realmSet$exposure(Integer exposure) {
        this.exposure = exposure;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Integer realmGet$orientation() {
        return orientation;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public Integer realmGet$quality() {
        return quality;
    }

    @Override
    public Integer realmGet$brightness() {
        return brightness;
    }

    @Override
    public String realmGet$filter() {
        return filter;
    }

    @Override
    public Integer realmGet$contrast() {
        return contrast;
    }

    @Override
    public Integer realmGet$saturation() {
        return saturation;
    }

    @Override
    public Integer realmGet$shadows() {
        return shadows;
    }

    @Override
    public Integer realmGet$highlights() {
        return highlights;
    }

    /**
     * visible likewise has no named accessor.
     */
    @Override
    public Boolean realmGet$visible() {
        return visible;
    }

    @Override
    public void realmSet$visible(Boolean visible) {
        this.visible = visible;
    }

    @Override
    public void realmSet$ratio(Float ratio) {
        this.ratio = ratio;
    }

    @Override
    public Integer realmGet$noise() {
        return noise;
    }

    @Override
    public Integer realmGet$vignette() {
        return vignette;
    }

    @Override
    public Integer realmGet$warmth() {
        return warmth;
    }

    @Override
    public Integer realmGet$tint() {
        return tint;
    }

    @Override
    public Integer realmGet$sharpness() {
        return sharpness;
    }

    @Override
    public Integer realmGet$exposure() {
        return exposure;
    }

    @Override
    public Integer realmGet$grain() {
        return grain;
    }

    @Override
    public Integer realmGet$blur() {
        return blur;
    }

    @Override
    public Integer realmGet$orderIndex() {
        return orderIndex;
    }

    @Override
    public Float realmGet$ratio() {
        return ratio;
    }

    /**
     * Read by getUpdatedAtCalendar, which turns null into a null Calendar.
     */
    @Override
    public Long realmGet$updatedAt() {
        return updatedAt;
    }

    /**
     * Read by hasValidCrop and the getCrop methods; copyFrom and the copy constructor call those
     * named getters on the source, which end here.
     */
    @Override
    public Integer realmGet$cropLeft() {
        return cropLeft;
    }

    @Override
    public Integer realmGet$cropTop() {
        return cropTop;
    }

    @Override
    public Integer realmGet$cropRight() {
        return cropRight;
    }

    @Override
    public Integer realmGet$cropBottom() {
        return cropBottom;
    }
}
