/*
 * Holds Element objects in an ArrayList that may start out null. addElement builds each Element
 * and creates the list on first use. getElement returns null when there is no list or when the
 * index is at or past its end.
 */
package com.renterio.nfcreader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista elementów pomiarowych
 *
 */
public class ElementList {

    protected ArrayList<Element> elements;

    public ElementList(ArrayList<Element> elements)
    {
        this.elements = elements;
    }

    public Element getElement(int index)
    {
        if(elements == null)return null;
        if(index >= elements.size())return null;
        return elements.get(index);
    }

    public Element addElement(String name, byte declaredInputs, byte type, int[] points)
    {
        Element e =  new Element(name,declaredInputs,type,points);
        if(elements==null)elements = new ArrayList<>();
        elements.add(e);
        return e;
    }

    public ArrayList<Element> getElements()
    {
        return elements;
    }

    public void addAll(List<Element> list)
    {
        if(list != null)elements.addAll(list);
    }

}
