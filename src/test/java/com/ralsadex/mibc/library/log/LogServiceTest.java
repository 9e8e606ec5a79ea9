/*
 * Sends one exception log and one event log through LogService.LogEventSender and checks the JSON
 * bodies that LogService posts to the log route. The sender queues service starts, so the test
 * creates one LogService and replays each queued intent into it with start ids counting up from 1.
 * Because the two posts may reach the server in either order, the body that mentions sdklog is
 * taken as the exception.
 */
package com.ralsadex.mibc.library.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ralsadex.mibc.library.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eventsAndExceptionsReachThePushLog() throws Exception {
        server = PushServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("app-1").build());
        LogService.LogEventSender.logException(app, -1, "sdklog", 101, new IllegalStateException("broken"));
        LogService.LogEventSender.logEvent(app, 12, "click", -1);

        ServiceController<LogService> service = Robolectric.buildService(LogService.class).create();
        Intent started;
        // Each queued intent gets the next start id, so with the two requests above the last id is
        // 2, which the stop check below waits for.
        for (int id = 1; (started = shadowOf(app).getNextStartedService()) != null; id++) {
            service.withIntent(started).startCommand(0, id);
        }
        String[] posts = PushServer.posts(server, "api/v1/log/save", 2);
        boolean first = posts[0].contains("sdklog");
        JSONObject exception = new JSONObject(posts[first ? 0 : 1]);
        JSONObject event = new JSONObject(posts[first ? 1 : 0]);
        assertEquals("sdklog", exception.getString("type"));
        assertEquals(101, exception.getInt("status"));
        assertEquals("class java.lang.IllegalStateException", exception.getString("exceptionClass"));
        assertEquals("click", event.getString("type"));
        assertEquals(12, event.getInt("messageId"));
        assertEquals("app-1", event.getString("firebaseKey"));
        // the exception's extras do not carry over into the next log
        assertFalse(event.has("sdkLog"));
        // once the last request is handled, the service stops itself
        for (int i = 0; i < 100 && shadowOf(service.get()).getStopSelfId() != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, shadowOf(service.get()).getStopSelfId());
        service.destroy();
    }
}
