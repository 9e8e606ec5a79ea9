// Stand-in for the GPUImage fork's vignette filter (renderer, see README): keeps where the vignette starts.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
    public float start;

    public void a(float start) {
        this.start = start;
    }
}
