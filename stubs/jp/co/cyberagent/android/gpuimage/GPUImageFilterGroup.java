// Stand-in for the GPUImage fork's filter chain (renderer, see README): keeps its filters in order.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
