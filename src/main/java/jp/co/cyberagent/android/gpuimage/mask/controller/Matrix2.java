/*
 * Small dense float matrix stored as data[row][col], with factories for identity-like and diagonal
 * forms, text parsing, multiplication and flattening. parse fills column by column and toString
 * prints column by column, so their formats match. toArray(true) reads a 3×1 column as a
 * homogeneous 2-D point, dividing x and y by the third entry.
 */
package jp.co.cyberagent.android.gpuimage.mask.controller;

public final class Matrix2 {
    private final int rows;
    private final int cols;
    public float data[][];

    Matrix2(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        data = new float[rows][cols];
    }

    /**
     * Fills row by row: with cols=3, p[4] lands in data[1][1].
     */
    Matrix2(int rows, int cols, float[] p) {
        this.rows = rows;
        this.cols = cols;
        data = new float[this.rows][this.cols];
        if (p.length != rows * cols)
            throw new IllegalArgumentException();
        for (int i = 0; i < p.length; i++)
            data[i / cols][i % cols] = p[i];
    }

    /**
     * lastRow goes into the last column of every row, replacing the 1 at the bottom-right; n=3 and
     * lastRow=5 give rows [1,0,5], [0,1,5], [0,0,5].
     */
    public static Matrix2 identityWithLastColumn(int n, int lastRow) {
        Matrix2 r = new Matrix2(n, n);
        for (int i = 0; i < n; ++i) {
            r.data[i][i] = 1;
            r.data[i][n - 1] = lastRow;
        }
        return r;
    }

    /**
     * Copies p[from..to-1] into their row-major cells and leaves the rest unchanged.
     */
    public void loadRange(float[] p, int from, int to) {
        for (int i = from; i < to; ++i) {
            data[i / cols][i % cols] = p[i];
        }
    }

    public void addToLastColumn(int i) {
        if (!(rows == cols)) {
            throw new IllegalArgumentException();
        }
        for (int j = 0; j < rows; j++)
            data[j][rows - 1] += i;
    }

    /**
     * A non-positive value becomes 0.1, keeping every diagonal entry positive.
     */
    public static Matrix2 diagonal(int n, float value) {
        if (value <= 0)
            value = 0.1f;
        Matrix2 matrix2 = new Matrix2(n, n);
        for (int i = 0; i < n; i++)
            matrix2.data[i][i] = value;
        return matrix2;
    }

    public void addToDiagonal(float delta) {
        if (!(rows == cols)) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < rows; i++) {
            data[i][i] += delta;
            // Entries that the delta drives to zero or below are clamped back to 0.1.
            if (data[i][i] <= 0) {
                data[i][i] = 0.1f;
            }
        }
    }

    public static Matrix2 parse(String text, int rows, int cols) {
        if (text == null)
            return null;
        String[] strings = text.trim().split(" ");
        // Null text or a wrong token count yields null. Tokens are split on single spaces, so
        // doubled spaces add empty tokens.
        if (strings.length != rows * cols)
            return null;
        Matrix2 matrix2 = new Matrix2(rows, cols);
        for (int i = 0; i < strings.length; i++) {
            // Fills column by column: for a 3×3 matrix, the fourth token goes to data[0][1].
            matrix2.data[i % rows][i / rows] = Float.valueOf(strings[i]);
        }
        return matrix2;
    }

    public Matrix2 multiply(Matrix2 b) {
        if (cols != b.rows)
            throw new RuntimeException("Illegal matrix dimensions.");

        Matrix2 result = new Matrix2(rows, b.cols);
        for (int i = 0; i < result.rows; i++)
            for (int j = 0; j < result.cols; j++)
                for (int k = 0; k < cols; k++)
                    result.data[i][j] += data[i][k] * b.data[k][j];
        return result;
    }

    public float[] toArray(boolean isPoint) {
        if (isPoint) {
            if (!(cols * rows == 3)) {
                throw new IllegalArgumentException();
            }
            float[] ret = new float[2];
            ret[0] = data[0][0] / data[2][0];
            ret[1] = data[1][0] / data[2][0];
            return ret;
        } else {
            float[] ret = new float[cols * rows];
            // Vectors flatten in their own order; larger matrices flatten row by row.
            if (cols == 1)
                for (int i = 0; i < ret.length; i++)
                    ret[i] = data[i][0];
            else if (rows == 1)
                for (int i = 0; i < ret.length; i++)
                    ret[i] = data[0][i];
            else
                for (int i = 0; i < ret.length; i++)
                    ret[i] = data[i / cols][i % cols];
            return ret;
        }
    }

    public boolean isZero() {
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++)
                if (data[i][j] != 0)
                    return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                sb.append(data[j][i] + " ");
            }
        }
        return sb.toString();
    }
}
