/*
 * Callbacks through which the loader tasks report, on the main thread, each listed effect, its
 * details, and the end of a listing.
 */
package com.renlara.photoeditor.pip;

import com.renlara.photoeditor.pip.store.RowItem;

public interface LoadEffectThumbCallback {
    public void onRowItemLoaded(RowItem rowItem);
    public void onEffectThumbLoaded(EffectItem effectItem,String type);
    public void onEffectDetailLoaded(EffectItem effectItem);
    public void onLoadingFinished();
    public void onBitmapLoaded();
}
