package com.ixviren.hujicam.model;

import io.realm.RealmObject;
import io.realm.EditRecordRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;

/**
 * This is a Realm-persisted edit state. The public named accessors delegate to the short-named
 * interface methods, which read and write the fields directly. Every field is a boxed type, so
 * null means "never set" and must be checked before unboxing.
 */
public class EditRecord extends RealmObject implements EditRecordRealmProxyInterface {

    /**
     * Both timestamps are stored as epoch milliseconds.
     */
    @PrimaryKey
    private Long createdAt;
    private Long updatedAt;

    private Integer cropLeft;
    private Integer cropTop;
    private Integer cropRight;
    private Integer cropBottom;

    String filter;
    String path;
    String note;
    String title;

    Integer left;
    Integer top;
    Integer right;
    Integer bottom;
    Integer rotation;
    Integer scale;
    Integer orientation;

    Integer quality;

    Integer brightness;
    Integer contrast;
    Integer saturation;
    Integer shadows;
    Integer highlights;

    Boolean visible;

    Integer noise;
    Integer vignette;
    Integer warmth;
    Integer tint;
    Integer sharpness;
    Integer exposure;
    Integer grain;
    Integer blur;

    private Integer orderIndex;
    private Float ratio;

    /**
     * The proxy subclass must receive its object context before any field is touched. For a plain
     * instance the check is false and nothing happens.
     */
    public EditRecord() {
        // Realm proxies need their object context injected on construction
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Only the four crop values are copied. Bounds, rotation, filter, adjustments and timestamps
     * stay null on the new record.
     */
    public EditRecord(EditRecord existingRecord) {
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }

        // This runs after context injection, so the writes go to an initialized proxy.
        K(existingRecord.getCropLeft());
        L(existingRecord.getCropTop());
        M(existingRecord.getCropRight());
        N(existingRecord.getCropBottom());
    }

    public void setCreatedAtMillis(Long createdAtMillis) {
        b(createdAtMillis);
    }

    public void setLeft(Integer left) {
        o(left);
    }

    public void setTop(Integer top) {
        p(top);
    }

    public void setRight(Integer right) {
        q(right);
    }

    public void setBottom(Integer bottom) {
        r(bottom);
    }

    public void setLeftValue(int left) {
        u(left);
    }

    public void setBrightnessValue(int brightness) {
        w(brightness);
    }

    public void setContrastValue(int contrast) {
        x(contrast);
    }

    public void setBottomValue(int bottom) {
        y(bottom);
    }

    public void setShadowsValue(int shadows) {
        z(shadows);
    }

    public void setHighlightsValue(int highlights) {
        A(highlights);
    }

    public Integer getLeft() {
        return I();
    }

    public Integer getTop() {
        return J();
    }

    public Integer getRight() {
        return K();
    }

    public Integer getBottom() {
        return L();
    }

    public Integer getOrientation() {
        return P();
    }

    public Integer getBrightness() {
        return T();
    }

    public Integer getContrast() {
        return V();
    }

    public Integer getSaturation() {
        return W();
    }

    public Integer getShadows() {
        return X();
    }

    public Integer getHighlights() {
        return Y();
    }

    /**
     * True only when all four bounds are non-null. Check it before unboxing any of them.
     */
    public boolean hasValidBounds() {
        return J() != null && I() != null && L() != null && K() != null;
    }

    public void setNoise(Integer noise) {
        B(noise);
    }

    public void setVignette(Integer vignette) {
        C(vignette);
    }

    public void setWarmth(Integer warmth) {
        D(warmth);
    }

    public void setTint(Integer tint) {
        E(tint);
    }

    public void setSharpness(Integer sharpness) {
        F(sharpness);
    }

    public void setExposure(Integer exposure) {
        G(exposure);
    }

    public void setGrain(Integer grain) {
        H(grain);
    }

    public void setBlur(Integer blur) {
        I(blur);
    }

