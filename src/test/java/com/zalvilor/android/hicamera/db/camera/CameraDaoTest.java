/*
 * Tests several small DAOs on the app database under Robolectric. It covers filter progress stored
 * per type, rewarded-video unlocks per sticker, the list of recent stickers, and home play rows
 * that are only listed once both their image and their package are marked. Each test starts from
 * its own inserts and reads them back through the same DAO.
 */
package com.zalvilor.android.hicamera.db.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvilor.android.cameralib.utils.LanguageUtil;
import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.bean.HomeContent;
import com.zalvilor.android.hicamera.bean.HomeMaterial;
import com.zalvilor.android.hicamera.bean.StickerBean;
import com.zalvilor.android.hicamera.bean.StickerVideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static FilterBean filter(String type, int progress) {
        FilterBean bean = new FilterBean();
        bean.type = type;
        bean.progress = progress;
        return bean;
    }

    @Test
    public void filterProgressIsStoredPerTypeAndTheLastRowWins() {
        // Two NUM2 rows are stored, 30 then 70, along with a NUM3 row.
        FilterDao.insert(context, filter("NUM2", 30));
        FilterDao.insert(context, filter("NUM2", 70));
        FilterDao.insert(context, filter("NUM3", 10));

        // With two rows for NUM2, the query returns the later one, 70.
        assertEquals(70, FilterDao.queryAllProgressInfo(context, "NUM2").progress);
        FilterDao.delete(context, "NUM2");
        // Once the type is deleted, the query returns null rather than a default.
        assertNull(FilterDao.queryAllProgressInfo(context, "NUM2"));
        // Deleting NUM2 leaves the NUM3 row in place.
        assertEquals(10, FilterDao.queryAllProgressInfo(context, "NUM3").progress);
    }

    @Test
    public void rewardedVideoUnlocksOnlyTheStickerItWasWatchedFor() {
        StickerVideoBean unlocked = new StickerVideoBean("type_store_sticker", "7");
        assertFalse(RewardVideoDao.isExist(context, unlocked));

        RewardVideoDao.insert(context, unlocked);

        // A new bean with the same type and id counts as existing, so the lookup matches on
        // values, not on the object.
        assertTrue(RewardVideoDao.isExist(context, new StickerVideoBean("type_store_sticker", "7")));
        // The same type with id "8" is not unlocked.
        assertFalse(RewardVideoDao.isExist(context, new StickerVideoBean("type_store_sticker", "8")));
    }

    private static StickerBean sticker(String fileName) {
        // Every sticker here shares the "emoji" type and the "emoji/" folder, so only the file
        // name tells them apart.
        return new StickerBean("emoji", fileName, "emoji/");
    }

    @Test
    public void recentStickersListNewestFirstAndDeleteByFile() throws InterruptedException {
        StickerDao.insert(context, sticker("1.png"));
        // A 5 ms pause gives the two rows different times, so newest first puts 2.png ahead of
        // 1.png.
        Thread.sleep(5);
        StickerDao.insert(context, sticker("2.png"));

        List<StickerBean> recent = StickerDao.queryAllSticker(context);
        assertEquals("2.png", recent.get(0).fileName);
        assertEquals("emoji/", recent.get(1).parentFile);

        // Deletes through a new bean with the same file name.
        StickerDao.delete(context, sticker("2.png"));
        recent = StickerDao.queryAllSticker(context);
        assertEquals(1, recent.size());
        assertEquals("1.png", recent.get(0).fileName);
    }

    @Test
    public void homePlayRowsAreListedOnceImageAndPackageAreBothMarked() {
        HomeContent content = new HomeContent("play1");
        content.id = 5;
        content.img = "a.png";
        // Uses the current language from LanguageUtil.
        content.language = LanguageUtil.getLanguage();
        content.material = new HomeMaterial();
        content.material.url = "http://127.0.0.1/pack.zip";
        content.material.typeId = 3;
        HomePlayDao.insert(context, content);
        assertTrue(HomePlayDao.isExist(context, content));
        // A newly inserted row is listed among the ones not yet present and not among those to
        // show.
        assertEquals(1, HomePlayDao.queryNoExists(context).size());
        assertTrue(HomePlayDao.queryAllExists(context).isEmpty());

        HomePlayDao.updateImgExist(context, content);
        // Only once both the image and the package are marked does the row move to queryAllExists
        // and leave queryNoExists.
        HomePlayDao.updateZipExist(context, content);
        List<HomeContent> shown = HomePlayDao.queryAllExists(context);
        assertEquals("play1", shown.get(0).playId);
        // The material's URL and type id are read back along with the row.
        assertEquals("http://127.0.0.1/pack.zip", shown.get(0).material.url);
        assertEquals(3, shown.get(0).material.typeId);
        assertTrue(HomePlayDao.checkZipExist(context, content));
        assertTrue(HomePlayDao.queryNoExists(context).isEmpty());
    }
}
