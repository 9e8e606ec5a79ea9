// Stand-in for the GPUImage fork's frame-capture callback (renderer, see README).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public interface cl {
    /** Receives the captured frame. */
    void a(Bitmap bitmap);
}
