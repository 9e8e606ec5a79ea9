/*
 * Shared base for fragments. The instance is retained across configuration changes. initViews and
 * then initData run once the host activity is created. Page start and end go to Analytics under
 * the simple class name. The root view is inflated once and reused, and the spinner HUD and title
 * bar are built lazily from the attached activity.
 */
package com.zalvilor.android.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.view.KProgressHUD;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.elviro.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected String tag = getClass().getSimpleName();
    public View rootView = null;
    public Activity context = null;
    private KProgressHUD progressHud;
    private TitleBar toolbarHelper = null;

    @Override public void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps rootView across recreation, which is why inflateRootView
        // reuses an existing view.
        setRetainInstance(true);
    }

    protected View inflateRootView(LayoutInflater inflater, int layoutId) {
        if (rootView == null) {
            // Inflated with a null parent, so the layout's root layout parameters aren't resolved
            // against a container.
            rootView = inflater.inflate(layoutId, null);
        }
        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // showLoading and getTitleBar depend on this reference being set.
        this.context = activity;
        // Clearing the HUD makes showLoading build a new one for the newly attached activity.
        progressHud = null;
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    /**
     * Not a Fragment callback. Hosts that forward key presses get false, meaning not handled,
     * unless a subclass overrides it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected void showLoading() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(context).setStyle(
                    KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        progressHud.show();
    }

    @Deprecated
    protected void hideProgressDelayed() {
        Handler main = new Handler();
        // new Handler() binds to the calling thread's looper, and the dismiss runs there 500 ms
        // later.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressHud != null && progressHud.isShowing()) {
                    progressHud.dismiss();
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().pageStart(tag);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.getInstance().pageEnd(tag);
    }

    protected void hideLoading() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    public TitleBar getTitleBar() {
        if (toolbarHelper == null) {
            // Needs rootView, so call this only after inflateRootView; the wrapper is cached
            // afterwards.
            toolbarHelper = new TitleBar(context, (ViewGroup) rootView.findViewById(R.id.toolbar));
        }
        return toolbarHelper;
    }

    public void runOnIoThread(Runnable runnable) {
        LooperCenter.getInstance().post("io", runnable);
    }
}
