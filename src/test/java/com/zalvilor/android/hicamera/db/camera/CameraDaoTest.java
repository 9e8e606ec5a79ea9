package com.zalvilor.android.hicamera.db.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvilor.android.hicamera.bean.FilterBean;
import com.zalvilor.android.hicamera.bean.StickerVideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        FilterDao.insert(context, filter("NUM2", 30));
        FilterDao.insert(context, filter("NUM2", 70));
        FilterDao.insert(context, filter("NUM3", 10));

        assertEquals(70, FilterDao.queryAllProgressInfo(context, "NUM2").progress);
        FilterDao.delete(context, "NUM2");
        assertNull(FilterDao.queryAllProgressInfo(context, "NUM2"));
        assertEquals(10, FilterDao.queryAllProgressInfo(context, "NUM3").progress);
    }

    @Test
    public void rewardedVideoUnlocksOnlyTheStickerItWasWatchedFor() {
        StickerVideoBean unlocked = new StickerVideoBean("type_store_sticker", "7");
        assertFalse(RewardVideoDao.isExist(context, unlocked));

        RewardVideoDao.insert(context, unlocked);

        assertTrue(RewardVideoDao.isExist(context, new StickerVideoBean("type_store_sticker", "7")));
        assertFalse(RewardVideoDao.isExist(context, new StickerVideoBean("type_store_sticker", "8")));
    }
}
