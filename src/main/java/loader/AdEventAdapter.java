/*
 * Implements both listener interfaces with empty bodies, so a subclass overrides only the
 * callbacks it needs.
 */
package loader;

/**
 * 两个监听器的空实现适配器
 */
public class AdEventAdapter implements AdSdk.AdLoadListener, AdSdk.AdEventListener {

    @Override
    public void onStart(String adKey) {

    }

    @Override
    public void onSuccess(String adKey) {

    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onError(String adKey, String error) {

    }

    @Override
    public void onShow(String adKey) {

    }

    @Override
    public void onClose(String adKey) {

    }
}
