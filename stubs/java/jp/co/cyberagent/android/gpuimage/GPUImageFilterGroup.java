// Stand-in for GPUImage's filter group (the library fork is not served): keeps the filters in order; draws nothing.
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }
}
