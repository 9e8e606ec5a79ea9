package jp.co.cyberagent.android.gpuimage.mask;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.mask.controller.MaskInfo2;

/**
 * Stand-in for the GPUImage fork's mask data (renderer, see README): one mask's config and its
 * animation frames, as MaskLoader builds it and CameraController hands it to the renderer.
 */
public class g {
    public final MaskInfo2 config;
    public final ArrayList<Bitmap> frames;

    public g(MaskInfo2 config, ArrayList<Bitmap> frames) {
        this.config = config;
        this.frames = frames;
    }
}
