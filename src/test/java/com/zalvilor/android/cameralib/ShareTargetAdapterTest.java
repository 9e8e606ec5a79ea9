/*
 * Binds two ShareTargetAdapter rows directly, without a RecyclerView. One entry names an installed
 * package and the other gives only an icon resource. The package entry must show some drawable, so
 * the test's own package is used because it is surely installed. The icon entry must show exactly
 * that resource, checked through Robolectric's record of the resource a drawable was created from.
 */
package com.zalvilor.android.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.zalvilor.android.cameralib.utils.PackeInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTargetAdapterTest {

    @Test
    public void eachRowShowsItsTargetsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackeInfoBean app = new PackeInfoBean();
        app.packageName = activity.getPackageName();
        PackeInfoBean more = new PackeInfoBean();
        // There is no package name here, so only iconRes can supply the row's icon.
        more.iconRes = R.drawable.icon_share_share;
        ShareTargetAdapter adapter = new ShareTargetAdapter(activity, Arrays.asList(app, more));
        FrameLayout parent = new FrameLayout(activity);

        RecyclerView.ViewHolder appRow = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(appRow, 0);
        assertNotNull(((ShareTargetAdapter.ShareViewHolder) appRow).iconView.getDrawable());
        RecyclerView.ViewHolder moreRow = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(moreRow, 1);
        assertEquals(R.drawable.icon_share_share,
                shadowOf(((ShareTargetAdapter.ShareViewHolder) moreRow).iconView.getDrawable()).getCreatedFromResId());
    }
}
