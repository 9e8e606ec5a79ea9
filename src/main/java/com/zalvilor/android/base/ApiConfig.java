/*
 * Checks server responses and supplies server base addresses. checkResponse returns any value that
 * is not a BaseBean unchanged, and throws a TaskException for a BaseBean whose code is not "0".
 * The URL getters return a system property when it is set, and a built-in default otherwise.
 */
package com.zalvilor.android.base;

import com.zalvilor.android.base.bean.BaseBean;
import com.zalvilor.android.hicamera.setting.update.UpdateResponseBean;
import com.zalvilor.android.hicamera.setting.feedback.exception.TaskException;

public class ApiConfig {

  private static final String TEST_SERVER_URL = "http://staging.example/";
  private static final String PORTAL_URL = "https://service.example/";
  private static final String FEEDBACK_URL = "https://support.example/";
  private static final String FEEDBACK_BACKUP_URL = "https://support.example/";

  /**
   * Throws a TaskException when a BaseBean response carries a code other than "0".
   */
  public static <T> T checkResponse(T response) throws TaskException {
    if (response instanceof BaseBean) {
      BaseBean baseBean = (BaseBean)response;
      // A null code also fails this check, because "0".equals(null) is false.
      if (!"0".equals(baseBean.code)) {
        if (baseBean instanceof UpdateResponseBean) {
          // Update responses build their exception from the code alone, turned to a string,
          // without the message.
          throw TaskException.fromCode(String.valueOf(baseBean.code));
        } else {
          throw new TaskException(baseBean.code, baseBean.message);
        }
      }
    }
    return response;
  }

  // The system properties point the app at another server, such as the local stand-in.
  public static String getPortalUrl() {
    return System.getProperty("hicamera.portal.url", PORTAL_URL);
  }

  public static String getBaseUrl() {
    // The base URL is always the portal URL, so one property override changes both.
    return getPortalUrl();
  }

  public static String getFeedbackUrl() {
    return System.getProperty("hicamera.feedback.url", FEEDBACK_URL);
  }

}
