/*
 * Draws a centred grid of rowCount by colCount cells separated by white bars and marks progress
 * through it. Cells before selectedIndex are filled white, the selected cell is filled red, and
 * later cells are left empty. updateSize must run after any change to rows, columns or cell size,
 * because the grid and cell positions come from totalWidth and totalHeight. An optional animation
 * grows the red fill outward from the selected cell's centre by posting a redraw each frame.
 */
package com.zalvilor.android.hicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalvilor.android.cameralib.utils.CameraUtils;

import java.util.Timer;

public class RectView extends View {
    private final Paint bgPaint; // 网格与已选过矩形画笔
    private final Paint fgPaint; // 当前选中矩形画笔

    private Timer timer = null;
    private float rectWidth = 0; // 内矩形的宽
    private float rectHeight = 0; // 内矩形的高
    private int totalWidth = 0; // 当前行列数的宽
    private int totalHeight = 0; // 当前行列数的高
    private int spacing = 0; // 矩形之间的距离
    private int rowCount = 1; // 矩形行数
    private int colCount = 1; // 矩形列数
    private int selectedIndex = 0; // 选中第x个内矩形
    private int strokeWidth = 0; // 画笔宽度

    private float animLeft;
    private float animTop;
    private float animRight;
    private float animBottom;
    /**
     * Per-frame growth of the animated fill, one thirtieth of the cell size. Growing by this
     * amount on each side reaches the cell edge after about 15 frames.
     */
    private float stepWidth = 0;
    private float stepHeight = 0;
    private float growX = 0;
    private float growY = 0;
    private boolean showAnimation = false;

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = CameraUtils.dpToPx(context, 3);
        bgPaint = new Paint();
        fgPaint = new Paint();
        rectWidth = CameraUtils.dpToPx(context, 15);
        rectHeight = CameraUtils.dpToPx(context, 15);
        spacing = CameraUtils.dpToPx(context, 3);
        stepWidth = rectWidth / 30;
        stepHeight = rectHeight / 30;

        fgPaint.setAntiAlias(true);
        fgPaint.setColor(Color.parseColor("#FFFF5D4C")); // 红
        fgPaint.setStrokeWidth(strokeWidth);
        fgPaint.setStyle(Paint.Style.FILL);

        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#FFFFFF"));
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.FILL);

        updateSize();
    }

    public void setRectItemHeight(float rectHeight) {
        this.rectHeight = rectHeight;
        updateSize();
        // Redraws only while visible; a hidden view picks up the new height when it is next drawn.
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    private void updateSize() {
        // Cell sizes are truncated to whole pixels. Example: spacing 9 px, cell 45 px and 2
        // columns give 9 * 3 + 45 * 2 = 117 px.
        totalWidth = spacing * (colCount + 1) + (((int) rectWidth) * colCount);
        totalHeight = spacing * (rowCount + 1) + (((int) rectHeight) * rowCount);
        stepWidth = rectWidth / 30;
        stepHeight = rectHeight / 30;

    }

    // 绘制line
    private void drawGrid(Canvas canvas) {
        // Integer halving centres the grid. The offset goes negative when the grid is larger than
        // the view.
        final int startx = (getWidth() - totalWidth) / 2;
        final int starty = (getHeight() - totalHeight) / 2;

        // rowCount + 1 horizontal bars, each spacing tall, sit above, between and below the rows.
        // The second loop does the same for the columns.
        for (int i = 0; i < rowCount + 1; i++) {
            canvas.drawRect(startx, starty + i * (rectHeight + spacing), startx
                            + totalWidth,
                    starty + i * (rectHeight + spacing) + spacing, bgPaint);
        }

        for (int j = 0; j < colCount + 1; j++) {
            canvas.drawRect(startx + j * (rectWidth + spacing), starty, startx + j * (rectWidth
                    + spacing) + spacing, starty + totalHeight, bgPaint);
        }

    }

    /**
     * Neither setter redraws, so the new layout shows on the next draw.
     */
    public void setCol(int number) {
        colCount = number;
        updateSize();
    }

    public void setRow(int number) {
        rowCount = number;
        updateSize();
    }

    /**
     * 被选中的第index个矩形
     */
    public void selectIndex(int index, boolean needDrawAnim) {
        // Resetting growth and the animated bounds makes a following animation start from a
        // zero-size rectangle at the cell centre.
        growX = 0;
        growY = 0;
        animRight = 0;
        animTop = 0;
        animLeft = 0;
        animBottom = 0;
        selectedIndex = index; // 非重绘,不会有动态效果
        if (needDrawAnim) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawItems(canvas);
    }

    // 绘制矩形
    private void drawItems(Canvas canvas) {
        int startX;
        int startY;
        float left;
        float top;
        float right;
        float bottom;
        startX = (getWidth() - totalWidth) / 2;
        startY = (getHeight() - totalHeight) / 2;
        // Cells are numbered row by row. With 3 columns, index 4 is column 1 of row 1.
        for (int i = 0; i < colCount * rowCount; i++) {
            int col = i % colCount;
            int row = i / colCount;
            left = startX + spacing + (col * (((int) rectWidth) + spacing)); // L
            top = startY + spacing + (row * (((int) rectHeight) + spacing)); // T
            right = left + ((int) rectWidth); // R
            bottom = top + ((int) rectHeight); // B

            // An index of colCount * rowCount or more fills every cell white and leaves none red.
            if (i < selectedIndex) {
                canvas.drawRect(left, top, right, bottom, bgPaint);
            } else if (i == selectedIndex) {
                if (showAnimation) {
                    final float cx = left + ((int) rectWidth) / 2;
                    final float cy = top + ((int) rectHeight) / 2;
                    // This draws the bounds computed on the previous frame. Right after
                    // selectIndex they are all zero, which gives an empty rectangle.
                    canvas.drawRect(animLeft, animTop, animRight, animBottom, fgPaint);
                    // Only the right edge is tested. Each frame widens the fill by one step on
                    // every side and posts another redraw. Once the fill reaches the cell's right
                    // edge, the flag is cleared.
                    if (animRight < right) {
                        growX += stepWidth;
                        growY += stepHeight;
                        animLeft = cx - growX;
                        animTop = cy - growY;
                        animRight = cx + growX;
                        animBottom = cy + growY;
                        postInvalidate();
                    } else {
                        showAnimation = false;
                    }
                } else {
                    canvas.drawRect(left, top, right, bottom, fgPaint);
                }
            }
        }
    }

    /**
     * Turning the flag on without first calling selectIndex continues growth from the bounds left
     * by the last run.
     */
    public void setShowAnimaiont(boolean set) {
        showAnimation = set;
        postInvalidate();
    }
}
