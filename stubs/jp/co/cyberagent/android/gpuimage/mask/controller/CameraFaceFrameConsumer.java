// Stand-in for the GPUImage fork's native face tracker (the face-features library, not here): its flag says no tracker is loaded; it keeps the model folder and the device orientation.
package jp.co.cyberagent.android.gpuimage.mask.controller;

public class CameraFaceFrameConsumer {

    /** Whether the native tracker is available; without its library it never is. */
    public static boolean a = false;

    private static final CameraFaceFrameConsumer INSTANCE = new CameraFaceFrameConsumer();

    private String modelDir;
    private int orientation;

    public static CameraFaceFrameConsumer a() {
        return INSTANCE;
    }

    /** Initialises the tracker with the models under dir. */
    public void a(String dir) {
        modelDir = dir;
    }

    /** The device orientation in degrees, for the frames that follow. */
    public void a(int degree) {
        orientation = degree;
    }
}
