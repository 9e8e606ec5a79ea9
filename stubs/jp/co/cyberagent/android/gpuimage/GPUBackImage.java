// Stand-in for the GPUImage fork's offscreen renderer of the editor (no OpenGL runs here): it keeps
// the filter chain it is given and draws nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUBackImage {
    public final Context context;
    public GPUImageFilter filter;

    public GPUBackImage(Context context) {
        this.context = context;
    }

    public void a(GPUImageFilter filter) {
        this.filter = filter;
    }
}
