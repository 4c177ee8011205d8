/*
 * Holds one window of an effect as four int edges, each 0 until it is set. CustomView reads them
 * as a rectangle in the mask's pixels and multiplies each edge by the picture width over the mask
 * width.
 */
package com.renlara.photoeditor.pip;

/**
 * One photo window of an effect, as left/top/right/bottom in the mask's pixels.
 */
public class EffectVertexInfo {
    int left, top, right, bottom;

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
}
