package loader.adver;

/**
 * An ad slot, named by its ad unit id. Loaded ads are queued under adKey(), which is the ad unit id, and a slot
 * loads its next ad as soon as one is used.
 */
public class UAdid {

    public final String adUnitId;

    public UAdid(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String adKey() {
        return adUnitId;
    }

    public boolean autoReload() {
        return true;
    }
}
