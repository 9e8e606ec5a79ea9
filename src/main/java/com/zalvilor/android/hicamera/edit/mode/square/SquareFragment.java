/*
 * Runs the square-crop editor as a mode inside EditImageActivity, taking the activity's current
 * bitmap and writing the squared result back to it. The listener ties SquareView to the fragment.
 * A save request copies the view's bitmap into the activity and closes the view, and the close
 * callback runs exitSquare. exitSquare detaches the view, pops the back stack, shows the editor's
 * main fragment again and clears its mode. The back key goes through the same close path.
 */
package com.zalvilor.android.hicamera.edit.mode.square;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditFragment;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.snap.SquareView;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.DebugLog;

public class SquareFragment extends BaseFragment {
    private SquareView squareView;
    private Bitmap bitmap = null;
    private EditImageActivity activity = null;
    /**
     * onSaveComplete has nothing to do, because saving here only hands the bitmap to the activity
     * and writes no file.
     */
    private SquareView.SquareViewListener listener = new SquareView.SquareViewListener() {
        @Override
        public void onSaveRequest() {
            // The result is copied out first, then close() leads on through onClose to exitSquare.
            saveBitmap();
            squareView.close();
        }

        @Override public void onSaveComplete() {}

        @Override
        public void onClose() {
            exitSquare();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.activity_square);
    }

    @Override
    protected void initViews() {
        squareView = (SquareView) rootView.findViewById(R.id.view_square);
    }

    @Override
    protected void initData() {
        super.initData();
        // The host must be an EditImageActivity, or this cast throws.
        activity = (EditImageActivity) context;
        bitmap = activity.getBitmap();
        setupView();
    }

    private void setupView() {
        squareView.setSquareViewListener(listener);
        squareView.setBackBtnSrc(R.drawable.selector_unsaved);
        squareView.setSourceImage(activity, bitmap);
    }

    private void saveBitmap() {
        activity.setBitmap(squareView.getBitmap());
    }

    @Override
    public void onClick(View v) {

    }

    public void exitSquare() {
        if (squareView != null) {
            // Reached through onClose, after close() has released the view once; a second
            // release would fail on the context it cleared.
            squareView.setSquareViewListener(null);
            ((ViewGroup)squareView.getParent()).removeView(squareView);
        }
        // With both fields null, a repeated exitSquare skips the view removal.
        listener = null;
        squareView = null;
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        try {
            // Pops every back-stack entry. A failure is only logged in debug builds, so the rest
            // of the exit still runs.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
        // This uses activity before it is cleared two lines below, so the main fragment is shown
        // and its mode reset first.
        ft.show(activity.getFragment());
        ((EditFragment)activity.getFragment()).clearMode();
        activity = null;
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved.
        ft.commitAllowingStateLoss();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // close() releases the view and calls onClose, which leaves the mode. The key is
                // consumed, so the activity's default back does not finish the whole editor.
                squareView.close();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
