package com.ixviren.hujicam.model;

/**
 * The constructor argument order does not match the field order. The first field holds index, the
 * second holds textRes, and the third holds iconRes.
 */
public class IntTriplet {
    Integer first;
    Integer second;
    private final Integer third;

    /**
     * Note the reordering: iconRes goes to third, index to first, and textRes to second.
     */
    public IntTriplet(Integer iconRes, int index, int textRes) {
        this.first = index;
        this.second = textRes;
        this.third = iconRes;
    }

    public Integer getThird() {
        return third;
    }

    public Integer getFirst() {
        return first;
    }

    public Integer getSecond() {
        return second;
    }
}
