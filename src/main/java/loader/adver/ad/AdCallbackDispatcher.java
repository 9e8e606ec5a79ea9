/*
 * Keeps two lists of weakly held listeners and sends ad events out to them: AdEventListener
 * entries get show, error and close events, and AdLoadListener entries get load successes. Callers
 * register with the add methods and unregister with the remove methods. Registration keeps no
 * strong reference, so a listener that nothing else holds can be garbage-collected, and its
 * cleared reference is purged by a later add. Every add, remove and notify method locks the shared
 * instance, and the notify methods call listeners while still holding that lock.
 */
package loader.adver.ad;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.common.log.Logger;
import loader.AdSdk.AdEventListener;
import loader.AdSdk.AdLoadListener;

/**
 * 广告回调分发器/派发器
 *
 */
public class AdCallbackDispatcher {

    /**
     * Listeners for show, error and close events. CopyOnWriteArrayList iterates over a snapshot,
     * so the loops below can remove entries mid-iteration without a
     * ConcurrentModificationException, and the removed entry is still visited in the current pass.
     */
    private List<WeakReference<AdEventListener>> adCallbacks = new CopyOnWriteArrayList<>();


    /**
     * Listeners for load-success events, fed by notifyAdLoaded and notifyInterstitialLoaded. The
     * weak-reference and snapshot rules match adCallbacks.
     */
    private List<WeakReference<AdLoadListener>> interstitialCallbacks = new CopyOnWriteArrayList<>();

