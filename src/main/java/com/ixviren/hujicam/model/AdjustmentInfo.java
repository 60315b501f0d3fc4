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
    public AdjustmentInfo(int index, int iconRes, String subtitle) {
        this.first = index;
        this.second = iconRes;
        this.subtitle = subtitle;
    }

    /**
     * This form leaves first and subtitle null. The second field holds the icon resource in both
     * constructors.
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
