// Host stand-in (Robolectric shadow): Robolectric 4.18.1's AssetManager.list(dir) names every file below dir
// ("frame_1/info.json") where a device names the entries directly in it ("frame_1"), so the pip effect
// folders under frame/ and shapes/ would not list; this keeps each name's first part, once. Registered in
// robolectric.properties.
package com.renlara.photoeditor.host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] files = ShadowArscAssetManager10.nativeList(ptr, path);
        if (files == null) return null;
        Set<String> names = new LinkedHashSet<>();
        for (String file : files) {
            names.add(file.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
