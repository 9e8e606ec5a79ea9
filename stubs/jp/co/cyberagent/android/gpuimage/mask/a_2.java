// Stand-in for the GPUImage fork's mask filter type that CameraController hands on (renderer, see
// README); nothing here makes one.
package jp.co.cyberagent.android.gpuimage.mask;

public class a_2 {
}
