// Stand-in for the GPUImage fork's preview renderer (no OpenGL runs here): it draws nothing; it keeps
// the camera it is given and starts its preview (or keeps the still photo it is given), keeps the
// filter chain, masks and mirror flag, and answers a capture request by handing the callback a blank
// bitmap of the preview size.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

public class GPUImage {
    public final Context context;
    public GLSurfaceView surfaceView;
    public Camera camera;
    public int rotation;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public Camera.Size previewSize;
    public GPUImageFilter filter;
    public Bitmap image;
    public jp.co.cyberagent.android.gpuimage.a.a_2 faceFilter;
    public jp.co.cyberagent.android.gpuimage.mask.a_2 maskFilter;
    public ArrayList<jp.co.cyberagent.android.gpuimage.mask.g> masks;
    public boolean mirrored;
    private cl captureCallback;

    public GPUImage(Context context) {
        this.context = context;
    }

    /** The view the preview would be drawn into. */
    public void a(GLSurfaceView view) {
        surfaceView = view;
    }

    /** Takes the camera with its display rotation and flips, and starts its preview. */
    public void a(Camera camera, int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        camera.startPreview();
    }

    /** The size of the camera's preview frames. */
    public void a(Camera.Size size, int cameraId) {
        previewSize = size;
    }

    /** The still photo to draw instead of camera frames. */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void a(jp.co.cyberagent.android.gpuimage.a.a_2 filter) {
        faceFilter = filter;
    }

    public void a(jp.co.cyberagent.android.gpuimage.mask.a_2 mask) {
        maskFilter = mask;
    }

    public void a(ArrayList<jp.co.cyberagent.android.gpuimage.mask.g> masks) {
        this.masks = masks;
    }

    public void b(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /** The callback that receives the next captured frame. */
    public void a(cl callback) {
        captureCallback = callback;
    }

    /**
     * true captures the next frame: the callback gets a bitmap of the preview size, turned as the
     * preview is shown (width and height swap at 90 and 270 degrees).
     */
    public void a(boolean capture) {
        if (!capture || captureCallback == null || previewSize == null) {
            return;
        }
        boolean turned = rotation % 180 != 0;
        captureCallback.a(Bitmap.createBitmap(turned ? previewSize.height : previewSize.width,
                turned ? previewSize.width : previewSize.height, Bitmap.Config.ARGB_8888));
    }

    /** Whether masks are being shown. */
    public boolean b() {
        return masks != null && !masks.isEmpty();
    }

    /** Whether a recording runs; the fork records only through calls this app never makes. */
    public boolean d() {
        return false;
    }
}
