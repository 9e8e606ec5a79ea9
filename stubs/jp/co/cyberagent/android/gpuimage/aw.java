// Stand-in for the GPUImage fork's lookup (LUT) filter (renderer, see README): keeps its lookup
// image and intensity.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class aw extends GPUImageFilter {
    public Bitmap lookup;
    public float intensity = 1.0f;

    public void a(Bitmap lookup) {
        this.lookup = lookup;
    }

    public void a(float intensity) {
        this.intensity = intensity;
    }
}
