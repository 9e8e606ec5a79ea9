/*
 * Shows a share screen for one photo, plus shortcuts that reopen MainActivity in camera,
 * fun-camera or edit mode. initViews reads the photo path and toolbar styling from intent extras
 * and turns the path into a shareable Uri. It also wires every share row to onClick. onClick maps
 * the tapped row to a target package, checks that the package is installed and calls shareImage.
 * shareImage builds an ACTION_SEND image intent, either aimed at that package or left open so the
 * system lets the user pick an app.
 */
package com.zalvilor.android.hicamera.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.CompatUtils;
import com.zalvilor.android.hicamera.MainActivity;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.view.IconMenuLyt;
import com.ralsadex.framework.log.DebugLog;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initViews; callers put them on the Intent that starts this
     * activity.
     */
    public static final String PHOTO_PATH = "photoPath";
    public static final String TOOLBAR_BG_COLOR = "toolbarbgcolor";
    public static final String TOOLBAR_TEXT_COLOR = "toolbartextcolor";
    public static final String IS_ALICE = "isalice";
    public static final String TITLE_LOCATION_CENTER = "titlelocationcenter";

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Appended to the app's package name to form the FileProvider authority, which has to match
     * the provider declared for the app.
     */
    protected static final String FILE_PROVIDER_SUFFIX = ".fileProvider";

    private ImageView homeView;
    private IconMenuLyt facialMenu;
    private IconMenuLyt funMenu;
    private IconMenuLyt editMenu;

    /**
     * Stays null when the path extra is missing or empty, or when FileProvider throws; shareImage
     * then returns false and nothing is sent.
     */
    private Uri photoUri = null;
    /**
     * 0 means not set: initViews applies the colour only when it is non-zero, so a fully
     * transparent black cannot be requested.
     */
    private int toolbarBgColor = 0;
    private int toolbarTextColor = 0;
    private boolean titleCentered = false;
    private boolean isAlice = false;

    private int editRequestCode = 0;
    private LinearLayout moreLayout;
    private ImageView whatsappIcon;
    private TextView whatsappText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout_resource);
        initViews();
        facialMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(ShareActivity.this, "share_beautycam");
                Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole task, this screen included, so
                // MainActivity starts fresh; only the action string tells the three menu entries
                // apart.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction("action_camera");
                startActivity(intent);
            }
        });
        funMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(ShareActivity.this, "share_funcam");
                Intent intent1 = new Intent(ShareActivity.this, MainActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent1.setAction("action_glcamera");
                startActivity(intent1);
            }
        });
        editMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(ShareActivity.this, "share_edit");
                Intent intent2 = new Intent(ShareActivity.this, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.setAction("action_edit");
                startActivity(intent2);
            }
        });
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(ShareActivity.this, "share_mianpage");
                Intent intent3 = new Intent(ShareActivity.this, MainActivity.class);
                // No flags here, so MainActivity is stacked on the current task and this screen
                // stays behind it.
                startActivity(intent3);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data for editRequestCode is forwarded, nested whole as
        // the "data" extra; any other result just opens MainActivity.
        if(requestCode == editRequestCode && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("action_edit");
            intent.putExtra("data", data);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    public void initViews() {
        moreLayout = findViewById(R.id.ll_more);
        whatsappIcon = findViewById(R.id.iv_whatspp);
        whatsappText = findViewById(R.id.tv_whatspp);
        // On Android N and later with CompatUtils.isSupported(), the WhatsApp slot becomes a
        // generic share entry and "more" is hidden. onClick checks the same condition, so the two
        // must change together. INVISIBLE keeps the slot's space so the row does not shift.
        if(CompatUtils.isSupported() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            whatsappIcon.setImageResource(R.drawable.icon_share_share);
            whatsappText.setText(R.string.share_more);
            moreLayout.setVisibility(View.INVISIBLE);
        }
        facialMenu = findViewById(R.id.v_facial);
        funMenu = findViewById(R.id.v_fun);
        editMenu = findViewById(R.id.v_edit);
        homeView = findViewById(R.id.v_goHome);
        // The path may be absent; TextUtils.isEmpty treats null and "" alike.
        String path = getIntent().getStringExtra(PHOTO_PATH);
        toolbarBgColor = getIntent().getIntExtra(TOOLBAR_BG_COLOR, 0);
        toolbarTextColor = getIntent().getIntExtra(TOOLBAR_TEXT_COLOR, 0);
        titleCentered = getIntent().getBooleanExtra(TITLE_LOCATION_CENTER, false);
        isAlice = getIntent().getBooleanExtra(IS_ALICE, false);

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    photoUri = FileProvider.getUriForFile(this, getPackageName()
                        + FILE_PROVIDER_SUFFIX, file);
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        DebugLog.logException(e);
                    }
                }
            } else {
                photoUri = Uri.fromFile(file);
            }
        }
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_ins).setOnClickListener(this);
        findViewById(R.id.ll_twittier).setOnClickListener(this);
        findViewById(R.id.ll_tumblr).setOnClickListener(this);
        findViewById(R.id.ll_whatsapp).setOnClickListener(this);
        // The listener is set even when the row was hidden above; an INVISIBLE view receives no
        // clicks.
        findViewById(R.id.ll_more).setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        if(toolbarBgColor != 0) {
            findViewById(R.id.title).setBackgroundColor(toolbarBgColor);
        }
        if(toolbarTextColor != 0) {
            ((TextView)findViewById(R.id.tv_title)).setTextColor(toolbarTextColor);
        }
        if(titleCentered) {
            ((TextView)findViewById(R.id.tv_title)).setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays empty for ids the switch does not handle, which then fall through to the "not
        // installed" toast.
        String pkg = "";
        switch (v.getId()) {
            case R.id.ll_ins:
                pkg = INSTAGRAM_PACKAGE;
                break;
            case R.id.ll_facebook:
                pkg = FACEBOOK_PACKAGE;
                break;
            case R.id.ll_twittier:
                pkg = TWITTER_PACKAGE;
                break;
            case R.id.ll_tumblr:
                pkg = getString(R.string.packageName_tumblr);
                break;
            case R.id.ll_whatsapp:
                // Same condition as in initViews: when the slot shows the generic share icon, it
                // shares with no package instead of targeting WhatsApp.
                if(CompatUtils.isSupported()) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareImage(this, null, "", "", photoUri);
                        return;
                    } else {
                        pkg = getString(R.string.packageName_whatsapp);
                    }
                } else {
                    pkg = getString(R.string.packageName_whatsapp);
                }
                break;
            case R.id.ll_more:
                shareImage(this, null, "", "", photoUri);
                return;
            case R.id.iv_back:
                Analytics.getInstance().trackEvent(ShareActivity.this, "share_back");
                finish();
                return;
        }
        // The toast covers only a missing or empty package; a false result from shareImage, such
        // as from a null photoUri, gives no feedback.
        if(!TextUtils.isEmpty(pkg) && isAppInstalled(ShareActivity.this, pkg)) {
            shareImage(ShareActivity.this, pkg, "", "", photoUri);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.share_not_install), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The argument is a package name; getPackageInfo throws NameNotFoundException when the package
     * is absent, which leaves pi null and gives false.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        if (uri == null) {
            return false;
        }
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi != null;
    }

    /**
     * Sends the image with ACTION_SEND, limited to the given package when it is not null.
     */
    public boolean shareImage(Activity context, String pkg, String title, String text, Uri imagePath) {
        if (imagePath == null) {
            return false;
        }
        try {
            // Repeats the installed check so that callers other than onClick get the same guard.
            if(pkg != null && !isAppInstalled(context, pkg)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/" + "*");
            intent.putExtra(Intent.EXTRA_STREAM, imagePath);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            // Lets the receiving app read the content Uri built from FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (pkg != null) {
                // Instagram gets the fixed tag text and a clipboard copy with a tip toast, and
                // Facebook gets the tag text only; any other package keeps the text argument,
                // which onClick passes as "".
                switch (pkg) {
                    case INSTAGRAM_PACKAGE:
                        text = "#demoapp @demoapp_team";
                        copyToClipboard(context, "#demoapp @demoapp_team");
                        Toast.makeText(context, context.getResources().getString(R.string.share_ins_clip_tips), Toast.LENGTH_LONG).show();
                        break;
                    case FACEBOOK_PACKAGE:
                        text = "#demoapp @demoapp_team";
                        break;
                    default:

                }
                // EXTRA_TEXT and the package are set only for a targeted share, so chooser shares
                // carry the image alone.
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setPackage(pkg);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "alice_clip" is only the clip's description label; the text is what gets pasted.
        ClipData clipData = ClipData.newPlainText("alice_clip", text);
        clipboardManager.setPrimaryClip(clipData);
    }

}
