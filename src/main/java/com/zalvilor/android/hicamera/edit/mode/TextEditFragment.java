package com.zalvilor.android.hicamera.edit.mode;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvilor.android.cameralib.ColorAdapter;
import com.zalvilor.android.hicamera.R;

/**
 * Text editor: the typed text is drawn onto the picture in the chosen colour, a tenth of the
 * picture's width high, centred where the preview was last touched (the middle at first). Confirm
 * hands the bitmap with the text to EditImageActivity.
 */
public class TextEditFragment extends PreviewEditFragment {

    private EditText textInput;
    private RecyclerView colorList;
    private int[] colors;
    private int color;
    /** The text's centre as a fraction of the picture's width and height. */
    private float textX = 0.5f, textY = 0.5f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_text);
    }

    @Override
    protected void initViews() {
        super.initViews();
        textInput = (EditText) rootView.findViewById(R.id.et_text);
        colorList = (RecyclerView) rootView.findViewById(R.id.rcy_color);
    }

    @Override
    protected void initControls() {
        // The first entry of the colour array is skipped, as the square editor does.
        TypedArray array = getResources().obtainTypedArray(R.array.graffiti_colors2);
        colors = new int[array.length() - 1];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i + 1, 0);
        }
        array.recycle();
        color = colors[0];
        ColorAdapter colorAdapter = new ColorAdapter(context, colors);
        colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorSelected(int position) {
                color = colors[position];
                refreshPreview();
            }
        });
        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The image matrix maps the picture into the view; its inverse maps the touch
                // back onto the picture.
                float[] point = {event.getX(), event.getY()};
                Matrix inverse = new Matrix();
                previewImage.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                textX = Math.max(0, Math.min(1, point[0] / previewSource.getWidth()));
                textY = Math.max(0, Math.min(1, point[1] / previewSource.getHeight()));
                refreshPreview();
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected Bitmap render(Bitmap source) {
        return drawText(source, textInput.getText().toString(), color, textX, textY);
    }

    /**
     * Draws text in color onto a copy of source, a tenth of its width high, centred at (x, y) given
     * as fractions of its size. Empty text gives the source back.
     */
    static Bitmap drawText(Bitmap source, String text, int color, float x, float y) {
        if (TextUtils.isEmpty(text)) {
            return source;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(source.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = y * source.getHeight() - (paint.ascent() + paint.descent()) / 2;
        new Canvas(result).drawText(text, x * source.getWidth(), baseline, paint);
        return result;
    }
}
