/*
 * Lets the user browse phone storage, and an sd card when one is available, to pick the folder
 * where the camera saves, and stores the choice on exit. pathLevels, crumbNames and the crumb
 * views in crumbLayout move together as a stack: entry 0 is the storage list and each deeper entry
 * holds the sorted subfolder names of the next directory, while adapter.folder tracks the
 * directory whose children are shown. initData decides whether to ask for sd card access through
 * the document tree picker, and loadStorageList rebuilds the stack from the saved path. Item taps
 * push a level, crumb taps pop back, and exitWithResult writes adapter.path to preferences and
 * CameraUtils.storagePath.
 */
package com.zalvilor.android.hicamera.setting.storage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.ConfirmDialog;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.cameralib.utils.StorageHelper;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.SettingActivity;
import com.zalvilor.android.hicamera.util.CommonUtil;
import com.zalvilor.android.ui.base.BaseActivity;
import com.ralsadex.framework.log.DebugLog;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SelectStorageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * One folder-name list per crumb; index 0 holds the phone and sd entries and the last entry is
     * the list the adapter shows, so size 1 means the top storage list is on screen.
     */
    private ArrayList<ArrayList<String>> pathLevels;
    /**
     * Crumb labels, index-aligned with pathLevels and with the child views of crumbLayout; a
     * clickable crumb's tag is its index here.
     */
    private ArrayList<String> crumbNames;
    private FolderAdapter adapter;
    private ListView folderList;
    private LinearLayout crumbLayout;
    private HorizontalScrollView crumbScroll;
    private Drawable arrowDrawable;
    /**
     * Parent of the public DCIM directory, used as the phone storage top; walking up from a folder
     * stops when its path equals this text.
     */
    private String storageRoot;
    private static final int REQUEST_OPEN_TREE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setContentView(R.layout.activity_select_storage);
        getWindow().setBackgroundDrawable(null);
        tag = getClass().getSimpleName();
    }


    @Override
    protected void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_new_folder).setOnClickListener(this);
        crumbLayout = (LinearLayout) findViewById(R.id.ll_dire_holder);
        folderList = (ListView) findViewById(R.id.lv_folders);
        crumbScroll = (HorizontalScrollView) findViewById(R.id.hsv_dire_holder);
        // The adapter starts with no items and no folder; loadStorageList fills both.
        adapter = new FolderAdapter();
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        CommonUtil.rootPath = StorageHelper.getSdcardRoot();

        // An empty root means no sd card and an accepted root needs no extra grant, so both load
        // at once.
        if (TextUtils.isEmpty(CommonUtil.rootPath) || StorageHelper.isValidSdcardRoot(CommonUtil.rootPath)) {
            loadStorageList();
        } else {
            // The user is asked only while request_extra_sdcard is false; onActivityResult sets it
            // after a whole non-primary volume is picked.
            if (Build.VERSION.SDK_INT > 19 && !PrefsUtils.getBoolean(this, "request_extra_sdcard", false)) {
                //confirm to access the external sdcard
                showSdcardPermissionDialog();
            } else {
                // On API 19 the unaccepted root is dropped, so only phone storage is offered.
                if(Build.VERSION.SDK_INT == 19){
                    CommonUtil.rootPath = null;
                }
                loadStorageList();
            }

        }
    }

    private void showSdcardPermissionDialog(){
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Consuming every key, back included, together with no outside-touch cancel, leaves the
        // two buttons as the only way out, so the list gets loaded either directly or after the
        // picker result.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        dialog.setTitle(getString(R.string.dialog_sdcard_write_permisssion_title));
        dialog.setMessage(Html.fromHtml(getString(R.string.dialog_sdcard_write_permisssion_content)));
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                CommonUtil.rootPath = null;
                loadStorageList();
            }
        });
        dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // The chosen tree comes back in onActivityResult, which reloads the list.
                startActivityForResult(intent, REQUEST_OPEN_TREE);
            }
        });
        // Errors from show are swallowed and logged only in debug builds.
        try {
            dialog.show();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.logException(e);
            }
        }
    }


    /**
     * Rebuilds the stack from the saved storage path: adapter.folder becomes the path's parent and
     * the shown list its subfolders, with the saved folder as the checked row. It adds crumbs
     * without clearing crumbLayout, so it expects an empty crumb bar.
     */
    private void loadStorageList() {
        pathLevels = new ArrayList<>();
        crumbNames = new ArrayList<>();
        arrowDrawable = getResources().getDrawable(R.drawable.icon_next);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        storageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Drops the last path segment, e.g. /storage/emulated/0/DCIM gives /storage/emulated/0.
        storageRoot = storageRoot.substring(0, storageRoot.lastIndexOf("/"));

        //get storage path.
        adapter.path = CameraUtils.getStoragePath(this);

        // Without an sd root, a saved path outside internal storage cannot be shown, so the
        // default path is saved and used instead.
        if ((TextUtils.isEmpty(CommonUtil.rootPath)) && (!adapter.path.startsWith(StorageHelper.getInternalRoot()))) {
            PrefsUtils.putString(this, "storage_path", CameraUtils.DEFAULT_STORAGE_PATH);
            CameraUtils.storagePath = CameraUtils.DEFAULT_STORAGE_PATH;
            adapter.path = CameraUtils.DEFAULT_STORAGE_PATH;
        }

        // The trailing slash is removed so getParentFile and the string comparisons with folder
        // plus name match, e.g. /storage/emulated/0/DCIM/ becomes /storage/emulated/0/DCIM;
        // exitWithResult appends it again.
        if (adapter.path.endsWith("/")) {
            adapter.path = adapter.path.substring(0, adapter.path.length() - 1);
        }

        // Recreating a missing saved folder lets the walk below start from an existing directory.
        File s = new File(adapter.path);
        if (!s.exists()) {
            s.mkdirs();
        }
        adapter.folder = new File(adapter.path).getParentFile();

        // When the saved folder lies on the sd card, the selection is reset to
        // CommonUtil.getDcimDir, the crumbs show that directory's chain below the sd root, and the
        // list offers only the two storage entries with no check marks; the loop assumes that
        // directory sits under CommonUtil.rootPath.
        if (!TextUtils.isEmpty(CommonUtil.rootPath) && adapter.folder.getAbsolutePath().startsWith(CommonUtil.rootPath)) {
            adapter.path = CommonUtil.getDcimDir();

            File tmp = new File(adapter.path);
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            adapter.folder = tmp;
            do {
                crumbNames.add(tmp.getName());
                tmp = tmp.getParentFile();
            } while (!tmp.getAbsolutePath().equals(CommonUtil.rootPath));

            crumbNames.add(getResources().getString(R.string.sd_storage));
            crumbNames.add(getResources().getString(R.string.root_storage));
            // Names were collected from the deepest folder up, so reversing puts the root label
            // first, e.g. a directory A/B below the sd root gives [B, A, sd, root] and then [root,
            // sd, A, B].
            Collections.reverse(crumbNames);
            TextView tv;
            for (int i = 0; i < crumbNames.size(); i++) {
                tv = addCrumb(i);
                // Only the last crumb is the current place: full opacity, no arrow, no click;
                // earlier ones get an arrow, their index as tag and half opacity.
                if (i == crumbNames.size() - 1) {
                    tv.setAlpha(1);
                } else {
                    tv.setCompoundDrawables(null, null, arrowDrawable, null);
                    tv.setOnClickListener(crumbClickListener);
                    tv.setTag(i);
                    tv.setAlpha(0.5f);
                }
            }
            ArrayList<String> list = new ArrayList<>();
            list.add(getResources().getString(R.string.mobile_storage));
            list.add(getResources().getString(R.string.sd_storage));
            // Only the storage list is pushed, so crumb taps other than the first do nothing here;
            // see the DCIM check in crumbClickListener.
            pathLevels.add(list);
            adapter.setItems(list);
            adapter.setShowSelection(false);
            return;
        }

        // Walk up from the selected folder until a storage root is reached.
        while (true) {
            // Each pass moves s one level up; a level that is neither storage top pushes its name
            // and its subfolders. Example: /storage/emulated/0/DCIM/Camera pushes DCIM and the
            // DCIM subfolders, then at /storage/emulated/0 pushes its subfolders, the storage
            // list, and the mobile and root labels.
            s = s.getParentFile();
            // An empty p means the walk went past the filesystem top, which ends the loop without
            // a storage list.
            String p = "";
            if (s != null) {
                p = s.getAbsolutePath();
            }
            if (p.equals(storageRoot)) {
                //mobile
                File[] files = new File(storageRoot).listFiles();
                collectFolders(files);
                crumbNames.add(getResources().getString(R.string.mobile_storage));
                ArrayList<String> tmp = new ArrayList<>();
                tmp.clear();
                tmp.add(getResources().getString(R.string.mobile_storage));
                // The sd entry is listed only when an sd root is known.
                if (!TextUtils.isEmpty(CommonUtil.rootPath)) {
                    tmp.add(getResources().getString(R.string.sd_storage));
                }
                pathLevels.add(tmp);
                crumbNames.add(getResources().getString(R.string.root_storage));
                break;
            } else if (p.equals(CommonUtil.rootPath)) {
                //sdcard
                File[] files = new File(CommonUtil.rootPath).listFiles();
                collectFolders(files);
                crumbNames.add(getResources().getString(R.string.sd_storage));
                ArrayList<String> tmp = new ArrayList<>();
                tmp.add(getResources().getString(R.string.mobile_storage));
                File[] tmpFiles = new File(storageRoot).listFiles();
                // The sd entry is added only when listing the phone storage top succeeds.
                if (tmpFiles != null) {
                    tmp.add(getResources().getString(R.string.sd_storage));
                }
                pathLevels.add(tmp);
                crumbNames.add(getResources().getString(R.string.root_storage));
                break;
            }

            if (TextUtils.isEmpty(p)) {
                break;
            }
            crumbNames.add(s.getName());
            File[] files = s.listFiles();
            collectFolders(files);
        }

        // Levels were pushed deepest first; reversing both lists puts the storage list at index 0
        // and keeps each crumb aligned with its level, e.g. [root, mobile, DCIM] over [storage
        // list, top subfolders, DCIM subfolders].
        Collections.reverse(pathLevels);
        Collections.reverse(crumbNames);
        TextView tv;
        // The deepest level holds the siblings of the saved folder, since adapter.folder is its
        // parent.
        ArrayList<String> list = pathLevels.get(pathLevels.size() - 1);
        int size = crumbNames.size();
        for (int i = 0; i < size; i++) {
            tv = addCrumb(i);
            if (i == size - 1) {
                tv.setAlpha(1);
            } else {
                tv.setCompoundDrawables(null, null, arrowDrawable, null);
                tv.setOnClickListener(crumbClickListener);
                tv.setTag(i);
                tv.setAlpha(0.5f);
            }
        }
        // Posted so the scroll runs after the new crumbs are laid out and the bar shows its end.
        crumbScroll.post(new Runnable() {
            @Override
            public void run() {
                crumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
        adapter.setItems(list);
        // Scrolls to the saved folder's row, whose name is the text after the last slash.
        folderList.smoothScrollToPosition(list.indexOf(adapter.path.substring(adapter.path.lastIndexOf("/") + 1)));
    }

    @NonNull
    private TextView addCrumb(int index) {
        TextView tv = new TextView(this);
        if ((index >= 0) && (index < crumbNames.size())) {
            tv.setText(crumbNames.get(index));
        }
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(CameraUtils.dpToPx(this, 8.0f), 0, CameraUtils.dpToPx(this, 8.0f), 0);
        tv.setCompoundDrawablePadding(CameraUtils.dpToPx(this, 10.0f));
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.setting_text_color));
        crumbLayout.addView(tv);
        return tv;
    }

    /**
     * Pushes one level: names of non-hidden subdirectories, sorted with an English collator. A
     * null array, as listFiles returns for an unreadable directory, pushes nothing, so callers
     * check for null first to keep the stack aligned with the crumbs.
     */
    private void collectFolders(File[] files) {
        if (files != null) {
            ArrayList<String> folders = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String name = files[i].getName();
                    if (!name.startsWith("."))
                        folders.add(name);
                }
            }
            Collections.sort(folders, Collator.getInstance(Locale.ENGLISH));
            pathLevels.add(folders);
        }
    }

    /**
     * Goes back to the tapped crumb's level. Popping removes the level, its label and its view
     * from the end and moves adapter.folder up once per pop; e.g. with four crumbs a tap on index
     * 1 pops indexes 3 and 2, moves the folder up twice and shows level 1.
     */
    private View.OnClickListener crumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After exitWithResult the lists are null, so late taps are ignored.
            if (finishing)
                return;
            int level = (int) view.getTag();
            // This branch is skipped while adapter.folder is the sd DCIM directory, where the
            // stack holds only the storage list; then only the first crumb works.
            if (adapter.folder != null && !CommonUtil.getDcimDir().equals(adapter.folder.getAbsolutePath())) {
                for (int i = pathLevels.size() - 1; i > level; i--) {
                    pathLevels.remove(i);
                    crumbNames.remove(i);
                    crumbLayout.removeView(crumbLayout.getChildAt(i));
                    adapter.folder = adapter.folder.getParentFile();
                }

                if (level >= pathLevels.size()) {
                    return;
                }
                ArrayList<String> items = pathLevels.get(level);
                adapter.setItems(items);

                ((TextView) view).setCompoundDrawables(null, null, null, null);
                // Check marks are hidden when only the root crumb remains, since its entries are
                // the storage areas.
                if (crumbLayout.getChildCount() == 1) {
                    adapter.setShowSelection(false);
                } else {
                    adapter.setShowSelection(true);
                }
                crumbLayout.getChildAt(crumbLayout.getChildCount() - 1).setAlpha(1);
                if (crumbLayout.getChildCount() >= 2) {
                    crumbLayout.getChildAt(crumbLayout.getChildCount() - 2).setAlpha(0.5f);
                }
            } else if (adapter.folder == null || level == 0) {
                // Resets to the single root crumb and the storage list, replacing the sd default
                // crumbs built by useDefaultStorage or loadStorageList.
                crumbLayout.removeAllViews();
                crumbNames.clear();
                crumbNames.add(getResources().getString(R.string.root_storage));
                addCrumb(0);
                ArrayList<String> items = new ArrayList<>();
                items.add(getResources().getString(R.string.mobile_storage));
                items.add(getResources().getString(R.string.sd_storage));
                pathLevels.clear();
                pathLevels.add(items);
                adapter.setItems(items);
                adapter.setShowSelection(false);
            }
        }
    };

    /**
     * Set by exitWithResult; listeners and onActivityResult return early once it is true.
     */
    private boolean finishing = false;

    public void scrollCrumbsToEnd() {
        crumbScroll.post(new Runnable() {
            @Override
            public void run() {
                crumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (finishing)
            return;
        switch (view.getId()) {
            case R.id.iv_back:
                exitWithResult();
                break;
            case R.id.tv_new_folder:
                // With only the storage list on screen there is no directory to create a folder
                // in.
                if (pathLevels != null && pathLevels.size() == 1) {
                    Toast.makeText(this, getResources().getString(R.string.root_not_create), Toast.LENGTH_SHORT).show();
                    return;
                }
                final Dialog dialog = new Dialog(this, R.style.Dialog);
                dialog.setCancelable(true);
                View view1 = View.inflate(this, R.layout.dialog_create_folder, null);
                final EditText nameInput = (EditText) view1.findViewById(R.id.et_dialog_newfolder);
                View confirm = view1.findViewById(R.id.tv_dailog_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = nameInput.getText().toString().trim();
                        // The name is trimmed first, so blank input is refused and the dialog
                        // stays open.
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(SelectStorageActivity.this, getResources().getString(R.string.dir_name_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            createNewFolder(name);
                            dialog.dismiss();
                        }
                    }
                });
                view1.findViewById(R.id.tv_dailog_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view1);
                Display display = getWindowManager().getDefaultDisplay();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                // The dialog width is 80% of the display width, e.g. 864 px on a 1080 px wide
                // screen.
                p.width = (int) (display.getWidth() * 0.8);
                dialogWindow.setAttributes(p);
                try {
                    dialog.show();
                } catch (Exception ex) {
                    if (DebugLog.isDebug()) {
                        DebugLog.logException(ex);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates name inside adapter.folder, inserts it into the shown level, re-sorts that level and
     * makes the new folder the selection; an existing name or a failed mkdirs only shows a toast.
     * Because the adapter holds the same list, setItems just refreshes it.
     */
    private void createNewFolder(String name) {
        File file = new File(adapter.folder.getAbsolutePath() + "/" + name);
        if (!file.exists()) {
            if (file.mkdirs()) {
                pathLevels.get(pathLevels.size() - 1).add(name);
                Collections.sort(pathLevels.get(pathLevels.size() - 1), Collator.getInstance(Locale.ENGLISH));
                adapter.path = adapter.folder.getAbsolutePath() + "/" + file.getName();
                adapter.setItems(pathLevels.get(pathLevels.size() - 1));
                folderList.smoothScrollToPosition(pathLevels.get(pathLevels.size() - 1).indexOf(file.getName()));
                scrollCrumbsToEnd();
            } else {
                Toast.makeText(this, getResources().getString(R.string.create_dir_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.dir_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        if (finishing)
            return;
        // Selection marks are turned on first; the sd branch turns them off again through
        // useDefaultStorage.
        adapter.setShowSelection(true);
        if (pathLevels.size() == 1) {
            // At the root level the first entry opens phone storage, the other one the sd card.
            if (pathLevels.get(0).size() == 1 || (pathLevels.get(0).size() == 2 && index == 0)) {
                // Phone storage opens when it is the only entry, or the first of two.
                File[] files = new File(storageRoot).listFiles();
                if (files == null) {
                    // Unreadable storage: stay on the storage list.
                    return;
                }
                adapter.folder = new File(storageRoot);
                collectFolders(files);
                adapter.setItems(pathLevels.get(pathLevels.size() - 1));
                // Removes every crumb after the first along with its label, so the bar becomes
                // root then mobile; the bound check keeps the label removal in range when labels
                // and views differ in count.
                for (int i = crumbLayout.getChildCount() - 1; i > 0; i--) {
                    crumbLayout.removeViewAt(i);
                    if (i < crumbNames.size()) {
                        crumbNames.remove(i);
                    }
                }
                crumbNames.add(getResources().getString(R.string.mobile_storage));

                TextView tv = (TextView) crumbLayout.getChildAt(crumbLayout.getChildCount() - 1);
                tv.setCompoundDrawables(null, null, arrowDrawable, null);
                // The root crumb gets tag 0, the index of the storage list, so tapping it pops
                // back there.
                tv.setTag(crumbNames.size() - 2);
                tv.setOnClickListener(crumbClickListener);

                tv = addCrumb(crumbNames.size() - 1);
                tv.setAlpha(1);
                if (crumbLayout.getChildCount() >= 2) {
                    crumbLayout.getChildAt(crumbLayout.getChildCount() - 2).setAlpha(0.5f);
                }
            } else {
                // On API 23 and up read access is requested first; onPermissionsChecked then opens
                // the sd default whatever the answer.
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    checkAndRequestPermissions(this, 0,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            "permission_sdcard_is_first_request",
                            getString(R.string.request_permission_title),
                            getString(R.string.request_gallery_permission)
                    );
                } else {
                    useDefaultStorage();
                }

            }

        } else {
            // Descends into the tapped child; on a null listing adapter.folder is moved back so it
            // still matches the shown level.
            adapter.folder = new File(adapter.folder.getAbsolutePath() + "/" + adapter.getName(index));
            File[] files = adapter.folder.listFiles();
            if (files == null) {
                // Unreadable folder: stay on the current level.
                adapter.folder = adapter.folder.getParentFile();
                return;
            }
            collectFolders(files);
            // The level, label and crumb are pushed together so crumb index i keeps pointing at
            // pathLevels[i].
            crumbNames.add(adapter.getName(index));
            adapter.setItems(pathLevels.get(pathLevels.size() - 1));

            TextView tv = (TextView) crumbLayout.getChildAt(crumbLayout.getChildCount() - 1);
            tv.setCompoundDrawables(null, null, arrowDrawable, null);
            // The previous last crumb becomes a link to its own level, e.g. with labels [root,
            // mobile, DCIM] the mobile crumb gets tag 1.
            tv.setTag(crumbNames.size() - 2);
            tv.setOnClickListener(crumbClickListener);

            tv = addCrumb(crumbNames.size() - 1);
            tv.setAlpha(1);

            if (crumbLayout.getChildCount() >= 2) {
                crumbLayout.getChildAt(crumbLayout.getChildCount() - 2).setAlpha(0.5f);
            }
            scrollCrumbsToEnd();
        }
    }

    /**
     * Selects CommonUtil.getDcimDir, creating it if missing, rebuilds the crumbs from that
     * directory up to the sd root and shows the two storage entries without marks, as the sd
     * branch of loadStorageList does. pathLevels is left as it is; when reached from onItemClick
     * it holds only the storage list.
     */
    private void useDefaultStorage() {
        adapter.path = CommonUtil.getDcimDir();
        adapter.folder = new File(CommonUtil.getDcimDir());
        if(!adapter.folder.exists()){
            adapter.folder.mkdirs();
        }
        File tmp = adapter.folder;
        crumbLayout.removeAllViews();
        crumbNames.clear();
        do {
            crumbNames.add(tmp.getName());
            tmp = tmp.getParentFile();
        } while (!tmp.getAbsolutePath().equals(CommonUtil.rootPath));

        crumbNames.add(getResources().getString(R.string.sd_storage));
        crumbNames.add(getResources().getString(R.string.root_storage));

        Collections.reverse(crumbNames);
        TextView tv;
        for (int i = 0; i < crumbNames.size(); i++) {
            tv = addCrumb(i);
            if (i == crumbNames.size() - 1) {
                tv.setAlpha(1);
            } else {
                tv.setCompoundDrawables(null, null, arrowDrawable, null);
                tv.setOnClickListener(crumbClickListener);
                tv.setTag(i);
                tv.setAlpha(0.5f);
            }
        }
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.mobile_storage));
        items.add(getResources().getString(R.string.sd_storage));
        adapter.setItems(items);
        adapter.setShowSelection(false);
    }

    @Override
    protected void onPermissionsChecked(int requestCode, boolean granted) {
        super.onPermissionsChecked(requestCode, granted);
        // Called whether or not access was granted.
        useDefaultStorage();
    }

    /**
     * Saves the selection with a trailing slash, e.g. /storage/emulated/0/DCIM becomes
     * /storage/emulated/0/DCIM/; an empty selection keeps the stored path. It then releases the
     * adapter icons and the lists and finishes. finishing must be set first because the lists
     * become null.
     */
    private void exitWithResult() {
        finishing = true;
        if (!TextUtils.isEmpty(adapter.path)) {
            String path = adapter.path + "/";
            PrefsUtils.putString(this, "storage_path", path);
            CameraUtils.storagePath = path;
        }
        Intent t = new Intent(this, SettingActivity.class);
        setResult(Activity.RESULT_OK, t);
        adapter.setItems(null);
        if (pathLevels != null) {
            pathLevels.clear();
            pathLevels = null;
        }
        if (crumbNames != null) {
            crumbNames.clear();
            crumbNames = null;
        }
        arrowDrawable = null;
        finish();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also goes through exitWithResult, so leaving always sets RESULT_OK and saves any
        // selection.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if(finishing)
            return;
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            // The picked document tree comes back as the intent's data URI.
            Uri uri = resultData.getData();
            // A tree path ending in ':' names a volume's top level, and 'primary' is the id of
            // internal shared storage, so only a whole non-primary volume enables the sd card; its
            // URI, its root and the asked flag are stored.
            if (uri != null && ":".equals(uri.getPath().substring(uri.getPath().length() - 1))
                    && !uri.getPath().contains("primary")) {
                CommonUtil.rootPath = StorageHelper.getSdcardRoot();
                PrefsUtils.putString(this, "extra_sdcard_uri", uri.toString());
                PrefsUtils.putString(this, "extra_sdcard_root", CommonUtil.rootPath);
                PrefsUtils.putBoolean(this, "request_extra_sdcard", true);
            } else {
                CommonUtil.rootPath = null;
            }
        } else {
            // A cancelled picker drops the sd card; the list is reloaded in every case.
            CommonUtil.rootPath = null;
        }
        loadStorageList();
    }
}
