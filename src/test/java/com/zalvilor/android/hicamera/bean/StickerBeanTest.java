/*
 * Checks that StickerBean.compareTo orders by seq, returning exactly -1, 1 or 0, and that beans
 * with equal seq compare equal.
 */
package com.zalvilor.android.hicamera.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StickerBeanTest {

    @Test
    public void stickersOrderByTheirNumberAndEqualNumbersCompareEqual() {
        StickerBean two = bean(2);
        assertEquals(-1, bean(1).compareTo(two));
        assertEquals(1, bean(3).compareTo(two));
        assertEquals(0, bean(2).compareTo(two));
    }

    private static StickerBean bean(int seq) {
        StickerBean bean = new StickerBean();
        bean.seq = seq;
        return bean;
    }
}
