// Stand-in for GPUImage's GPUImageCGAColorspaceFilter (the library fork is not served; GL does not run here): draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCGAColorspaceFilter extends GPUImageFilter {
}
