// Stand-in for the GPUImage fork's base filter (renderer, see README): the plain pass-through filter
// that every filter of a chain is.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