    private AdCallbackDispatcher() {
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization creates it exactly once across threads.
     */
    private static class SingletonHolder {
        private static AdCallbackDispatcher INSTANCE = new AdCallbackDispatcher();
    }

    public static AdCallbackDispatcher getInstance() {
        return AdCallbackDispatcher.SingletonHolder.INSTANCE;
    }

    /**
     * 添加回调监听（以弱引用保存，先清除已被回收的引用，重复添加将被忽略）
     */
    public void addAdCallback(AdEventListener adCallback) {
        // First pass purges cleared references. remove matches by WeakReference identity, so only
        // that exact entry is removed.
        synchronized (this) {
            boolean isExisted = false;
            for (WeakReference<AdEventListener> reference : adCallbacks) {
                if (reference != null) {
                    AdEventListener adverCallback = reference.get();
                    if (adverCallback == null) {
                        adCallbacks.remove(reference);
                    }
                }
            }
            // Second pass compares referents with ==, not equals, so two equal but distinct
            // listener objects are both kept.
            for (WeakReference<AdEventListener> reference : adCallbacks) {
                if (reference != null) {
                    AdEventListener adverCallback = reference.get();
                    if (adverCallback != null && adverCallback == adCallback) {
                        isExisted = true;
                        break;
                    }
                }
            }
            // New listeners are appended at the end, so dispatch follows registration order. A
            // null listener is wrapped too, and the next purge drops it because its get() returns
            // null.
            if (!isExisted)
                adCallbacks.add(new WeakReference<AdEventListener>(adCallback));
        }
    }

    /**
     * 移除回调监听：移除途经的已被回收的引用，直到移除与之相同的引用
     */
    public void removeAdCallback(AdEventListener adCallback) {
        // Runs under the same lock as dispatch, so it can't land partway through a notify pass on
        // another thread. A call from inside a listener on the dispatching thread re-enters the
        // lock and takes effect only from the next pass.
        synchronized (this) {
            for (WeakReference<AdEventListener> reference : adCallbacks) {
                if (reference != null) {
                    AdEventListener adverCallback = reference.get();
                    // Cleared references met on the way are removed. Stops after removing the
                    // matching listener.
                    if (adverCallback == null) {
                        adCallbacks.remove(reference);
                    } else if (adverCallback == adCallback) {
                        adCallbacks.remove(reference);
                        break;
                    }
                }
            }
        }
    }

    public void addInterstitialCallback(AdLoadListener callback) {
        synchronized (this) {
            boolean isExisted = false;
            for (WeakReference<AdLoadListener> reference : interstitialCallbacks) {
                if (reference != null) {
                    AdLoadListener adLoadListener = reference.get();
                    if (adLoadListener == null) {
                        interstitialCallbacks.remove(reference);
                    }
                }
            }
            for (WeakReference<AdLoadListener> reference : interstitialCallbacks) {
                if (reference != null) {
                    AdLoadListener interstitialCallback = reference.get();
                    if (interstitialCallback != null && interstitialCallback == callback) {
                        isExisted = true;
                        break;
                    }
                }
            }
            if (!isExisted)
                interstitialCallbacks.add(new WeakReference<AdLoadListener>(callback));
        }
    }

    public void removeInterstitialCallback(AdLoadListener callback) {
        synchronized (this) {
            // Only the matching entry is removed here; cleared references stay until the next
            // addInterstitialCallback.
            for (WeakReference<AdLoadListener> reference : interstitialCallbacks) {
                if (reference != null) {
                    AdLoadListener interstitialCallback = reference.get();
                    if (interstitialCallback != null && interstitialCallback == callback) {
                        interstitialCallbacks.remove(reference);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Calls onShow on every live AdEventListener and skips cleared entries without removing them.
     */
    public void notifyAdClicked(String adKey) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdEventListener> weakReference : adCallbacks) {
                    if (weakReference != null) {
                        AdEventListener adverCallback = weakReference.get();
                        // Logged once per visited entry, cleared ones included, so a list of three
                        // entries writes three log lines per event.
                        Logger.log("ultra_adsdk", "onAdverClick mAdverCallbacks size is " + adCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onShow(adKey);
                        }

                    }
                }
            }
        }
    }




    /**
     * Calls onSuccess on each live AdLoadListener, the same target and callback as
     * notifyInterstitialLoaded.
     */
    public void notifyAdLoaded(String adKey) {
        synchronized (this) {
            if (interstitialCallbacks != null) {
                for (WeakReference<AdLoadListener> weakReference : interstitialCallbacks) {
                    if (weakReference != null) {
                        AdLoadListener adverCallback = weakReference.get();
                        Logger.log("ultra_adsdk", "onAdLoaded mAdverCallbacks size is " + interstitialCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onSuccess(adKey);
                        }

                    }
                }
            }
        }
    }

    /**
     * Calls onError(adKey, reason) on each live AdEventListener and passes reason through
     * unchanged; load listeners are not notified.
     */
    public void notifyAdLoadedWithExtra(String adKey,String reason) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdEventListener> weakReference : adCallbacks) {
                    if (weakReference != null) {
                        AdEventListener adverCallback = weakReference.get();
                        Logger.log("ultra_adsdk", "onAdLoaded mAdverCallbacks size is " + adCallbacks.size());
                        if (adverCallback != null) {
                            adverCallback.onError(adKey, reason);
                        }

                    }
                }
            }
        }
    }
    




    public void notifyInterstitialLoaded(String adKey) {
        synchronized (this) {
            if (interstitialCallbacks != null) {
                for (WeakReference<AdLoadListener> weakReference : interstitialCallbacks) {
                    if (weakReference != null) {
                        AdLoadListener interstitialCallback = weakReference.get();
                        Logger.log("ultra_adsdk", "onInterstitalAdLoaded mAdInterstitalCallbacks size is " + interstitialCallbacks.size());
                        if (interstitialCallback != null) {
                            interstitialCallback.onSuccess(adKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls onShow on the AdEventListener list, the same target and callback that notifyAdClicked
     * uses.
     */
    public void notifyInterstitialShown(String adKey) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdEventListener> weakReference : adCallbacks) {
                    if (weakReference != null) {
                        AdEventListener interstitialCallback = weakReference.get();
                        Logger.log("ultra_adsdk", "onInterstitalAdShowed mAdInterstitalCallbacks size is " + adCallbacks.size());
                        if (interstitialCallback != null) {
                            interstitialCallback.onShow(adKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls onClose on each live AdEventListener. The first log line prints the referent before
     * the null check skips it, so it prints null for a cleared entry.
     */
    public void notifyInterstitialClosed(String adKey) {
        synchronized (this) {
            if (adCallbacks != null) {
                for (WeakReference<AdEventListener> weakReference : adCallbacks) {
                    if (weakReference != null) {
                        AdEventListener interstitialCallback = weakReference.get();
                        Logger.log("ultra_adsdk", "onInterstitalAdClosed adverCallback = " + interstitialCallback);
                        Logger.log("ultra_adsdk", "onInterstitalAdClosed mAdInterstitalCallbacks size is " + adCallbacks.size());
                        if (interstitialCallback != null) {
                            interstitialCallback.onClose(adKey);
                        }
                    }
                }
            }
        }
    }

}
