/*
 * Runs BaseActivity's permission flow under Robolectric through a small subclass that asks for the
 * camera permission with request code 7. Each test grants or denies the permission on the shadow
 * application, then feeds results in through onRequestPermissionsResult. CameraScreen records
 * every onPermissionsChecked callback, so the tests can compare the exact sequence. The denial
 * test then builds PermissionAccessActivity from the intent the screen started, and checks its
 * Back key and its two buttons.
 */
package com.zalvilor.android.ui.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import com.zalvilor.android.hicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static class CameraScreen extends BaseActivity {
        final List<String> checked = new ArrayList<>();

        @Override
        protected void onPermissionsChecked(int requestCode, boolean isRequested) {
            // Stored as "requestCode:isRequested": "7:false" when the permission was already held
            // and no system request was made, "7:true" after a request is answered with a grant.
            checked.add(requestCode + ":" + isRequested);
        }
    }

    /** Each test asks under its own key: the "first request" mark outlives a test in PrefsUtils. */
    private CameraScreen request(String firstRequestKey) {
        // setup() takes the activity through create, start and resume, so it can start activities
        // and request permissions before the call below.
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class).setup().get();
        screen.checkAndRequestPermissions(screen, 7, CAMERA, firstRequestKey, "", "");
        return screen;
    }

    @Test
    public void grantedPermissionsAreCheckedAtOnceAndAGrantAfterTheRequestToo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(Arrays.asList("7:false"), request("granted").checked);

        // With the permission revoked, the same call now goes to the system request, which the
        // shadow activity records with its code and permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraScreen screen = request("granted");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(CAMERA, asked.requestedPermissions);
        // This is a new screen, so its list holds only the callback from this grant and not the
        // earlier "7:false".
        screen.onRequestPermissionsResult(7, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("7:true"), screen.checked);
    }

    @Test
    public void aDenialOpensTheAccessPageWhoseButtonsOpenSettingsOrExit() {
        CameraScreen screen = request("denied");
        screen.onRequestPermissionsResult(7, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(PermissionAccessActivity.class.getName(), page.getComponent().getClassName());
        // A denial starts the access page and does not report a check.
        assertTrue(screen.checked.isEmpty());

        // Asked again after "don't ask again": the page opens without a system request.
        CameraScreen again = request("denied");
        // The key "denied" was used above, so this second request opens the access page directly.
        assertEquals(PermissionAccessActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The page is built from the very intent the screen started, so it gets whatever extras
        // the screen put on it.
        PermissionAccessActivity access = Robolectric.buildActivity(PermissionAccessActivity.class, page).setup().get();
        // Back returns true, meaning the page handles the key itself.
        assertTrue(access.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        access.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(access).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", access.getPackageName(), null), settings.getData());
        assertTrue(access.isFinishing());

        // A second page is built for the exit button because the first one is already finishing.
        PermissionAccessActivity exit = Robolectric.buildActivity(PermissionAccessActivity.class, page).setup().get();
        exit.findViewById(R.id.tv_exit).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue("the screens below finish too", again.isFinishing());
    }
}
