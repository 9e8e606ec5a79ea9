/*
 * Tests the material grid fragment inside a small host activity under Robolectric, with material
 * downloads served by LocalServerRule's server. Each test adds the fragment with show, waits for
 * its items by looping await over idle, then taps cells with performItemClick. It then checks the
 * tapped Material's status, the files unpacked under HiApplication.cacheDirPath, the MaterialDao
 * rows and what the host was handed. Work posted to the main looper and the "io" looper only runs
 * when idle drains them, so every wait drains both before testing its condition. tearDown destroys
 * the activity and calls destroy on the MaterialDataCenter that every test reaches through
 * getInstance.
 */
package com.zalvilor.android.hicamera.camera.mask;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.briteria.wink.Wink;
import com.briteria.wink.request.DownloadState;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.MaterialDataCenter;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.content.LocalServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The mask camera's material data side: the material grid's taps, downloads through Wink from the server stand-in, installs and the "my" list. */
@RunWith(RobolectricTestRunner.class)
public class MaskMaterialFragmentTest {

    /**
     * Hosts the grid as the mask camera screen does: takes the chosen material, and the screen's
     * relay passes a download's state on to the grid once a finished pack is installed.
     */
    public static class Host extends FragmentActivity implements MaterialDownloadListener {
        /**
         * Materials passed to onMaterialDownloaded, in call order; the tests read get(0) as the
         * material the grid handed over first.
         */
        final List<Material> chosen = new ArrayList<>();
        /**
         * A MaskCameraActivity.DownloadRelay bound to this host; it is subscribed for WinkEvent in
         * onCreate and unsubscribed in onDestroy, so the two calls must stay paired.
         */
        private final Subscriber<WinkEvent> relay = new MaskCameraActivity.DownloadRelay(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container gets android.R.id.custom so that show can add the fragment into it by
            // that id.
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.custom);
            setContentView(content);
            // Subscribing here and unsubscribing in onDestroy ties the relay's lifetime to the
            // activity's.
            NotificationCenter.getInstance().subscribe(WinkEvent.class, relay);
        }

        @Override
        protected void onDestroy() {
            NotificationCenter.getInstance().unsubscribe(WinkEvent.class, relay);
            super.onDestroy();
        }

        @Override
        public void onMaterialDownloaded(Material material) {
            chosen.add(material);
        }

