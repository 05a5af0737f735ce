/*
 * Holds one measuring element of an ElementList: its name, declared input count, type byte and the
 * point array, each kept as the constructor receives it.
 */
package com.renterio.nfcreader;

/**
 * Element pomiarowy listy ElementList
 */
public class Element {

    protected String name;
    protected byte declaredInputs;
    protected byte type;
    protected int[] points;

    public Element(String name, byte declaredInputs, byte type, int[] points) {
        this.name = name;
        this.declaredInputs = declaredInputs;
        this.type = type;
        this.points = points;
    }
}
