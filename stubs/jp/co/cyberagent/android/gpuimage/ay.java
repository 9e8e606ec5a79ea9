// Stand-in for the GPUImage fork's filter made from a fragment shader (renderer, see README): keeps
// the shader's source.
package jp.co.cyberagent.android.gpuimage;

public class ay extends GPUImageFilter {
    public final String fragmentShader;

    public ay(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }
}
