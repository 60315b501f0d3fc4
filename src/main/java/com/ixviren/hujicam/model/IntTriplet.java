package com.ixviren.hujicam.model;

/**
 * The constructor argument order does not match the field order. The first field holds width, the
 * second holds height, and the third holds labelRes.
 */
public class IntTriplet {
    Integer first;
    Integer second;
    private final Integer third;

    /**
     * Note the reordering: labelRes goes to third, width to first, and height to second.
     */
    public IntTriplet(Integer labelRes, int width, int height) {
        this.first = width;
        this.second = height;
        this.third = labelRes;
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
