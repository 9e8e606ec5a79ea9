/*
 * Puts a drawing layer over EditImageActivity's current bitmap, set up first by initViews (finds
 * the views) and then by initData (reads the bitmap). The mode ends in one of three ways: the left
 * title button leaves without saving, the right one stores the view's bitmap back into the
 * activity, and the back key only sets the confirmed flag before the base class handles the key.
 * Once that flag is set by any of the three, neither button runs closeFragment again, so the
 * editActivity reference it clears is never used afterwards.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.cameralib.ColorAdapter;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.DoodleView;
import com.zalvilor.android.ui.base.BaseFragment;

/**
 * Scrawl editor: the finger draws opaque strokes in the chosen colour on a DoodleView over the
 * picture; undo takes the last stroke back. Confirm hands the picture with its strokes, at the
 * picture's own size, to EditImageActivity.
 */
public class ScrawlMode extends BaseFragment {

    private DoodleView doodleView;
    private RecyclerView colorList;
    private int[] colors;
    private EditImageActivity editActivity = null;
    /**
     * The activity's bitmap; when it is null or recycled, no palette, colour or confirm button is
     * set up.
     */
    private Bitmap bitmap = null;
    /**
     * Set by either title button or the back key; once true, both buttons do nothing.
     */
    private boolean confirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_scrawl);
    }

    @Override
    protected void initViews() {
        super.initViews();
        doodleView = (DoodleView) rootView.findViewById(R.id.doodle_view);
        colorList = (RecyclerView) rootView.findViewById(R.id.rcy_color);
        // The fragment itself listens to undo; onClick below picks the view out by id.
        rootView.findViewById(R.id.tv_undo).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        TitleBar titleBar = getTitleBar();
        // context must be an EditImageActivity, or this cast throws ClassCastException.
        editActivity = (EditImageActivity) context;
        bitmap = editActivity.getBitmap();
        // The leave button is set before the bitmap check, so the user can leave even when nothing
        // can be drawn.
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmed) {
                    confirmed = true;
                    closeFragment();
                }
            }
        }, R.drawable.selector_unsaved);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The first entry of the colour array is skipped, as the square editor does.
            TypedArray array = getResources().obtainTypedArray(R.array.graffiti_colors2);
            // For a resource array of 9 entries, colors holds 8, with colors[i] read from entry
            // i+1.
            colors = new int[array.length() - 1];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i + 1, 0);
            }
            array.recycle();
            doodleView.setOriginBitmap(bitmap);
            // The 6 dp brush width is converted to pixels for the screen's density.
            doodleView.setBrushSize(CameraUtils.dpToPx(context, 6));
            doodleView.setColorAlpha(255);
            doodleView.setColor(colors[0]);
            ColorAdapter colorAdapter = new ColorAdapter(context, colors);
            colorAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
                @Override
                public void onColorSelected(int position) {
                    // position indexes colors directly, since the adapter was built from that same
                    // array.
                    doodleView.setColor(colors[position]);
                }
            });
            colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            colorList.setAdapter(colorAdapter);
            titleBar.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!confirmed) {
                        confirmed = true;
                        // The view's rendering is handed over; the view is removed with this mode.
                        editActivity.setBitmap(doodleView.getBitmap());
                        closeFragment();
                    }
                }
            }, R.drawable.selector_right);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_undo) {
            doodleView.undo();
        }
    }

    /**
     * Builds one transaction that removes this mode and shows the activity's main fragment, but
     * pops the back stack immediately before committing it.
     */
    private void closeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        // With a null name and POP_BACK_STACK_INCLUSIVE, every back-stack entry is popped at once.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The main fragment is read here, before the next line drops the activity reference.
        transaction.show(editActivity.getFragment());
        editActivity = null;
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key only sets the flag so a late button tap does nothing; the base class
            // decides what the key itself does.
            confirmed = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