    public Integer getNoise() {
        return aa();
    }

    public Integer getVignette() {
        return ab();
    }

    public Integer getWarmth() {
        return ac();
    }

    public Integer getTint() {
        return ad();
    }

    public Integer getSharpness() {
        return ae();
    }

    public Integer getExposure() {
        return af();
    }

    public Integer getGrain() {
        return ag();
    }

    public Integer getBlur() {
        return ah();
    }

    public Integer getOrderIndex() {
        return ai();
    }

    public Float getRatio() {
        return aj();
    }

    /**
     * The int is auto-boxed, so this setter never stores null.
     */
    public void setOrderIndexValue(int index) {
        J(index);
    }

    /**
     * The float is boxed explicitly so the call resolves to the Float overload of a(), not
     * a(Boolean).
     */
    public void setRatioValue(float ratio) {
        a(Float.valueOf(ratio));
    }

    public String getNote() {
        return Q();
    }

    public String getTitle() {
        return O();
    }

    public void setNote(String note) {
        e(note);
    }

    public String getFilter() {
        return U();
    }

    public void setFilter(String filterKey) {
        g(filterKey);
    }

    /**
     * A null timestamp clears the stored value instead of failing. The explicit cast selects
     * c(Long).
     */
    public void setUpdatedAt(Calendar timestamp) {
        if (timestamp == null) {
            c((Long) null);
        } else {
            c(timestamp.getTimeInMillis());
        }
    }

    /**
     * Builds a new Calendar in the default time zone on every call, so changing the result does
     * not alter the record. Returns null when no update time is stored.
     */
    public Calendar getUpdatedAtCalendar() {
        if (ak() == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ak());
        return calendar;
    }

    public void setCropLeftValue(int value) {
        K(value);
    }

    public void setCropTopValue(int value) {
        L(value);
    }

    public void setCropRightValue(int value) {
        M(value);
    }

    public void setCropBottomValue(int value) {
        N(value);
    }

    /**
     * True only when all four crop values are non-null. Check it before unboxing.
     */
    public boolean hasValidCrop() {
        return al() != null && am() != null && an() != null && ao() != null;
    }

    public Integer getCropLeft() {
        return al();
    }

    public Integer getCropTop() {
        return am();
    }

    public Integer getCropBottom() {
        return ao();
    }

    public Integer getCropRight() {
        return an();
    }

    public String getPath() {
        return R();
    }

    public void setPath(String path) {
        f(path);
    }

    public Integer getQuality() {
        return S();
    }

    public void setQuality(Integer quality) {
        v(quality);
    }

    public Integer getRotation() {
        return M();
    }

    public void setRotation(Integer rotation) {
        s(rotation);
    }

    /**
     * Copies crop, bounds and rotation only. Adjustments, filter, path and timestamps on this
     * record are left unchanged. Null values in the source overwrite values here.
     */
    public void copyFrom(EditRecord source) {
        K(source.getCropLeft());
        L(source.getCropTop());
        M(source.getCropRight());
        N(source.getCropBottom());

        r(source.getBottom());
        p(source.getTop());
        q(source.getRight());
        o(source.getLeft());

        s(source.getRotation());
    }

    /**
     * Returns the creation time stored by b().
     */
    @Override
    public Long H() {
        return createdAt;
    }

    public void b(Long epochMillis) {
        this.createdAt = epochMillis;
    }

    @Override
    public void c(Long timestamp) {
        updatedAt = timestamp;
    }

    @Override
    public void d(String title) {
        this.title = title;
    }

    @Override
    public void e(String text) {
        note = text;
    }

    @Override
    public void f(String p) {
        path = p;
    }

    @Override
    public void g(String f) {
        filter = f;
    }

