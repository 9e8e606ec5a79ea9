/*
 * Lets the user place stickers over the image being edited and then bake them into it. initData
 * takes the activity's bitmap, sizes the preview frame for it, and builds one tab and one pager
 * page per sticker set: first each downloaded set read from preferences, then five built-in asset
 * sets. A choice made in a page comes back through onItemSelected, which loads the bitmap, hands
 * it to addSticker for placement on the SnapBitmapView, and hides the page panel. saveResult
 * renders the preview frame at full bitmap size and gives the result to EditImageActivity. close
 * then releases the pages and shows the activity's own fragment again; its finished flag makes
 * later clicks and back presses do nothing.
 */
package com.zalvilor.android.hicamera.edit.mode.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.ImageUtils;
import com.zalvilor.android.cameralib.MaterialItemData;
import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.hicamera.util.ResourceUtil;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.view.TitleBar;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.edit.mode.sticker.adapter.StickerPagerAdapter;
import com.zalvilor.android.hicamera.util.CommonUtil;
import com.zalvilor.android.hicamera.util.DownLoadMaterialArrayList;
import com.zalvilor.android.hicamera.view.snap.SnapBitmapView;
import com.zalvilor.android.hicamera.view.snap.StickerCallback;
import com.zalvilor.android.hicamera.view.snap.StickerItem;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.DebugLog;
import com.ralsadex.framework.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class StickerEditFragment extends BaseFragment implements ViewPager.OnPageChangeListener, StickerMaterialFragment.StickerListener, StickerCallback {
    private ImageView previewImage;
    private Bitmap previewBitmap = null;
    private FrameLayout previewFrame = null;
    private LinearLayout previewContainer = null;
    private TitleBar titleBar = null;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    /**
     * Host activity, cast from context in initData. It supplies the source bitmap and receives the
     * result, and close sets it to null.
     */
    private EditImageActivity editActivity = null;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Pager pages in tab order: each downloaded set first, then the emoji, summer, ice, msg and
     * face asset sets, so tab i opens page i. close clears the list and sets it to null.
     */
    private ArrayList<StickerMaterialFragment> pages = new ArrayList<>();
    /**
     * Set by close. After that onClick ignores taps and the back key does nothing beyond being
     * consumed.
     */
    private boolean finished = false;
    /**
     * True while hidePanel's slide-up runs, so the back key cannot hide or close again in the
     * middle of the animation.
     */
    private boolean animating = false;
    /**
     * Set on the first saveResult call and never cleared, so repeated taps on the right button
     * save only once.
     */
    private boolean saving = false;

    private SnapBitmapView snapView;

    StickerItem removingSticker;

    private static final String KEY_PREF_U = "u";
    private static final String KEY_PREF_PN = "pn";
    private static final String KEY_PREF_V = "v";
    private static final String KEY_PREF_DIT = "dit";
    private static final String KEY_PREF_TK = "tk";
    private static final String KEY_PREF_MI = "mi";
    private static final String KEY_PREF_LC = "lc";
    private String token;
    private String androidId;

    private static final int REQUEST_MATERIAL = 0x01;

    /**
     * Icon file of each downloaded set, in the same order as its page. For a downloaded tab i,
     * iconPaths.get(i) is therefore its icon.
     */
    private ArrayList<String> iconPaths;
    private ArrayList<String> tabNames;
    private DownLoadMaterialArrayList<MaterialItemData> downloadedMaterials;

    private View stickerLayout = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, R.layout.fragment_stricker);
    }

    @Override
    protected void initViews() {
        super.initViews();
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        previewFrame = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewContainer = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        snapView = (SnapBitmapView) rootView.findViewById(R.id.rl_snapBitmap);
        stickerLayout = rootView.findViewById(R.id.ll_sticker);
        rootView.findViewById(R.id.ll_sticker_template).setBackgroundColor(Color.BLACK);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_sticker_material);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_sticker_material);
    }

    @Override
    protected void initData() {
        super.initData();
        titleBar = getTitleBar();
        editActivity = (EditImageActivity) context;
        previewBitmap = editActivity.getBitmap();
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerEditFragment.this.close();
            }
        }, R.drawable.selector_unsaved);

        // Without a usable bitmap the rest of setup is skipped, and only the left button, which
        // closes, is wired.
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            return;
        }
        snapView.reset();
        snapView.setStickerCallBack(this);
        previewImage.setImageBitmap(previewBitmap);

        bitmapWidth = previewBitmap.getWidth();
        bitmapHeight = previewBitmap.getHeight();
        // Fit the preview frame to the bitmap's aspect ratio once the container is measured
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                StickerEditFragment.this.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraUtils.applyFitSize(previewContainer.getMeasuredWidth(), previewContainer.getMeasuredHeight(),
                                previewContainer, previewFrame, bitmapWidth, bitmapHeight);
                    }
                });

            }
        });

        titleBar.setRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerEditFragment.this.saveResult();
            }
        }, R.drawable.selector_right);

        iconPaths = new ArrayList<>();
        tabNames = new ArrayList<>();
        downloadedMaterials = new DownLoadMaterialArrayList<>();
        initTabs();
        CameraUtils.slideDownAndShow(stickerLayout, null);
        token = PrefsUtils.getString(HiApplication.getAppContext(), "token3.3.6", "");
        androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to a fixed id when the platform returns none.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "014603000001235";
        }
    }

    /**
     * Fills iconPaths, downloadedMaterials and pages, then builds a tab for every page. Only
     * materials whose getFragmentNum() is 1 get a page; their files sit under the app files dir in
     * a folder named by the MD5 of the cover URL. Example: with two such materials there are 7
     * pages, where tabs 0 and 1 show the downloaded icons and tabs 2 to 6 show the emoji, summer,
     * ice, msg and face sets.
     */
    private void initTabs() {
        // Each downloaded material is stored as its JSON text.
        for (String json : PrefsUtils.getList(HiApplication.getAppContext(), "downloaded_materials")) {
            downloadedMaterials.add(new Gson().fromJson(json, MaterialItemData.class));
        }

        for (int i = 0; i < downloadedMaterials.size(); i++) {
            MaterialItemData item = downloadedMaterials.get(i);
            if (1 == item.getFragmentNum()) {
                String iconDir = getActivity().getFilesDir().getAbsolutePath() + "/DwonAlice/" + CommonUtil.md5(item.getCoverImgUrl()) + "/";
                iconPaths.add(iconDir + "alice1.png");
                // Kind 0 tells the page and onItemSelected that the items are files inside iconDir
                // rather than assets.
                StickerMaterialFragment page = StickerMaterialFragment.newInstance(iconDir, 0);
                page.setListener(this);
                pages.add(page);
            }
        }
        // Kinds 1 to 5 are asset sets with no path, and onItemSelected maps each kind back to its
        // asset folder.
        StickerMaterialFragment emojiPage = StickerMaterialFragment.newInstance(null, 1);
        emojiPage.setListener(this);
        pages.add(emojiPage);

        StickerMaterialFragment summerPage = StickerMaterialFragment.newInstance(null, 4);
        summerPage.setListener(this);
        pages.add(summerPage);

        StickerMaterialFragment icePage = StickerMaterialFragment.newInstance(null, 5);
        icePage.setListener(this);
        pages.add(icePage);

        StickerMaterialFragment msgPage = StickerMaterialFragment.newInstance(null, 2);
        msgPage.setListener(this);
        pages.add(msgPage);

        StickerMaterialFragment facePage = StickerMaterialFragment.newInstance(null, 3);
        facePage.setListener(this);
        pages.add(facePage);

        viewPager.setAdapter(new StickerPagerAdapter(getChildFragmentManager(), pages));
        viewPager.setOffscreenPageLimit(1);
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_stricker_material_icon, null);
            // The tag is the tab index, which onClick reads to switch the pager to the matching
            // page.
            view.setTag(i);
            view.setOnClickListener(this);
            ImageView image = (ImageView) view.findViewById(R.id.iv_material_icon);
            // The last five tabs are the built-in asset sets; the rest are downloaded materials
            if (i == count - 1) {
                CameraUtils.loadAssetIntoView(this.context, "face/", String.valueOf(49), image, "");
            } else if (i == count - 2) {
                CameraUtils.loadAssetIntoView(this.context, "msg/", String.valueOf(1), image, "");
            } else if (i == count - 3) {
                CameraUtils.loadAssetIntoView(this.context, "ice/", String.valueOf(1), image, "");
            } else if (i == count - 4) {
                CameraUtils.loadAssetIntoView(this.context, "summer/", String.valueOf(6), image, "");
            } else if (i == count - 5) {
                CameraUtils.loadAssetIntoView(this.context, "emoji/", String.valueOf(1), image, "");
            } else {
                // Downloaded tab: its index is also its position in iconPaths, because downloaded
                // pages always come before the asset pages.
                Glide.with(this).load(new File(iconPaths.get(i))).placeholder(R.drawable.icon_alice).into(image);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        }

        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Handles taps on tab views and on the add button. A tab tap first reopens the pager if
     * hidePanel left it gone, sliding it down from one pager height above (from -1.0 to 0 of its
     * own height over 500 ms), and then selects the tapped page. A view with the iv_add_snap id
     * instead slides the sticker panel back into view.
     */
    @Override
    public void onClick(View v) {
        if (finished) {
            return;
        }
        int position;
        if (v.getId() != R.id.iv_add_snap) {
            position = (int) v.getTag();
            if (viewPager.getVisibility() == View.GONE) {
                viewPager.setVisibility(View.VISIBLE);
                TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(500);
                viewPager.startAnimation(anim);
                // The selection indicator is given its height and colour each time the pager
                // reopens.
                tabLayout.setSelectedTabIndicatorHeight(5);
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.bg_sticker_material_tab));
            }
            viewPager.setCurrentItem(position);
            tabLayout.setScrollPosition(position, 0, false);
        } else {
            CameraUtils.slideDownAndShow(stickerLayout, null);
        }
    }

    /**
     * Ends the editor without storing anything itself; saveResult sets the result before calling
     * it. The pages are released before the list is dropped, and the stickers are cleared. This
     * fragment is removed, the back stack is fully popped, and the activity's main fragment is
     * shown in the same transaction.
     */
    private void close() {
        // Set first so that clicks and back presses arriving during teardown are ignored.
        finished = true;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).release();
        }
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        resetSnapView();
        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.show(editActivity.getFragment());
        editActivity = null;
        transaction.commit();
        System.gc();
    }

    private void resetSnapView() {
        snapView.clearStickers();
        snapView.invalidate();
    }

    /**
     * Builds the edited image at the source bitmap's size. When there is no source bitmap, a
     * square of the maximum image size for the current memory level is used instead. If the
     * allocation runs out of memory, the editor closes with no result.
     */
    private void saveResult() {
        if (saving) {
            return;
        }
        saving = true;
        if (previewBitmap == null) {
            bitmapWidth = bitmapHeight = CameraUtils.getMaxImageSize(context, HiApplication.memoryLevel);
        }

        resetSnapView();
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            System.gc();
            DebugLog.log();
        }
        if (resultBitmap == null) {
            close();
            return;
        }
        // Render the preview frame (image plus stickers) at the bitmap's full resolution
        float scale = (float) bitmapWidth / previewFrame.getMeasuredWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.setMatrix(matrix);
        previewFrame.draw(canvas);

        // The view and this fragment drop the old bitmap, and from here the activity holds
        // resultBitmap.
        previewImage.setImageDrawable(null);
        editActivity.setBitmap(resultBitmap);
        previewBitmap = null;
        close();
    }

    @Override
    public void onStickerSelected(StickerItem sticker) {

    }

    @Override
    public void onStickerChanged() {

    }

    /**
     * Removes the sticker the view has marked for removal; nothing is removed when none is marked.
     */
    @Override
    public void onStickerRemoveRequested() {
        removingSticker = snapView.getCurRemoveSticker();
        if (removingSticker != null) {
            snapView.removeCurrentSticker();
            removingSticker = null;
        }
        System.gc();
    }

    @Override
    public void onStickerTouchEnd() {
        // Clears the view's touch result when a touch on a sticker ends.
        snapView.setTouchResult(false);
    }

    @Override
    public void onStickerDeselected(StickerItem sticker) {

    }

    /**
     * Adds a sticker made from the chosen bitmap. The bitmap is scaled to an 80 dp square, and the
     * StickerItem is given the screen width. Only matrix2 carries a translation; the other two
     * matrices are passed unchanged as identity.
     */
    private void addSticker(Bitmap bitmap) {
        int width = ResourceUtil.dpToPx(80.0F);
        int height = ResourceUtil.dpToPx(80.0F);
        Bitmap appendBitmap = ImageUtils.scaleBitmap(bitmap, width, height, true);
        int screenWidth = CameraUtils.getScreenSize(context).x;
        StickerItem sticker = new StickerItem(screenWidth);

        sticker.setBitmap(appendBitmap);
        Matrix matrix1 = new Matrix();
        Matrix matrix2 = new Matrix();
        Matrix matrix3 = new Matrix();

        int curWidth = snapView.getWidth();
        int curHeight = snapView.getHeight();

        // Place the sticker at a random position, kept inside the view bounds
        int positionX = (int) (Math.random() * curWidth) + 1;
        int positionY = (int) (Math.random() * curHeight) + 1;

        matrix2.postTranslate(positionX + appendBitmap.getWidth() > curWidth
                ? positionX - appendBitmap.getWidth() : positionX,
                positionY + appendBitmap.getHeight() > curHeight
                        ? positionY - appendBitmap.getHeight() : positionY);
        snapView.addStickerView(sticker, matrix1, matrix2, matrix3);

        if (snapView.getVisibility() != View.VISIBLE) {
            snapView.setVisibility(View.VISIBLE);
        }
        snapView.invalidate();
        snapView.refresh();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabLayout.setScrollPosition(position, positionOffset, false);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The back key is always consumed. Unless the editor is closing or hidePanel is animating, it
     * first hides an open pager, and it only closes the editor when the pager is already gone.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!finished && !animating) {
                if (viewPager.getVisibility() == View.VISIBLE) {
                    hidePanel();
                } else {
                    close();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MATERIAL:
                boolean refresh = false;
                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    refresh = true;
                }
                if (refresh) {
                    if (iconPaths == null) {
                        iconPaths = new ArrayList<>();
                    }
                    if (downloadedMaterials == null) {
                        downloadedMaterials = new DownLoadMaterialArrayList<>();
                    }
                    iconPaths.clear();
                    downloadedMaterials.clear();
                    tabLayout.removeAllTabs();
                    pages.clear();
                    initTabs();
                }
                break;
        }
    }

    /**
     * Receives a choice from a page. For kind 0, data is a file path to decode; kinds 1 to 5 name
     * an image in the emoji, msg, face, summer or ice asset folder. The panel is hidden after
     * every call, even when the file cannot be opened.
     */
    @Override
    public void onItemSelected(String data, int kind) {
        System.gc();
        switch (kind) {
            case 0:
                Bitmap bitmap = null;
                FileInputStream in = null;
                try {
                    in = new FileInputStream(data);
                    bitmap = BitmapFactory.decodeStream(in);
                    addSticker(bitmap);
                } catch (FileNotFoundException e) {
                    // A missing file only shows a toast, and no sticker is added.
                    Toast.makeText(getContext(), getResources().getString(R.string.material_load_fail), Toast.LENGTH_SHORT).show();
                } finally {
                    IoUtils.closeQuietly(in);
                }
                break;
            case 1:
                Bitmap bitmap1 = CameraUtils.loadAssetBitmap(context, "emoji/", data);
                addSticker(bitmap1);
                break;
            case 2:
                Bitmap bitmap2 = CameraUtils.loadAssetBitmap(context, "msg/", data);
                addSticker(bitmap2);
                break;
            case 3:
                Bitmap bitmap3 = CameraUtils.loadAssetBitmap(context, "face/", data);
                addSticker(bitmap3);
                break;
            case 4:
                Bitmap bitmap4 = CameraUtils.loadAssetBitmap(context, "summer/", data);
                addSticker(bitmap4);
                break;
            case 5:
                Bitmap bitmap5 = CameraUtils.loadAssetBitmap(context, "ice/", data);
                addSticker(bitmap5);
                break;
        }
        hidePanel();
    }

    /**
     * Slides the pager up by its own height over 500 ms and sets it GONE at the end, which is the
     * state onClick checks before sliding it back in. The animating flag covers the run so that
     * the back key waits for it.
     */
    public void hidePanel() {
        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        anim.setDuration(500);
        viewPager.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewPager.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
