/*
 * Supplies a fixed set of crop shapes keyed by ratio label, each holding a width and height
 * proportion and a top margin.
 */
package com.evdarex.camera.ui.main;

import java.util.HashMap;

public class CropEntity {

    private int propW;
    private int propH;
    private int maginTop;

    public int getPropW() {
        return propW;
    }

    public void setPropW(int w) {
        this.propW = w;
    }

    public int getPropH() {
        return propH;
    }

    public void setPropH(int h) {
        this.propH = h;
    }

    public int getMaginTop() {
        return maginTop;
    }

    public void setMaginTop(int margin) {
        this.maginTop = margin;
    }

    private CropEntity(int w, int h, int margin) {
        this.propW = w;
        this.propH = h;
        this.maginTop = margin;
    }

    /**
     * Builds a new map on each call; the larger number goes in propH, so "4:3" holds width 3 and
     * height 4, and only "1:1" has a top margin, 45.
     */
    public static HashMap<String, CropEntity> getCropMap() {
        final HashMap<String, CropEntity> map = new HashMap<String, CropEntity>();
        map.put("4:3", new CropEntity(3, 4, 0));
        map.put("1:1", new CropEntity(1, 1, 45));
        map.put("16:9", new CropEntity(9, 16, 0));
        return map;
    }

}
