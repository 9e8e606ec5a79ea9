/*
 * Plain holder for one mask's settings: location and name, four corner matrices, type, an
 * animation flag with a frame count, and alpha. toString prints all of these except points.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

public class MaskInfo2 {
    public String location;
    public String name;
    public Matrix2 upLeft;
    public Matrix2 upRight;
    public Matrix2 downLeft;
    public Matrix2 downRight;
    public MaskType type;
    public boolean isAnimation;
    public int frames;
    public int alpha;
    /**
     * 150 floats, i.e. 75 x,y pairs. The constructor never sets it, so each instance starts with
     * all zeros.
     */
    public float[] points=new float[150];

    public MaskInfo2(String location, String name, Matrix2 upLeft, Matrix2 upRight, Matrix2 downLeft, Matrix2 downRight, MaskType type, boolean isAnimation, int frames, int alpha) {
        this.location = location;
        this.name = name;
        this.upLeft = upLeft;
        this.upRight = upRight;
        this.downLeft = downLeft;
        this.downRight = downRight;
        this.type = type;
        this.isAnimation = isAnimation;
        this.frames = frames;
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        return "location: " + location + " name: " + name + " upleft: " + upLeft
                + " upright: " + upRight + " downleft: " + downLeft + " downright: " + downRight
                + " type: " + type + " isAnimation: " + isAnimation + " frames: " + frames + " alpha: " + alpha;
    }
}
