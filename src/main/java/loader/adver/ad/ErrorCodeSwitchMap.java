/*
 * Translates MoPub error enums into fixed case numbers. Each array is indexed by a constant's
 * ordinal() and holds that constant's position in the listed sequence: 1 to 20 for MoPubErrorCode
 * and 1 to 15 for NativeErrorCode. A switch on array[code.ordinal()] then picks its case by that
 * number, which does not move if the library reorders its enum. The static initializer fills both
 * arrays once, when the class is first used.
 */
package loader.adver.ad;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

import kotlin.Metadata;

@Metadata(
  mv = {1, 1, 11},
  bv = {1, 0, 2},
  k = 3
)
public final class ErrorCodeSwitchMap {
    // Sized by values().length so every ordinal has a slot. Any constant not listed below keeps
    // the int default 0, which matches none of the positive case numbers.
    public static final int[] $SwitchMap$com$mopub$mobileads$MoPubErrorCode = new int[MoPubErrorCode.values().length];
    public static final int[] $SwitchMap$com$mopub$nativeads$NativeErrorCode;

    static {
        // Each listed constant must exist in the linked library; otherwise the field access throws
        // NoSuchFieldError during class initialization, and neither table becomes usable.
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.NETWORK_INVALID_STATE.ordinal()] = 1;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.NETWORK_TIMEOUT.ordinal()] = 2;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.NETWORK_NO_FILL.ordinal()] = 3;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.NO_CONNECTION.ordinal()] = 4;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.UNSPECIFIED.ordinal()] = 5;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.WARMUP.ordinal()] = 6;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.EXPIRED.ordinal()] = 7;
        // Worked example: NO_FILL gets 8, so the entry at MoPubErrorCode.NO_FILL.ordinal() reads 8
        // whatever NO_FILL's ordinal is.
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.NO_FILL.ordinal()] = 8;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.CANCELLED.ordinal()] = 9;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.SERVER_ERROR.ordinal()] = 10;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.INTERNAL_ERROR.ordinal()] = 11;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.MRAID_LOAD_ERROR.ordinal()] = 12;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.ADAPTER_NOT_FOUND.ordinal()] = 13;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.VIDEO_CACHE_ERROR.ordinal()] = 14;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.REWARD_NOT_SELECTED.ordinal()] = 15;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.VIDEO_NOT_AVAILABLE.ordinal()] = 16;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.VIDEO_DOWNLOAD_ERROR.ordinal()] = 17;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.VIDEO_PLAYBACK_ERROR.ordinal()] = 18;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.ordinal()] = 19;
        $SwitchMap$com$mopub$mobileads$MoPubErrorCode[MoPubErrorCode.REWARDED_CURRENCIES_PARSING_ERROR.ordinal()] = 20;
        // This blank final is created only here, after the first table is filled and before any
        // write to it below.
        $SwitchMap$com$mopub$nativeads$NativeErrorCode = new int[NativeErrorCode.values().length];
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.EMPTY_AD_RESPONSE.ordinal()] = 1;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.INVALID_RESPONSE.ordinal()] = 2;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.IMAGE_DOWNLOAD_FAILURE.ordinal()] = 3;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.INVALID_REQUEST_URL.ordinal()] = 4;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.UNEXPECTED_RESPONSE_CODE.ordinal()] = 5;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.SERVER_ERROR_RESPONSE_CODE.ordinal()] = 6;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.CONNECTION_ERROR.ordinal()] = 7;
        // NETWORK_NO_FILL is 8 in this table but 3 in the MoPubErrorCode table, so a lookup must
        // use the table that matches the enum type of the code.
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NETWORK_NO_FILL.ordinal()] = 8;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NETWORK_TIMEOUT.ordinal()] = 9;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NETWORK_INVALID_STATE.ordinal()] = 10;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NETWORK_INVALID_REQUEST.ordinal()] = 11;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.UNSPECIFIED.ordinal()] = 12;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND.ordinal()] = 13;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR.ordinal()] = 14;
        $SwitchMap$com$mopub$nativeads$NativeErrorCode[NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR.ordinal()] = 15;
    }
}
