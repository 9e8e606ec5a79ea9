// Stand-in for the GPUImage fork's face filter type that CameraController hands on (renderer, see
// README); nothing here makes one.
package jp.co.cyberagent.android.gpuimage.a;

public class a_2 {
}
