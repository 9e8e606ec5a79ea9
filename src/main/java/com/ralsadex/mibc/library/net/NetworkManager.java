/*
 * Runs the push library's HTTP calls on one shared instance. Each call builds its connection
 * through generateConnection, writes a body where needed, checks for status 200 and closes streams
 * and connection in finally. Failures are logged and swallowed, so callers get null, false or
 * nothing back instead of exceptions. fetchOptions turns the server's config JSON into
 * FirebaseOptions, and fcmTokenRegister records a successful registration in shared preferences.
 * sendActive splits a "|"-joined string into separate gzipped posts through sendLog.
 */
package com.ralsadex.mibc.library.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.firebase.FirebaseOptions;
import com.ralsadex.mibc.library.api.entity.PushSwitchEntity;
import com.ralsadex.mibc.library.stat.FcmRegisterEntity;
import com.ralsadex.mibc.library.utils.PLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    private static final NetworkManager INSTANCE = new NetworkManager();

    @VisibleForTesting
    NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Buffers the whole body in 1024-byte reads, decodes it with the platform default charset and
     * parses it as one JSON object. A body that is not a JSON object throws JSONException, which
     * the callers' catch blocks log.
     */
    private JSONObject convert(final InputStream inputStream) throws IOException, JSONException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        byte[] buffer = new byte[1024];
        while ((i = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, i);
        }
        String json = byteArrayOutputStream.toString();
        byteArrayOutputStream.close();
        return new JSONObject(json);
    }

    /**
     * Null arguments are skipped, so callers can pass streams that were never opened; an
     * IOException from close is discarded.
     */
    private void closeStream(Closeable... closeable) {
        try {
            for (Closeable cl : closeable) {
                if (null != cl) {
                    cl.close();
                }
            }
        } catch (IOException e) {
        }
    }

    private HttpURLConnection generateConnection(String url) throws IOException {

        // A relative path gets the push server (push.server.url, else HttpApi.DOMAIN_APP_SERVER)
        // in front. This check also matches "https", so absolute https URLs pass through unchanged.
        if (!url.startsWith("http")) {
            url = System.getProperty(HttpApi.DOMAIN_APP_SERVER_PROPERTY, HttpApi.DOMAIN_APP_SERVER) + url;
        }
        PLog.i(TAG, "generateConnection : %s", url);

        URL requestURL = new URL(url);

        // For an https URL this is an HttpsURLConnection, which the casts below rely on.
        HttpURLConnection connection = (HttpURLConnection) requestURL.openConnection();
        // If building the TLS factory throws, the empty catch leaves the connection with its
        // default socket factory and hostname verifier, and the request still goes ahead.
        try {
            if (url.startsWith("https")) {
                TlsOnlySocketFactory tlsOnlySocketFactory = getTlsOnlySocketFactory(true);
                ((HttpsURLConnection) connection).setSSLSocketFactory(tlsOnlySocketFactory);
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // A host passes only if its name contains the fixed domain and the
                        // platform's default verifier also accepts it; either check failing
                        // rejects the handshake.
                        return hostname != null && hostname.contains("cloudhost.example")
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
        } catch (Exception e) {
        }
        connection.setRequestProperty("Cache-Control", "no-cache");
        // Connect and read each get 5000 ms here; loadPicture raises the read timeout afterwards.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoInput(true);

        return connection;
    }

    /**
     * init with three nulls uses the platform's default key managers, trust managers and random
     * source. The checked setup exceptions come back as IllegalArgumentException.
     */
    private TlsOnlySocketFactory getTlsOnlySocketFactory(boolean verifyHostname) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        } catch (KeyManagementException e) {
            throw new IllegalArgumentException(e);
        }
        return new TlsOnlySocketFactory(sslContext.getSocketFactory(), verifyHostname);
    }

    public FirebaseOptions fetchOptions(String appId) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FirebaseOptions firebaseOptions = null;
        PLog.i(TAG, "fetch appId: %s", appId);
        try {
            // The relative path is resolved against the push server, with appId as the packageName
            // query value.
            connection = generateConnection("/api/v1/app/config?packageName=" + appId);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            final int statusCode = connection.getResponseCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    inputStream = connection.getInputStream();
                    break;
                // Any status other than 200 ends the call with null before the body is read.
                default:
                    PLog.e(TAG, "FETCH FIREBASE CONFIG FAILED: status code is %d", statusCode);
                    return firebaseOptions;
            }

            JSONObject response = convert(inputStream);
            PLog.i(TAG, "fetch firebase config result: %s ", response);

            JSONObject data;
            // The server may send "data" either as a nested object or as a string holding JSON;
            // the catch handles the second form by parsing that string.
            try {
                data = response.getJSONObject("data");
            } catch (Exception e) {
                data = new JSONObject(response.getString("data"));
            }

            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            // project_info and project_number are required: getString throws if either is missing,
            // and the outer catch then returns null. firebase_url and storage_bucket fall back to
            // empty strings.
            JSONObject project_info = data.getJSONObject("project_info");
            builder.setGcmSenderId(project_info.getString("project_number"))
                    .setDatabaseUrl(project_info.optString("firebase_url"))
                    .setStorageBucket(project_info.optString("storage_bucket"));

            JSONArray client = data.getJSONArray("client");


            int len = client.length();
            for (int i = 0; i < len; i += 1) {
                JSONObject json = client.getJSONObject(i);
                JSONObject client_info = json.getJSONObject("client_info");
                JSONObject oauth_client = client_info.getJSONObject("android_client_info");
                final String packageName = oauth_client.getString("package_name");
                // The package match ignores case, so "COM.Example.App" matches appId
                // "com.example.app". Only the first matching client is used; if none matches,
                // firebaseOptions stays null.
                if (appId.equalsIgnoreCase(packageName)) {
                    builder.setApplicationId(client_info.getString("mobilesdk_app_id"));

                    JSONArray api_key = json.optJSONArray("api_key");
                    // Only the first api_key entry is read, and only when it is an object.
                    if (api_key != null && api_key.optJSONObject(0) != null) {
                        builder.setApiKey(api_key.optJSONObject(0).optString("current_key"));
                    }

                    firebaseOptions = builder.build();
                    break;
                }

            }

        } catch (final Exception e) {
            PLog.printStackTrace(e);
        } finally {
            closeStream(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return firebaseOptions;
    }


    public void fcmTokenRegister(Context context, FcmRegisterEntity tokenEntity) {

        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStream is = null;
        String requestBody = null;
        PLog.i(TAG, "FcmRegisterEntity " );
        try {

            urlConnection = generateConnection("/api/v1/push/registration/save");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            os = urlConnection.getOutputStream();
            // The body is kept in requestBody so a successful result can be recorded from the
            // exact text that was sent.
            requestBody = tokenEntity.toJsonString();
            PLog.i(TAG, "FcmRegisterEntity  requestBody  : %s " , requestBody);
            os.write(requestBody.getBytes());
            os.flush();

            final int statusCode = urlConnection.getResponseCode();
            switch ( statusCode ){

                case HttpURLConnection.HTTP_OK:
                    is = urlConnection.getInputStream();
                    JSONObject response = convert(is);
                    // Success needs both HTTP 200 and a "code" field equal to "200" in the JSON; a
                    // missing code defaults to "" and counts as failure.
                    refreshRegisterResult(context,("200").equalsIgnoreCase(response.optString("code",""))
                    ,requestBody);
                    PLog.i(TAG, "register token result: %s", response);
                    break;
                default:
                    PLog.e(TAG, "REGISTER TOKEN FAILED: status code is %d", statusCode);
                    break;
            }

        } catch (Exception e) {
            PLog.printStackTrace(e);

        }finally {
            closeStream(os,is);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Tells the push server whether this token takes pushes; true when it answers code "200".
     */
    public boolean updatePushSwitch(PushSwitchEntity entity) {
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            urlConnection = generateConnection("/api/v1/push/switch/save");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            os = urlConnection.getOutputStream();
            os.write(entity.toJsonString().getBytes());
            os.flush();
            // Any other status, a bad body or an exception leaves the method at the final return
            // false.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                return "200".equalsIgnoreCase(convert(is).optString("code", ""));
            }
        } catch (Exception e) {
            PLog.printStackTrace(e);
        } finally {
            closeStream(os, is);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Writes only on success with a non-null body, storing requestBody.hashCode() rather than the
     * body itself under SPF_KEY_TOKEN_REGISTRATION_CODE.
     */
    private void refreshRegisterResult(Context context,boolean isSuccess,String requestBody) {
        if( isSuccess && requestBody != null ){
            SharedPreferences sp = context.getSharedPreferences(
                    "com.ralsadex.push.library"
                    , Context.MODE_PRIVATE);
            sp.edit().putInt("SPF_KEY_TOKEN_REGISTRATION_CODE",requestBody.hashCode()).apply();
        }
    }


    /**
     * pushLog兼容老版本push 的日志统计
     */
    public void pushLog(String logEntity){
        PLog.i(TAG,"old push  send  log : %s",logEntity);
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        InputStream is = null;
        try{
            urlConnection = generateConnection("/api/v1/log/save");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            os = urlConnection.getOutputStream();
            os.write(logEntity.getBytes());
            os.flush();

            // Only the status code is logged; the response body is never read, so is stays null.
            final int statusCode = urlConnection.getResponseCode();
            PLog.i(TAG,"old log report result ： %d ",statusCode);

        }catch ( Exception e ){
            PLog.printStackTrace(e);
        }finally {
            closeStream(os,is);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static final String URL_GWRTDP = "https://logs.cloudhost.example/api/log";
    private static final String URL_GWRTDP_HOST = "logs.cloudhost.example";


    /**
     * The parameter is written as the gzip-compressed body. The request always goes to the log
     * gateway (push.log.url, else URL_GWRTDP), whatever the argument holds.
     */
    public void sendLog(String url){
        PLog.i(TAG, "sendLog: %s ",url);
        HttpURLConnection urlConnection = null;
        BufferedWriter writer = null;

        try {
            urlConnection = generateConnection(System.getProperty(HttpApi.LOG_SERVER_PROPERTY, URL_GWRTDP));
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "gzip");
            urlConnection.setRequestProperty("Content-Encoding", "gzip");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // The connection is opened before the body stream is taken.
            urlConnection.connect();

            writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(urlConnection.getOutputStream()), "UTF-8"));
            writer.write(url);
            try {
                // Closing the writer here finishes the gzip stream and its trailer before
                // getResponseCode. Reading the status first would send an incomplete body. The
                // later closeStream(writer) is then a second close of a closed writer.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            final int statusCode = urlConnection.getResponseCode();
            PLog.i(TAG,"log responseCode ： %d ",statusCode);
        } catch (Exception e) {
            PLog.printStackTrace(e);
        } finally {
            closeStream(writer);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    public void sendActive(String url){
        try {
            String[] urls;
            // The pipe is escaped because split takes a regex. "a|b" gives two posts. "a||b" gives
            // three, the middle one an empty body. A trailing "a|" gives just one, since split
            // drops trailing empty strings.
            if (url.contains("|")) {
                urls = url.split("\\|");
            } else {
                urls = new String[]{url};
            }

            for (int i = 0; i < urls.length; i++) {
                PLog.i(TAG,"send active log , i=%d ",i );
                url = urls[i];
                sendLog(url);
            }
        }catch (Exception e){
            PLog.printStackTrace(e);
        }

    }


    public Bitmap loadPicture(String url){
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        InputStream is = null;

        // A null or empty url returns null at once; a relative path is fetched from the push
        // server like the API calls.
        if (!TextUtils.isEmpty(url)) {
            try {
                urlConnection = generateConnection(url);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "image/*");
                // Overrides the 5000 ms read timeout from generateConnection to 10000 ms for image
                // bodies.
                urlConnection.setReadTimeout(10000);
                final int statusCode = urlConnection.getResponseCode();
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        is = urlConnection.getInputStream();
                        // decodeStream returns null for data it cannot decode, so a 200 response
                        // can still yield a null bitmap.
                        bitmap = BitmapFactory.decodeStream(is);
                    default:
                        break;
                }
            } catch (Exception e) {
                PLog.printStackTrace(e);
            } finally {
                closeStream(is);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

            }

        }

        return bitmap;
    }


}