    @Override
    public void J(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public Integer I() {
        return left;
    }

    @Override
    public Integer K() {
        return right;
    }

    @Override
    public Integer J() {
        return top;
    }

    @Override
    public Integer L() {
        return bottom;
    }

    @Override
    public void o(Integer left) {
        this.left = left;
    }

    @Override
    public void q(Integer right) {
        this.right = right;
    }

    @Override
    public void p(Integer top) {
        this.top = top;
    }

    @Override
    public void r(Integer bottom) {
        this.bottom = bottom;
    }

    @Override
    public void K(Integer left) {
        cropLeft = left;
    }

    @Override
    public void L(Integer top) {
        cropTop = top;
    }

    @Override
    public void M(Integer right) {
        cropRight = right;
    }

    @Override
    public void N(Integer bottom) {
        cropBottom = bottom;
    }

    @Override
    public Integer N() {
        return scale;
    }

    @Override
    public Integer M() {
        return rotation;
    }

    @Override
    public void t(Integer s) {
        scale = s;
    }

    @Override
    public void s(Integer r) {
        rotation = r;
    }

    @Override
    public void u(Integer orientation) {
        this.orientation = orientation;
    }

    @Override
    public void v(Integer quality) {
        this.quality = quality;
    }

    @Override
    public void x(Integer v) {
        contrast = v;
    }

    @Override
    public void y(Integer v) {
        saturation = v;
    }

    @Override
    public void z(Integer s) {
        shadows = s;
    }

    @Override
    public void A(Integer h) {
        highlights = h;
    }

    @Override
    public void B(Integer noise) {
        this.noise = noise;
    }

    @Override
    public void C(Integer vignette) {
        this.vignette = vignette;
    }

    @Override
    public void D(Integer warmth) {
        this.warmth = warmth;
    }

    @Override
    public void E(Integer tint) {
        this.tint = tint;
    }

    @Override
    public void F(Integer sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void H(Integer grain) {
        this.grain = grain;
    }

    @Override
    public void I(Integer blur) {
        this.blur = blur;
    }

    @Override
    public void w(Integer b) {
        brightness = b;
    }

    @Override
    public void G(Integer exposure) {
        this.exposure = exposure;
    }

    @Override
    public String O() {
        return title;
    }

    @Override
    public Integer P() {
        return orientation;
    }

    @Override
    public String Q() {
        return note;
    }

    @Override
    public String R() {
        return path;
    }

    @Override
    public Integer S() {
        return quality;
    }

    @Override
    public Integer T() {
        return brightness;
    }

    @Override
    public String U() {
        return filter;
    }

    @Override
    public Integer V() {
        return contrast;
    }

    @Override
    public Integer W() {
        return saturation;
    }

    @Override
    public Integer X() {
        return shadows;
    }

    @Override
    public Integer Y() {
        return highlights;
    }

    @Override
    public Boolean Z() {
        return visible;
    }

    /**
     * There are two overloads of a(), told apart by argument type. A null argument must be cast to
     * pick one.
     */
    @Override
    public void a(Boolean v) {
        visible = v;
    }

    @Override
    public void a(Float r) {
        ratio = r;
    }

    @Override
    public Integer aa() {
        return noise;
    }

    @Override
    public Integer ab() {
        return vignette;
    }

    @Override
    public Integer ac() {
        return warmth;
    }

    @Override
    public Integer ad() {
        return tint;
    }

    @Override
    public Integer ae() {
        return sharpness;
    }

    @Override
    public Integer af() {
        return exposure;
    }

    @Override
    public Integer ag() {
        return grain;
    }

    @Override
    public Integer ah() {
        return blur;
    }

    @Override
    public Integer ai() {
        return orderIndex;
    }

    @Override
    public Float aj() {
        return ratio;
    }

    @Override
    public Long ak() {
        return updatedAt;
    }

    @Override
    public Integer al() {
        return cropLeft;
    }

    @Override
    public Integer am() {
        return cropTop;
    }

    @Override
    public Integer an() {
        return cropRight;
    }

    @Override
    public Integer ao() {
        return cropBottom;
    }
}
