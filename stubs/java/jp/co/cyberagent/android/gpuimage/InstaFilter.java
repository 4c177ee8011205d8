// Stand-in for the fork's preset ("Insta") filters (not served): a numbered preset; draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class InstaFilter extends GPUImageFilter {
    final int preset;

    InstaFilter(int preset) {
        this.preset = preset;
    }
}
