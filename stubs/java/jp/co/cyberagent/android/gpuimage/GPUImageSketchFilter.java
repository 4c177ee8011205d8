// Stand-in for GPUImage's GPUImageSketchFilter (the library fork is not served; GL does not run here): draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {
}
