/*
 * Tests BaseLoader through anonymous subclasses whose execLoad does nothing, so only the shared
 * logic runs. The first test pins how MoPub banner and native error codes map to groups. The
 * second pins how an expired ad is dropped from the cache.
 */
package loader.adver.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseLoaderTest {

    @Test
    public void errorCodesMapToTheirGroupOrMinusOne() {
        BaseLoader loader = new BaseLoader(RuntimeEnvironment.getApplication(), "k") {
            @Override
            public void execLoad() {
            }
        };
        // Groups as asserted: 1 for no fill or an empty response, 2 for connection errors, 3 for
        // unspecified errors, and -1 for the other codes tried.
        assertEquals(2, loader.convertMoPubErrorCode(MoPubErrorCode.NO_CONNECTION));
        assertEquals(3, loader.convertMoPubErrorCode(MoPubErrorCode.UNSPECIFIED));
        assertEquals(1, loader.convertMoPubErrorCode(MoPubErrorCode.NO_FILL));
        assertEquals(-1, loader.convertMoPubErrorCode(MoPubErrorCode.MRAID_LOAD_ERROR));
        assertEquals(1, loader.convertNativeErrorCode(NativeErrorCode.EMPTY_AD_RESPONSE));
        assertEquals(2, loader.convertNativeErrorCode(NativeErrorCode.CONNECTION_ERROR));
        assertEquals(3, loader.convertNativeErrorCode(NativeErrorCode.UNSPECIFIED));
        assertEquals(-1, loader.convertNativeErrorCode(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND));
    }

    /** An ad cached over an hour ago is dropped and a new one may be fetched for its id. */
    @Test
    public void anExpiredCachedAdIsDroppedAndANewLoadGoesAhead() {
        BaseLoader loader = new BaseLoader(RuntimeEnvironment.getApplication(), "stale") {
            @Override
            public void execLoad() {
            }
        };
        AdInfo ad = new AdInfo("stale");
        // loadedAt is set through reflection to two hours back, beyond the one-hour limit.
        ReflectionHelpers.setField(ad, "loadedAt", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        loader.getCache().enqueue("stale", ad);
        // True means a load may go ahead. The call also evicts the stale ad, which is why the
        // queue for "stale" is empty afterwards.
        assertTrue("a new load goes ahead", loader.checkUpperLimit("stale"));
        assertEquals(0, loader.getCache().queueSize("stale"));
    }
}
