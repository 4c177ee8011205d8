package com.renlara.photoeditor.pip.store;

import java.util.ArrayList;

/**
 * One effect of the store: its name (also its folder under ".pip" once downloaded), the address of
 * its thumbnail and the names of its files.
 */
public class RowItem {
    String name, thumbUrl;
    ArrayList<String> files = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public void addFile(String file) {
        files.add(file);
    }
}
