package loader.adver.ad;

import static org.junit.Assert.assertEquals;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseLoaderTest {

    @Test
    public void errorCodesMapToTheirGroupOrMinusOne() {
        BaseLoader loader = new BaseLoader(RuntimeEnvironment.getApplication(), "k") {
            @Override
            public void execLoad() {
            }
        };
        assertEquals(2, loader.convertMoPubErrorCode(MoPubErrorCode.NO_CONNECTION));
        assertEquals(3, loader.convertMoPubErrorCode(MoPubErrorCode.UNSPECIFIED));
        assertEquals(1, loader.convertMoPubErrorCode(MoPubErrorCode.NO_FILL));
        assertEquals(-1, loader.convertMoPubErrorCode(MoPubErrorCode.MRAID_LOAD_ERROR));
        assertEquals(1, loader.convertNativeErrorCode(NativeErrorCode.EMPTY_AD_RESPONSE));
        assertEquals(2, loader.convertNativeErrorCode(NativeErrorCode.CONNECTION_ERROR));
        assertEquals(3, loader.convertNativeErrorCode(NativeErrorCode.UNSPECIFIED));
        assertEquals(-1, loader.convertNativeErrorCode(NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND));
    }
}
