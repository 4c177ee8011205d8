package com.renlara.photoeditor.pip;

import java.util.ArrayList;

/**
 * One frame or shape effect: its folder (an asset path such as "frame/a", or an absolute path for
 * a downloaded one), its files, and where the photo goes. An effect with a source.png has one
 * window (left/top/right/bottom); one without lists its windows in vertexListArrayList.
 */
public class EffectItem {
    String parentName, thumbPath, sourcePath, maskPath;
    boolean hasSource;
    public boolean isFromDevice = false;
    int left, top, right, bottom;
    ArrayList<EffectVertexInfo> vertexListArrayList = new ArrayList<>();

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public boolean isHasSource() {
        return hasSource;
    }

    public void setHasSource(boolean hasSource) {
        this.hasSource = hasSource;
    }

    public void setFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void addVertexList(EffectVertexInfo vertexInfo) {
        vertexListArrayList.add(vertexInfo);
    }

    public ArrayList<EffectVertexInfo> getVertexListArrayList() {
        return vertexListArrayList;
    }
}
