/*
 * Tests MaterialDataCenter's type and material lists: what it builds first from the database and
 * the built-in packs in the cache, and what replaces that once the server's replies arrive. It
 * also covers the "my" list (type -3) and status updates reaching cached Material objects. A
 * subscriber records each MaterialEvent as "action/category/type" so a test can wait for
 * particular events. tearDown unsubscribes it and destroys the center shared through getInstance.
 */
package com.zalvilor.android.hicamera.camera.mask.data;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.MaskLoader;
import com.zalvilor.android.hicamera.camera.mask.data.db.MaterialDao;
import com.zalvilor.android.hicamera.camera.mask.data.db.TypeDao;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;
import com.zalvilor.android.hicamera.camera.mask.event.MaterialEvent;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Types and materials from the database, the built-ins and the material server. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDataCenterTest {

    /**
     * Serves the type and material lists and packs such as material/mask/1001.zip from a temporary
     * copy of the server data.
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final MaterialDataCenter center = MaterialDataCenter.getInstance();
    /**
     * Each entry is "action/category/type"; for example an event with action 4, category 0 and
     * type -2 is stored as "4/0/-2".
     */
    private final List<String> events = new ArrayList<>();
    private final Subscriber<MaterialEvent> subscriber = new Subscriber<MaterialEvent>() {
        @Override
        public void onEvent(MaterialEvent event) {
            events.add(event.action + "/" + event.category + "/" + event.type);
        }
    };

    @Before
    public void setUp() {
        // The start's native-library step installs the built-in packs.
        shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
        NotificationCenter.getInstance().subscribe(MaterialEvent.class, subscriber);
    }

    @After
    public void tearDown() {
        NotificationCenter.getInstance().unsubscribe(MaterialEvent.class, subscriber);
        // The center comes from getInstance, so destroy keeps its cached lists from reaching the
        // next test.
        center.destroy();
    }

    @Test
    public void typesAndMaterialsComeFromTheDatabaseAndBuiltInsThenFromTheServer() throws Exception {
        TypeDao.insert(context, new ArrayList<>(Arrays.asList(type(9))));
        // 55 is an ordinary stored row; 100016 has the id of a built-in but doesn't show up in the
        // list checked below.
        MaterialDao.insert(context, Arrays.asList(material(-2, 55), material(-2, 100016)));

        // Before the server answers, category 0 lists -3, -2 and -1 ahead of the stored types 1
        // and 9, in ascending id order.
        assertEquals(Arrays.asList(-3, -2, -1, 1, 9), typeIds(center.getTypeList(context, 0)));
        // Stored rows (a built-in's row aside) and the built-in packs in the cache.
        assertEquals(Arrays.asList(55, 100015, 100017, 100018, 100019), ids(center.getMaterials(context, 0, -2)));

        // Waits until both events have been recorded, in either order, draining both loopers on
        // each try.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(LooperCenter.getInstance().getLooper("io")).idle();
            return events.contains("5/0/0") && events.contains("4/0/-2");
        });
        // The stored type 9 is gone and 2 has taken its place, so the server's types replace the
        // stored ones rather than adding to them.
        assertEquals(Arrays.asList(-3, -2, -1, 1, 2), typeIds(center.getTypeList(context, 0)));
        // The stored 55 is likewise replaced by the server's 1001, while the built-ins 100015 to
        // 100019 (without 100016) remain.
        assertEquals(Arrays.asList(1001, 100015, 100017, 100018, 100019), ids(center.getMaterials(context, 0, -2)));
        // The server's lists are stored for the next start.
        assertEquals(Arrays.asList(2), typeIds(TypeDao.query(context, 0)));
        // In the stored rows for type -2, 1001 is at index 2.
        Material served = MaterialDao.query(context, 0, -2).get(2);
        assertEquals(1001, served.id);
        // The stored URL is the server's base URL followed by /material/mask/1001.zip.
        assertEquals(local.server.url() + "/material/mask/1001.zip", served.url);
        // A material that comes from the server starts as INIT until it is downloaded.
        assertEquals(DownloadStatus.INIT, served.status);
    }

    @Test
    public void myListHasItsPlaceholderThenTheCollectedMaterialsWithFilesNewestFirst() {
        // Only 1001 gets an unpacked pack; 1002 is collected below but has no files in the cache.
        MaskLoader.unzipMask(context, new File(local.data, "material/mask/1001.zip"), "1001");
        for (int id : new int[]{1001, 1002, 100015}) {
            Material m = material(-2, id);
            m.collect = 1;
            MaterialDao.insert(context, m);
        }
        // 100015 was collected a month after 1001.
        SQLiteDatabase db = DatabaseHelper.get(context);
        db.execSQL("update material set update_time = ? where id = ?", new Object[]{"1700000000000", 1001});
        // The two times differ by 2,592,000,000 ms (30 days), so with newest first 100015 comes
        // before 1001.
        db.execSQL("update material set update_time = ? where id = ?", new Object[]{"1702592000000", 100015});
        DatabaseHelper.close(db);

        List<Material> my = center.getMaterials(context, 0, -3);

        // Index 0 is the list's fixed first entry, with typeId -100001 and status DOWNLOADED.
        assertEquals(-100001, my.get(0).typeId);
        assertEquals(DownloadStatus.DOWNLOADED, my.get(0).status);
        assertEquals(Arrays.asList(100015, 1001), ids(my.subList(1, my.size())));
        // 1002's pack is gone from the cache: it is no longer collected.
        assertFalse(MaterialDao.isCollected(context, 0, 1002));
        assertTrue(MaterialDao.isCollected(context, 0, 100015));
        assertTrue(new File(HiApplication.cacheDirPath, "mask/100015/data.json").exists());
    }

    /** A status update reaches the cached copy even when its id equals its type's id. */
    @Test
    public void aStatusUpdateReachesTheCachedCopyWhoseIdIsItsTypesId() {
        // The id and the typeId are both 2.
        MaterialDao.insert(context, material(2, 2));
        // This is the center's own cached object, kept to see whether the later update reaches it.
        Material cached = center.getMaterials(context, 0, 2).get(0);

        // A separate object with the same typeId and id; the update must find the cached copy by
        // these values rather than by identity.
        Material update = material(2, 2);
        update.status = DownloadStatus.DOWNLOADED;
        center.updateDownloadStatus(0, update);

        assertEquals(DownloadStatus.DOWNLOADED, cached.status);
        // The update also posts an event for category 0 and type 2.
        assertTrue(events.contains("4/0/2"));
    }

    private static Material material(int typeId, int id) {
        // Only typeId and id are set; all other fields keep what the constructor gives them.
        Material m = new Material();
        m.typeId = typeId;
        m.id = id;
        return m;
    }

    private static Type type(int id) {
        Type type = new Type();
        type.id = id;
        return type;
    }

    /**
     * Maps materials to their ids so that whole lists can be compared with assertEquals.
     */
    private static List<Integer> ids(List<Material> materials) {
        List<Integer> ids = new ArrayList<>();
        for (Material m : materials) {
            ids.add(m.id);
        }
        return ids;
    }

    /**
     * The same mapping for types.
     */
    private static List<Integer> typeIds(List<Type> types) {
        List<Integer> ids = new ArrayList<>();
        for (Type t : types) {
            ids.add(t.id);
        }
        return ids;
    }
}
