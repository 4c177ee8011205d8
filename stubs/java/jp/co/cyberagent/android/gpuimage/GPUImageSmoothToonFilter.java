// Stand-in for GPUImage's GPUImageSmoothToonFilter (the library fork is not served; GL does not run here): draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSmoothToonFilter extends GPUImageFilter {
}
