// Stand-in for the fork's FilterHelper (not served): hands out the numbered preset filter.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class FilterHelper {

    public static InstaFilter getFilter(Context context, int index) {
        return new InstaFilter(index);
    }
}
