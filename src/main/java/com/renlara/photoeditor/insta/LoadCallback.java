/*
 * Carries a tapped list item's position and type tag back to its host.
 */
package com.renlara.photoeditor.insta;

public interface LoadCallback {
    public void onLoaded(int position, String type);
}
