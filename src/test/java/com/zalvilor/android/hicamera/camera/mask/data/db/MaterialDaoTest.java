/*
 * Tests MaterialDao and TypeDao directly on the app database under Robolectric. It covers how
 * material rows are keyed, what status a stored download reads back with, and how status and
 * collect updates spread across a material's rows. It also covers how types are replaced per
 * category and ordered when read.
 */
package com.zalvilor.android.hicamera.camera.mask.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.camera.mask.data.model.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The material store's rules. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a material with its category, type, id and status set.
     */
    private static Material material(int category, int typeId, int id, DownloadStatus status) {
        Material m = new Material();
        m.category = category;
        m.typeId = typeId;
        m.id = id;
        m.status = status;
        return m;
    }

    @Test
    public void rowsAreKeyedByCategoryTypeAndIdAndAStoredDownloadReadsBackFailed() {
        Material downloading = material(0, -2, 7, DownloadStatus.DOWNLOADING);
        // The first two rows share category 0, type -2 and id 7, so (0, -2) ends with one row for
        // 7 plus one for 8, which makes 2 in all; the rows in type 3 and in category 1 are kept
        // apart.
        MaterialDao.insert(context, Arrays.asList(downloading, material(0, -2, 7, DownloadStatus.INIT),
                material(0, 3, 7, DownloadStatus.INIT), material(1, -2, 7, DownloadStatus.INIT)));
        MaterialDao.insert(context, material(0, -2, 8, DownloadStatus.INIT));

        assertEquals(2, MaterialDao.query(context, 0, -2).size());
        assertEquals(1, MaterialDao.query(context, 0, 3).size());
        // A download the app was killed in can't resume: it reads back as failed.
        assertEquals(DownloadStatus.FAILED, MaterialDao.query(context, 0, -2).get(0).status);

        // Status and collect are written to every type's row of the material, only in its category.
        downloading.status = DownloadStatus.DOWNLOADED;
        downloading.collect = 1;
        // Matching on category and id, this updates the rows (0, -2, 7) and (0, 3, 7) and leaves
        // (1, -2, 7) alone.
        MaterialDao.updateStatusOrCollect(context, downloading);
        assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.query(context, 0, 3).get(0).status);
        assertEquals(DownloadStatus.INIT, MaterialDao.query(context, 1, -2).get(0).status);
        assertTrue(MaterialDao.isCollected(context, 0, 7));
        assertFalse(MaterialDao.isCollected(context, 1, 7));
        // Both type rows of id 7 in category 0 count as collects, so there are 2.
        assertEquals(2, MaterialDao.queryCollects(context, 0).size());
        assertEquals(DownloadStatus.DOWNLOADED, MaterialDao.queryStatus(context, downloading));
    }

    @Test
    public void typesAreReplacedPerCategoryAndReadInIdOrder() {
        // TypeDao.insert gets a mutable ArrayList; category 0 receives 5 and 2, category 1
        // receives 9.
        TypeDao.insert(context, new ArrayList<>(Arrays.asList(type(0, 5), type(0, 2), type(1, 9))));
        // Clearing category 1 before inserting 4 leaves 4 as its only type, while category 0 keeps
        // its two.
        TypeDao.delete(context, 1);
        TypeDao.insert(context, new ArrayList<>(Arrays.asList(type(1, 4))));

        List<Type> masks = TypeDao.query(context, 0);
        // The query returns ids in ascending order: 2 comes before 5 even though 5 was inserted
        // first.
        assertEquals(2, masks.get(0).id);
        assertEquals(5, masks.get(1).id);
        assertEquals("t5", masks.get(1).name);
        assertEquals(1, TypeDao.query(context, 1).size());
        assertEquals(4, TypeDao.query(context, 1).get(0).id);
        // exist matches on category as well as id: (1, 4) is found, but (0, 4) is not.
        assertTrue(TypeDao.exist(context, type(1, 4)));
        assertFalse(TypeDao.exist(context, type(0, 4)));
    }

    private static Type type(int category, int id) {
        Type type = new Type();
        type.category = category;
        type.id = id;
        // A name derived from the id lets the read-back check the name too, as "t5".
        type.name = "t" + id;
        return type;
    }
}
