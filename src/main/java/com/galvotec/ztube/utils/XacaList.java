/*
 * Holds a list of strings that subclasses react to: each add is followed by onNewXacaAdd, and
 * clearing swaps in a new empty list, then calls onDetachXaca.
 */
package com.galvotec.ztube.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class XacaList {

    private List<String> arrayList = new ArrayList<>();

    public XacaList(){
    }


    public void addNewXacas(String xaca){
        arrayList.add(xaca);

        onNewXacaAdd();
    }

    public int getXacaSize(){

        return arrayList.size();
    }

    public String getXacaItems(int num){

        return arrayList.get(num);
    }

    public List<String> detachXaca(){

        // Returns the live list, so changes the caller makes show here until removeXacaItems
        // replaces it.
        return arrayList;
    }

    public void removeXacaItems(){
        arrayList = new ArrayList<>();

        onDetachXaca();
    }

    public abstract void onNewXacaAdd();
    public abstract void onDetachXaca();
}
