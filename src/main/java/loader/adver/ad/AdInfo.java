package loader.adver.ad;

/**
 * A loaded ad waiting in CallbackQueueManager. It expires an hour after it was loaded; an expired ad is destroyed
 * instead of shown.
 */
public class AdInfo {

    private static final long EXPIRY_MILLIS = 60 * 60 * 1000;

    private final long loadedAt = System.currentTimeMillis();

    public AdInfo(String key) {
    }

    public void destoryAd() {
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadedAt > EXPIRY_MILLIS;
    }
}
