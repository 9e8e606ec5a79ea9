// Stand-in for the GPUImage fork's exposure filter (renderer, see README): keeps its exposure.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
    public float exposure;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
