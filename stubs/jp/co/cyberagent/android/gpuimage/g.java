// Stand-in for the GPUImage fork's beauty (skin smoothing) filter (renderer, see README): keeps its level.
package jp.co.cyberagent.android.gpuimage;

public class g extends GPUImageFilter {
    public int step;

    public void a(int step) {
        this.step = step;
    }
}
