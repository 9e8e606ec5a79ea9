/*
 * submit builds the form, sends it with a blocking Retrofit call through ApiClient's instance for
 * the feedback URL, and turns every failure into a TaskException. An exception from the call
 * carries resultIllegal as its code and the exception's message. An HTTP error or an empty body
 * carries the HTTP status code. A body that arrives is then passed to ApiConfig.checkResponse.
 * Because the call blocks, it belongs off the main thread.
 */
package com.zalvilor.android.hicamera.setting.feedback.data;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.base.ApiConfig;
import com.zalvilor.android.base.bean.BaseBean;
import com.zalvilor.android.cameralib.net.ApiClient;
import com.zalvilor.android.hicamera.setting.feedback.exception.TaskException;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts a feedback to the feedback server (ApiConfig.getFeedbackUrl) as a multipart form: the
 * categories, the question, the contact, the app and system versions, the model and, when it
 * exists, the archive of pictures and logs.
 */
public class FeedbackService {

    /**
     * The leading slash resolves against the base URL's host.
     */
    interface FeedbackApi {
        @POST("/api/v1/feedback")
        Call<BaseBean> submit(@Body RequestBody body);
    }

    public void submit(String typeIds, String question, String contactType, String contact,
                       String version, String systemVersion, String model, File zip) throws TaskException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", typeIds)
                .addFormDataPart("question", question)
                .addFormDataPart("contactType", contactType)
                .addFormDataPart("contact", contact)
                .addFormDataPart("version", version)
                .addFormDataPart("systemVersion", systemVersion)
                .addFormDataPart("model", model);
        // A missing archive, or a path that is not a regular file, sends the form without a file
        // part.
        if (zip != null && zip.isFile()) {
            form.addFormDataPart("file", zip.getName(),
                    RequestBody.create(MediaType.parse("application/zip"), zip));
        }
        Response<BaseBean> response;
        try {
            response = ApiClient.getInstance(HiApplication.getAppContext(), ApiConfig.getFeedbackUrl())
                    .getRetrofit().create(FeedbackApi.class).submit(form.build()).execute();
        } catch (Exception e) {
            // Any exception from building or executing the call is reported with code
            // resultIllegal.
            throw new TaskException(TaskException.TaskError.resultIllegal.toString(), e.getMessage());
        }
        if (!response.isSuccessful() || response.body() == null) {
            // A 500 reply, for example, gives a TaskException with code "500" and no message.
            throw TaskException.fromCode(String.valueOf(response.code()));
        }
        // The server's own result in the body is checked last, after the HTTP status.
        ApiConfig.checkResponse(response.body());
    }
}
