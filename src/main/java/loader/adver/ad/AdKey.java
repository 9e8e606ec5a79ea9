/*
 * Lists the ad placements and pairs each constant's keyName with the ad unit id its getKey
 * returns. Most constants return a fixed literal. SPLASH_AD_KEY and BROWSER_INTERSTITIAL_AD_KEY
 * first ask lookupKey for a value under their keyName, and fall back to the literal when
 * TextUtils.isEmpty reports that value null or empty. toString joins the constant name, keyName
 * and resolved id for logging.
 */
package loader.adver.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum AdKey {
    BACK_AD_KEY("HOME_BACK_AD") {
        @Override
        String getKey() {
            return "YOUR_BACK_AD_UNIT_ID";
        }
    },
    BROWSER_HOME_KEY("B_H_K") {
        @Override
        String getKey() {
            return "YOUR_BROWSER_HOME_AD_UNIT_ID";
        }
    },


    SPLASH_AD_KEY("NAD_SPLASH") {
        @Override
        String getKey() {
            String url = lookupKey(keyName);
            if (!TextUtils.isEmpty(url)) return url;
            return "YOUR_SPLASH_AD_UNIT_ID";
        }
    },
    RESULT_AD_KEY("NAD_RESULT_PAGE") {
        @Override
        String getKey() {
            return "YOUR_RESULT_AD_UNIT_ID";
        }
    },

    APPLOCK_AD_KEY("NAD_APP_LOCK") {
        @Override
        String getKey() {
            return "YOUR_APPLOCK_AD_UNIT_ID";
        }
    },

    AUTO_BOOST_AD_KEY("NAD_AUTO_BOOSTING") {
        @Override
        String getKey() {
            return "YOUR_AUTO_BOOST_AD_UNIT_ID";
        }
    },
    UTILITES_AD_KEY("NAD_UTILITIES_PAGE") {
        @Override
        String getKey() {
            return "YOUR_UTILITIES_AD_UNIT_ID";
        }
    },
    PRE_RESULT_INTERSTITIAL_AD_KEY("IAD_PRE_RESULTS") {
        @Override
        String getKey() {
            return "YOUR_PRE_RESULT_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    OUTER_INTERSTITIAL_AD_KEY("IAD_OUTER") {
        @Override
        String getKey() {
            return "YOUR_OUTER_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    SPLASH_INTERSTITIAL_AD_KEY("IAD_SPLASH") {
        @Override
        String getKey() {
            return "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    SMART_LOCKER_NATIVE_AD_KEY("SML_NATIVE") {
        @Override
        String getKey() {
            return "YOUR_SMART_LOCKER_NATIVE_AD_UNIT_ID";
        }
    },
    POST_RESULT_INTERSTITIAL_AD_KEY("IAD_POST_RESULTS") {
        @Override
        String getKey() {
            return "YOUR_POST_RESULT_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    AUTO_BOOST_INTERSTITIAL_AD_KEY("AUTO_BOOST_IN") {
        @Override
        String getKey() {
            return "YOUR_AUTO_BOOST_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    /**
     * Shares keyName "AUTO_BOOST_IN" with AUTO_BOOST_INTERSTITIAL_AD_KEY, so any map keyed by
     * keyName sees both as one key; only the enum constant and getKey tell them apart.
     */
    BROWSER_INTERSTITIAL_AD_KEY("AUTO_BOOST_IN") {
        @Override
        String getKey() {
            String url = lookupKey(keyName);
            if (!TextUtils.isEmpty(url)) return url;
            return "YOUR_BROWSER_INTERSTITIAL_AD_UNIT_ID";
        }
    },
    APP_MANAGER_NATIVE_AD_KEY("APP_MANAGER") {
        @Override
        String getKey() {
            return "YOUR_APP_MANAGER_NATIVE_AD_UNIT_ID";
        }
    }

    ;

    public String keyName;

    /**
     * The constructor sets enabled to 1 for every constant; priority is left at the int default of
     * 0.
     */
    public int enabled;
    public int priority;

    public static List<String> newList() {
        return new ArrayList<>();
    }

    /**
     * Each constant supplies its own body, so the enum can declare this abstract. It is
     * package-private, so only code in loader.adver.ad can resolve an id directly.
     */
    abstract String getKey();

    AdKey(String keyName) {
        this.keyName = keyName;
        this.enabled = 1;
    }

    private static boolean initialized = false;
    private static HashMap<String, String> cache = new HashMap<>();

    public String lookupKey(String keyName) {
        return "";
    }

    /***
     * 重写{@Link java.lang.Enum}.toString 将name-keyValue打印以帮助定位问题。
     */
    @Override
    public String toString() {
        // Calls getKey, so printing a constant also runs its lookup. For example, SPLASH_AD_KEY
        // prints as SPLASH_AD_KEY(NAD_SPLASH)key: followed by its resolved id.
        return name() + "(" + keyName + ")key:" + getKey();
    }
}
