package jp.co.cyberagent.android.gpuimage.mask.controller;

/** How a mask of a pack's data.json is laid on a face: drawn over it, or flat in the frame. */
public enum MaskType {
    Cover,
    Flat
}
