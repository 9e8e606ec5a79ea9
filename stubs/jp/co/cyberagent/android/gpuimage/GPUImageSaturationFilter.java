// Stand-in for the GPUImage fork's saturation filter (renderer, see README): keeps its saturation.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    public float saturation;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
