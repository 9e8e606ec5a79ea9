/*
 * Checks ApiConfig.checkResponse. A bean whose code is "0" is returned as the same object, and
 * null is passed through as null. Any other code, including a null code, throws TaskException
 * carrying the bean's code and message. An UpdateResponseBean keeps its code in the exception but
 * not its message.
 */
package com.zalvilor.android.base;

import com.zalvilor.android.base.bean.BaseBean;
import com.zalvilor.android.hicamera.setting.feedback.exception.TaskException;
import com.zalvilor.android.hicamera.setting.update.UpdateResponseBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class ApiConfigTest {

    @Test
    public void onlyCodeZeroPasses() throws Exception {
        BaseBean ok = bean(new BaseBean(), "0", "ok");
        assertSame(ok, ApiConfig.checkResponse(ok));
        assertNull(ApiConfig.checkResponse(null));

        TaskException e = check(bean(new BaseBean(), "5", "busy"));
        assertEquals("5", e.code);
        assertEquals("busy", e.getMessage());
        // A null code is not "0", so this bean throws too.
        check(bean(new BaseBean(), null, null));

        // An update answer is told apart by its code alone.
        e = check(bean(new UpdateResponseBean(), "7", "ignored"));
        assertEquals("7", e.code);
        assertNull(e.getMessage());
    }

    /**
     * Sets the public code and message fields and returns the same bean, so a call can sit inside
     * another.
     */
    private static <T extends BaseBean> T bean(T bean, String code, String message) {
        bean.code = code;
        bean.message = message;
        return bean;
    }

    private static TaskException check(BaseBean bean) {
        try {
            ApiConfig.checkResponse(bean);
        } catch (TaskException e) {
            return e;
        }
        // fail() throws, so this null return is never reached and is there only for the compiler.
        fail();
        return null;
    }
}
