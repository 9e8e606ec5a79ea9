package com.zalvilor.android.hicamera.edit.mode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.ui.base.BaseFragment;

/**
 * The mode contract the text, range, rotate and perspective editors share: the editor's bitmap is
 * previewed scaled down to the screen through render(); confirm renders the full bitmap and hands
 * it to EditImageActivity; close, confirm and back free the previews and return to the editor.
 */
public abstract class PreviewEditFragment extends BaseFragment {

    protected ImageView previewImage;
    private EditImageActivity editActivity = null;
    private Bitmap bitmap = null;
    /** The bitmap scaled down to the screen, so the preview renders quickly. */
    protected Bitmap previewSource = null;
    private Bitmap previewBitmap = null;
    private boolean confirmed = false;

    /** The edit applied to source with the current settings; may return source unchanged. */
    protected abstract Bitmap render(Bitmap source);

    /** Wires the mode's own controls, once there is a bitmap to edit. */
    protected abstract void initControls();

    @Override
    protected void initViews() {
        super.initViews();
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
    }

    @Override
    protected void initData() {
        super.initData();
        TitleBar titleBar = getTitleBar();
        editActivity = (EditImageActivity) context;
        bitmap = editActivity.getBitmap();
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
            Point screen = CameraUtils.getScreenSize(context);
            previewSource = bitmap.getWidth() > screen.x || bitmap.getHeight() > screen.y
                    ? ImageUtils.scaleBitmap(bitmap, screen.x, screen.y, true) : bitmap;
            refreshPreview();
            titleBar.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!confirmed) {
                        confirmed = true;
                        editActivity.setBitmap(render(bitmap));
                        closeFragment();
                    }
                }
            }, R.drawable.selector_right);
            initControls();
        }
    }

    protected void refreshPreview() {
        Bitmap old = previewBitmap;
        previewBitmap = render(previewSource);
        previewImage.setImageBitmap(previewBitmap);
        if (old != null && old != previewSource) {
            old.recycle();
        }
    }

    /** Frees the preview bitmaps; the editor's own bitmap stays. */
    private void clearPreview() {
        previewImage.setImageDrawable(null);
        if (previewBitmap != null && previewBitmap != previewSource) {
            previewBitmap.recycle();
        }
        if (previewSource != null && previewSource != bitmap) {
            previewSource.recycle();
        }
        previewBitmap = null;
        previewSource = null;
    }

    private void closeFragment() {
        clearPreview();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getFragment());
        editActivity = null;
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!confirmed) {
                confirmed = true;
                clearPreview();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
