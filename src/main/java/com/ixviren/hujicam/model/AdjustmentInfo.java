package com.ixviren.hujicam.model;

public class AdjustmentInfo {
    Integer first;

    Integer second;

    private String subtitle;

    private int titleRes;

    private String label;

    /**
     * This form leaves titleRes at 0 and label null.
     */
    public AdjustmentInfo(int overlayRes, int colorRes, String subtitle) {
        this.first = overlayRes;
        this.second = colorRes;
        this.subtitle = subtitle;
    }

    /**
     * This form leaves first and subtitle null. The second field holds the icon resource here and
     * the colour resource in the other constructor.
     */
    public AdjustmentInfo(Adjustment adjustment) {
        this.second = adjustment.getIconRes();
        this.titleRes = adjustment.getTitleRes();
        this.label = adjustment.getLabel();
    }

    public Integer getFirst() {
        return first;
    }

    public Integer getSecond() {
        return second;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getLabel() {
        return label;
    }
}
