// Stand-in for the GPUImage fork's offscreen renderer of the editor (no OpenGL runs here): it keeps
// the filter chain it is given; a render hands back an unchanged copy of the picture.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUBackImage {
    public final Context context;
    public GPUImageFilter filter;

    public GPUBackImage(Context context) {
        this.context = context;
    }

    public void a(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Renders the picture through the filter chain into a new bitmap. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