        @Override
        public void onMaterialFailed(Material material) {
        }
    }

    /**
     * Before each test this copies the server data into a temporary folder, starts the server and
     * points the portal URL property at it; afterwards it stops the server.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private ActivityController<Host> controller;
    private Host host;
    private GridView grid;

    @Before
    public void setUp() {
        // Runs whatever is already queued on the "io" looper before the activity is built, so that
        // work can't interleave with the test's own steps.
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
        // setup() takes the activity through create, start and resume, so onCreate has subscribed
        // the relay before any test step.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    @After
    public void tearDown() {
        // The grid and the host leave the event bus.
        controller.pause().stop().destroy();
        // The center is shared through getInstance, so its cached lists would otherwise carry into
        // the next test.
        MaterialDataCenter.getInstance().destroy();
    }

    private void show(int category, int mode, int type) {
        MaskMaterialFragment fragment = MaskMaterialFragment.newInstance(category, mode, type);
        // commitNow creates the fragment's view synchronously, so getView on the next line is not
        // null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        grid = (GridView) fragment.getView().findViewById(R.id.grid_view);
    }

    private static void idle() {
        // The main looper is drained first, then "io"; a task on "io" that posts back to main only
        // runs on the next call, which is why the waits call idle in a loop.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
    }

    /** The grid position of material id, or -1. */
    private int position(int id) {
        // The cast requires getAdapter() to return a WrapperListAdapter; the loop walks the
        // wrapped adapter's items.
        ListAdapter adapter = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Entries that aren't a Material are skipped, as are materials with another id.
            if (item instanceof Material && ((Material) item).id == id) {
                return i;
            }
        }
        return -1;
    }

    private Material tap(int id) {
        // If the id isn't listed, position is -1 and the click and getItem below use -1.
        int position = position(id);
        grid.performItemClick(null, position, position);
        // The tests read status from this returned object after later idles, so it must be the
        // object the grid's adapter holds at that position.
        return (Material) grid.getAdapter().getItem(position);
    }

    @Test
    public void aMaskThatFailsToDownloadIsMarkedFailedThenDownloadsInstallsAndIsChosen() throws Exception {
        // MODE_BROWSE with type -2 lists category 0's materials, where 1001 comes from the server.
        show(0, MaskMaterialFragment.MODE_BROWSE, -2);
        await(() -> {
            idle();
            return position(1001) >= 0;
        });
        // Moving 1001.zip out of material/mask leaves the server nothing at the pack's path, so
        // the first download must end FAILED.
        File pack = new File(local.data, "material/mask/1001.zip");
        File moved = new File(local.data, "1001.zip");
        assertTrue(pack.renameTo(moved));

        final Material material = tap(1001);
        // The tap alone, before any idle, sets the status to DOWNLOADING.
        assertEquals(DownloadStatus.DOWNLOADING, material.status);
        await(() -> {
            idle();
            return material.status == DownloadStatus.FAILED;
        });

        // With the pack back in place, tapping a FAILED material downloads again.
        assertTrue(moved.renameTo(pack));
        tap(1001);
        await(() -> {
            idle();
            return material.status == DownloadStatus.DOWNLOADED;
        });
        // A finished download is unpacked to mask/1001 in the cache; MaskLoader finds 2 masks
        // there and the DOWNLOADED status is stored.
        assertTrue(new File(HiApplication.cacheDirPath, "mask/1001/data.json").exists());
        assertEquals(2, MaskLoader.loadMasks(new File(HiApplication.cacheDirPath, "mask/1001")).size());
        assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.queryStatus(host, material));

        // A third tap on a DOWNLOADED material chooses it: the host gets it, the row is marked
        // collected, and it sits at index 1 of the type -3 list, after the entry at index 0.
        tap(1001);
        idle();
        assertEquals(1001, host.chosen.get(0).id);
        assertTrue(MaterialDao.isCollected(host, 0, 1001));
        assertEquals(1001, MaterialDataCenter.getInstance().getMaterials(host, 0, -3).get(1).id);
    }

    @Test
    public void aFrameWinkAlreadyHoldsIsCopiedIntoTheCacheAtOnceAndChosen() throws Exception {
        // Category 1 lists frames; 2001's file on the server is material/frame/2001.png.
        show(1, MaskMaterialFragment.MODE_BROWSE, -2);
        await(() -> {
            idle();
            return position(2001) >= 0;
        });
        String url = ((Material) grid.getAdapter().getItem(position(2001))).url;
        // Downloads the same URL through Wink first, tagged "earlier", and waits until Wink's
        // first task reports completed.
        Wink.getInstance().download(url, "earlier");
        await(() -> Wink.getInstance().getTasks().get(0).getState() == DownloadState.completed.value());

        // No idle follows this tap: the DOWNLOADED status and the cache copy below come straight
        // from the file Wink already holds.
        Material frame = tap(2001);

        assertEquals(DownloadStatus.DOWNLOADED, frame.status);
        // A byte-for-byte comparison of the served png with frame/2001/frame in the cache.
        assertArrayEquals(Files.readAllBytes(new File(local.data, "material/frame/2001.png").toPath()),
                Files.readAllBytes(new File(HiApplication.cacheDirPath, "frame/2001/frame").toPath()));
        assertEquals(2001, host.chosen.get(0).id);
        assertTrue(MaterialDao.isCollected(host, 1, 2001));
    }

    @Test
    public void theMyListChoosesACollectedMaterialAndDeletesOneInDeleteMode() {
        Material builtIn = new Material(0, -2, 100015, 1);
        // The row is stored before show, so the type -3 list reads it when the fragment loads.
        MaterialDao.insert(host, builtIn);
        show(0, MaskMaterialFragment.MODE_EDIT, -3);
        // Position 0 holds an entry whose typeId is -100001, not a stored material.
        assertEquals(-100001, ((Material) grid.getAdapter().getItem(0)).typeId);

        tap(100015);
        assertEquals(100015, host.chosen.get(0).id);

        // Clicking position 0 puts the cells in delete mode, as the visible mask_del on the
        // following lines shows.
        grid.performItemClick(null, 0, 0);
        // getView builds a fresh cell for 100015's position to inspect its delete button.
        View cell = grid.getAdapter().getView(position(100015), null, grid);
        View delete = cell.findViewById(R.id.mask_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertEquals(-1, position(100015));
        assertFalse(MaterialDao.isCollected(host, 0, 100015));
        // After the delete, the type -3 list holds only its position-0 entry, so its size is 1.
        assertEquals(1, MaterialDataCenter.getInstance().getMaterials(host, 0, -3).size());
        // The built-in pack itself stays installed.
        assertTrue(new File(HiApplication.cacheDirPath, "mask/100015/data.json").exists());
    }
}
