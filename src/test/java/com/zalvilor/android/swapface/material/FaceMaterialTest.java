/*
 * Follows a swap-face material from the type list fetched from the local server, through a tap on
 * its page, to the installed file that reaches a SwapFaceListener. The type list starts empty and
 * is filled in the background; a FaceMateriaEvent with action 5 marks that it is ready. Host
 * stands where the swap-face screen would: it hears download events, unzips finished category "3"
 * packs and republishes each as an action 3 event. After that event the tapped material reads
 * DOWNLOADED and is passed to onSwapFace.
 */
package com.zalvilor.android.swapface.material;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.camera.TripleStringUtils;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskLoader;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.swapface.SwapFaceListener;
import com.zalvilor.android.swapface.component.TextIconTypeAdapter;
import com.zalvilor.android.swapface.material.data.FaceMaterialUtil;
import com.zalvilor.android.swapface.material.event.FaceMateriaEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The swap-face materials: types from the server stand-in, a tapped material downloaded, installed and handed on. */
@RunWith(RobolectricTestRunner.class)
public class FaceMaterialTest {

    @Rule
    public LocalServerRule local = new LocalServerRule();

    /** Hosts the material pages as the swap-face screen does: installs a finished pack (category 3) and tells the pages. */
    public static class Host extends FragmentActivity implements SwapFaceListener {
        /**
         * Every material passed to onSwapFace, in order and with repeats, so the test can count
         * them.
         */
        final List<FaceMaterial> chosen = new ArrayList<>();
        private final Subscriber<WinkEvent> relay = new Subscriber<WinkEvent>() {
            @Override
            public void onEvent(WinkEvent event) {
                // parseTriple splits the task key into three parts; a null result or a first part
                // other than "3" leaves the event unhandled, and the third part names the unzip
                // target.
                String[] key = TripleStringUtils.parseTriple(event.entity.getKey());
                if (event.event == 1 && key != null && "3".equals(key[0])) {
                    DownloadTask task = event.entity;
                    if (task.getState() == DownloadState.completed.value()
                            && !MaskLoader.unzipMask(Host.this, new File(task.getFilePath()), key[2])) {
                        // A completed pack that fails to unzip is set back to stopped, so the
                        // event republished below does not report it as completed.
                        task.setState(DownloadState.stopped);
                    }
                    // Every category "3" event is republished as action 3, whatever its state,
                    // wrapping the task in a status-changed WinkEvent.
                    FaceMateriaEvent installed = new FaceMateriaEvent();
                    installed.action = 3;
                    installed.winkEvent = WinkEvent.statusChanged(task, null);
                    NotificationCenter.getInstance().publish(installed);
                }
            }
        };

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Host hears download events from its creation on.
            NotificationCenter.getInstance().subscribe(WinkEvent.class, relay);
        }

        @Override
        public void onSwapFace(FaceMaterial material) {
            chosen.add(material);
        }
    }

    @Test
    public void aTappedMaterialDownloadsFromTheServerInstallsAndIsHandedOn() throws Exception {
        final List<Integer> actions = new ArrayList<>();
        // Records the action of every FaceMateriaEvent published during the test.
        NotificationCenter.getInstance().subscribe(FaceMateriaEvent.class, new Subscriber<FaceMateriaEvent>() {
            @Override
            public void onEvent(FaceMateriaEvent event) {
                actions.add(event.action);
            }
        });
        // The list is empty until the fetch has finished.
        assertTrue(FaceMaterialMgr.getInstance().getTypeList().isEmpty());
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return actions.contains(5);
        });
        List<FaceMaterialType> types = FaceMaterialMgr.getInstance().getTypeList();
        assertEquals("classic", types.get(0).name);
        final FaceMaterial material = types.get(0).materials.get(0);
        assertEquals(31, material.typeId);
        assertEquals(DownloadStatus.INIT, material.status);
        // A material not yet downloaded has status INIT and no local path.
        assertNull(FaceMaterialUtil.getMaterialPath(material));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(android.R.id.custom);
        host.setContentView(pager);
        pager.setAdapter(new TextIconTypeAdapter(host.getSupportFragmentManager(), types, host));
        // Idling lets the pager create its first page, whose view is the material grid.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) pager.getChildAt(0);
        grid.performItemClick(null, 0, 0);
        // The tap marks the material DOWNLOADING at once, before any idling.
        assertEquals(DownloadStatus.DOWNLOADING, material.status);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !host.chosen.isEmpty();
        });
        assertEquals(DownloadStatus.DOWNLOADED, material.status);
        // The installed image shows the material colour at (8, 8).
        assertEquals(Color.rgb(30, 80, 200), BitmapFactory.decodeFile(FaceMaterialUtil.getMaterialPath(material)).getPixel(8, 8));

        // A second tap on the downloaded material is passed on at once, with no wait.
        grid.performItemClick(null, 0, 0);
        assertEquals(2, host.chosen.size());
    }
}
