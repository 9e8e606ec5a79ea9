/*
 * Checks that BI_Info.toJson writes the event fields as strings, turns absent fields into empty
 * strings, and folds the BI_rlt pairs into one "rlt" object in which a null value becomes an empty
 * string.
 */
package com.ralsadex.sdk.bi.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BI_InfoTest {

    @Test
    public void resultsMergeIntoOneObjectAndMissingValuesAreEmpty() throws Exception {
        JSONObject json = new BI_Info("share", "wechat",
                Arrays.asList(new BI_rlt("ok", "1"), new BI_rlt("ok", "2"), new BI_rlt("ms", null))).toJson();
        assertEquals("share", json.getString("en"));
        assertEquals("wechat", json.getString("prop"));
        assertEquals("", json.getString("fir"));
        assertEquals("", json.getString("io"));
        // Both pairs use key "ok", so the later "2" replaces "1"; the keys stay in the order they
        // were first added.
        assertEquals("{\"ok\":\"2\",\"ms\":\"\"}", json.getJSONObject("rlt").toString());

        // With no results given, "rlt" is an empty string rather than an object.
        assertEquals("", new BI_Info("open").toJson().getString("rlt"));
    }
}
