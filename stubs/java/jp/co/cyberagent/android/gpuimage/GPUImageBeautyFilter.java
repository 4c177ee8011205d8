// Stand-in for the fork's beauty (skin smoothing) filter (not served): holds the level; draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBeautyFilter extends GPUImageFilter {
    float beautyLevel;

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }
}
