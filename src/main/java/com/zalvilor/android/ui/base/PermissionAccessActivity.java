/*
 * Screen shown when permissions are missing, started with the permission names in
 * EXTRA_PERMISSIONS. BaseActivity's hooks set the layout and bind the views. initData then
 * rechecks camera, storage and coarse location and picks the illustration, and for location also
 * the background and texts. Confirm opens this app's system settings page and closes the screen.
 * Exit either just closes it or exits the whole app.
 */
package com.zalvilor.android.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.android.base.utils.AppUtils;
import com.zalvilor.android.hicamera.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionAccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmButton;
    private TextView exitButton;
    private ImageView illustration;
    private TextView contentText;
    public static final String EXTRA_PERMISSIONS = "Permissions";
    private List<String> permissions = null;
    private View background = null;
    private boolean needsSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        // Sets the Analytics page key explicitly instead of relying on the class name.
        tag = "PermissionAccessActivity";
        setContentView(R.layout.activity_permission_access);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        exitButton = (TextView) findViewById(R.id.tv_exit);
        contentText = (TextView) findViewById(R.id.tv_content);
        illustration = (ImageView) findViewById(R.id.tv_img);
        background = findViewById(R.id.rl_bg);
    }

    @Override
    protected void initData() {
        super.initData();
        confirmButton.getPaint().setFakeBoldText(true);
        exitButton.getPaint().setFakeBoldText(true);

        permissions = new ArrayList<>();
        // Callers must put EXTRA_PERMISSIONS in the intent, since the contains checks below run on
        // this list.
        permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        confirmButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        boolean checkCamera = false;
        boolean checkStorge = false;
        boolean checkLocation = false;

        // A permission counts only if it is both listed and still not granted, so one granted in
        // the meantime no longer changes the screen.
        if (permissions.contains(Manifest.permission.CAMERA) &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkCamera = true;
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkStorge = true;
        }
        if (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkLocation = true;
            // Only a missing location permission sets this, and it makes exit just close the page.
            needsSettings = true;
        }

        // The order sets the look: camera plus storage shows the combined image, and camera alone
        // its own image. Location applies only when camera isn't missing. For example, missing
        // storage and location fails the first two tests and gets the location look. Storage alone
        // keeps the layout defaults.
        if (checkStorge && checkCamera) {
            illustration.setImageResource(R.drawable.image_permission_both);
        } else if (checkCamera) {
            illustration.setImageResource(R.drawable.image_permission_camera);
        } else if (checkLocation) {
            background.setBackgroundColor(getResources().getColor(R.color.permission_location_bg));
            contentText.setText(getResources().getString(R.string.grant_access_content_location));
            exitButton.setText(getResources().getString(R.string.back));
            illustration.setImageResource(R.drawable.image_permission_location);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_confirm:
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a package-scheme URI for this app, so the settings screen opens on its
                // details page, where permissions can be granted by hand.
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
                // Finishing first means returning from settings doesn't land back on this page.
                finish();
                break;

            case R.id.tv_exit:
                // Missing location permission only closes this page; otherwise the app exits
                if (needsSettings) {
                    finish();
                } else {
                    AppUtils.exit();
                }
                break;
        }
    }

    /**
     * Swallowing back leaves the confirm and exit buttons as the only ways to leave this page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;    // back key is consumed
        }
        return super.onKeyDown(keyCode, event);
    }
}
