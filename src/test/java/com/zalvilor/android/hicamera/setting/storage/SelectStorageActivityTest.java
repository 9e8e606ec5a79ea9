/*
 * Drives the folder picker that chooses where photos are saved. It runs over a Robolectric
 * external storage whose root holds DCIM and whose saved choice starts as DCIM/Camera. Helpers
 * read the breadcrumb row and the FolderAdapter behind the folder list, and make folders through
 * the new-folder dialog. One test follows the whole path from the settings screen to the saved
 * preference and back. The other climbs the crumbs to the storage list, where making a folder is
 * refused.
 */
package com.zalvilor.android.hicamera.setting.storage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.android.cameralib.utils.CameraUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectStorageActivityTest {

    /**
     * Prefixes each crumb's text with a slash, so crumbs for root, phone storage and DCIM read
     * "/<root>/<phone>/DCIM".
     */
    private static String crumbs(Activity picker) {
        LinearLayout holder = picker.findViewById(R.id.ll_dire_holder);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < holder.getChildCount(); i++) {
            names.append('/').append(((TextView) holder.getChildAt(i)).getText());
        }
        return names.toString();
    }

    /**
     * Collects getName(i) for each row, in the adapter's order.
     */
    private static List<String> names(FolderAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getName(i));
        }
        return names;
    }

    private static void newFolder(Activity picker, String name) {
        picker.findViewById(R.id.tv_new_folder).performClick();
        // Idling lets any work posted by the click run before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_newfolder)).setText(name);
        dialog.findViewById(R.id.tv_dailog_confirm).performClick();
    }

    private File dcim;

    /** Phone storage as on a device: DCIM in the storage root; photos saved to DCIM/Camera. */
    @Before
    public void phoneStorage() {
        // Robolectric's public DCIM folder; its parent becomes the external storage root, so DCIM
        // sits directly under the root as on a device.
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // Cleared so no path left in the static field by an earlier test remains.
        CameraUtils.storagePath = null;
        // Stored with a trailing slash, the same form the picker saves later (dcim +
        // "/Trips/Best/").
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "storage_path", dcim + "/Camera/");
    }

    @Test
    public void browseMakeAFolderAndSelectItTheChoiceIsSavedAndHandedBack() {
        // mkdirs creates both Trips and Alps, so DCIM lists Trips beside Camera and Trips lists
        // Alps.
        new File(dcim, "Trips/Alps").mkdirs();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_change_storage).performClick();
        // Settings starts the picker for a result; the same request intent builds the picker and
        // later carries its answer back.
        ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
        SelectStorageActivity picker = Robolectric.buildActivity(SelectStorageActivity.class, asked.intent).setup().get();

        ListView folders = picker.findViewById(R.id.lv_folders);
        FolderAdapter adapter = (FolderAdapter) folders.getAdapter();
        String root = picker.getString(R.string.root_storage) + "/" + picker.getString(R.string.mobile_storage);
        // The list opens at DCIM, one level above the saved DCIM/Camera/ path.
        assertEquals("/" + root + "/DCIM", crumbs(picker));
        assertEquals(Arrays.asList("Camera", "Trips"), names(adapter));

        // Into Trips, then a new folder there, which becomes the choice.
        folders.performItemClick(null, 1, 0);
        // Clicking position 1, Trips, opens it and adds a crumb.
        assertEquals("/" + root + "/DCIM/Trips", crumbs(picker));
        assertEquals(Arrays.asList("Alps"), names(adapter));
        // Alps already exists, so the dialog refuses it with dir_exist.
        newFolder(picker, "Alps");
        assertEquals(picker.getString(R.string.dir_exist), ShadowToast.getTextOfLatestToast());
        // Best is created on disk, added to the list and becomes the choice that is saved.
        newFolder(picker, "Best");
        assertTrue(new File(dcim, "Trips/Best").isDirectory());
        assertEquals(Arrays.asList("Alps", "Best"), names(adapter));

        // The back arrow finishes the picker and saves the new folder, with a trailing slash, in
        // both the preference and CameraUtils.
        picker.findViewById(R.id.iv_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(dcim + "/Trips/Best/", PrefsUtils.getString(picker, "storage_path", ""));
        assertEquals(dcim + "/Trips/Best/", CameraUtils.getStoragePath(picker));

        // Delivers the picker's result code and intent to the settings screen, which shows the
        // path shortened to ".../Best".
        shadowOf(setting).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(".../Best", ((TextView) setting.findViewById(R.id.tv_storage_path)).getText().toString());
    }

    @Test
    public void aNewFolderIsRefusedAtTheStorageListAndACrumbGoesBackUp() {
        // Built without the settings intent; the crumbs still follow from the saved path set up
        // before.
        SelectStorageActivity picker = Robolectric.buildActivity(SelectStorageActivity.class).setup().get();
        LinearLayout holder = picker.findViewById(R.id.ll_dire_holder);

        // The "phone storage" crumb lists the storage's folders.
        holder.getChildAt(1).performClick();
        // The crumb at index 1 reopens the storage root; adapter.folder is the folder currently
        // listed.
        FolderAdapter adapter = (FolderAdapter) ((ListView) picker.findViewById(R.id.lv_folders)).getAdapter();
        assertEquals(dcim.getParentFile(), adapter.folder);
        assertTrue(names(adapter).contains("DCIM"));

        // The root crumb shows the storages, where no folder can be made.
        holder.getChildAt(0).performClick();
        // The crumb at index 0 shows the list of storages, with phone storage first.
        assertEquals(picker.getString(R.string.mobile_storage), adapter.getName(0));
        // Making a folder at this level is refused with root_not_create.
        picker.findViewById(R.id.tv_new_folder).performClick();
        assertEquals(picker.getString(R.string.root_not_create), ShadowToast.getTextOfLatestToast());
    }
}
