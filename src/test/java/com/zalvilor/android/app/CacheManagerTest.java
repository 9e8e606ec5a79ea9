package com.zalvilor.android.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void theCacheIsReadyOnceItsFolderIsSet() {
        assertTrue(CacheManager.ensureInitialized(RuntimeEnvironment.getApplication()));
        assertTrue(CacheManager.cacheReady);
        assertNotNull(CacheManager.cacheDirPath);
    }
}
