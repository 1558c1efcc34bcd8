/*
 * Holds four int values, a length and an average for latitude and for longitude, set at
 * construction and changed afterwards by setters.
 */
package com.dortalio.entity;

/**
 * 用于分支查询返回的数据的所内中间对象
 */
public class MyGen {
    private int lonLength;
    private int latLength;
    private int latAvg;
    private int lonAvg;


    /**
     * The constructor takes latitude before longitude, the reverse of the field order, and all
     * four values are ints, so a swapped call compiles.
     */
    public MyGen(int latLength, int lonLength, int latAvg, int lonAvg) {
        this.lonLength = lonLength;
        this.latLength = latLength;
        this.latAvg = latAvg;
        this.lonAvg = lonAvg;
    }

    public int getLatLength() {
        return latLength;
    }

    public void setLatLength(int latLength) {
        this.latLength = latLength;
    }

    public int getLonLength() {
        return lonLength;
    }

    public void setLonLength(int lonLength) {
        this.lonLength = lonLength;
    }

    public int getLatAvg() {
        return latAvg;
    }

    public void setLatAvg(int latAvg) {
        this.latAvg = latAvg;
    }

    public int getLonAvg() {
        return lonAvg;
    }

    public void setLonAvg(int lonAvg) {
        this.lonAvg = lonAvg;
    }

}
