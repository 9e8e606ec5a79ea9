/*
 * Robolectric tests of the Wink download manager against a local HTTP server that serves 100,000
 * seeded random bytes as packs/mask.zip from a temporary folder. Subscribers on the
 * NotificationCenter record every WinkEvent, the state names carried by events with code 1, and
 * every WinkTypeEvent. The tests check these events along with the saved file, the stored resource
 * record, resuming of partial files, pause, restart and delete, and how a URL maps to a key and a
 * file name. awaitEnd polls the task list until a given task leaves the active and intialized
 * states.
 */
package com.briteria.wink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.briteria.wink.annotation.DaoInfo;
import com.briteria.wink.database.Dao;
import com.briteria.wink.database.DaoConfig;
import com.briteria.wink.database.DaoFactory;
import com.briteria.wink.request.DownloadItem;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.briteria.wink.request.SimpleResourceDao;
import com.briteria.wink.request.UrlResource;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.zalvilor.android.download.support.WinkEvent;
import com.zalvilor.android.download.support.WinkTypeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WinkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Seed 4 in setUp fills the pack with the same bytes on every run, so downloaded files can be
     * compared byte for byte.
     */
    private final byte[] pack = new byte[100_000];
    private final List<WinkEvent> events = new ArrayList<>();
    private final List<WinkTypeEvent> typeEvents = new ArrayList<>();
    private final List<String> states = new ArrayList<>();
    private final Subscriber<WinkEvent> winkSubscriber = new Subscriber<WinkEvent>() {
        @Override
        public void onEvent(WinkEvent event) {
            events.add(event);
            // Only events with code 1 are turned into state names. Their state number indexes
            // DownloadState.values(), so the list reads like active, completed, in arrival order.
            if (event.event == 1) {
                states.add(DownloadState.values()[event.entity.getState()].name());
            }
        }
    };
    private final Subscriber<WinkTypeEvent> typeSubscriber = new Subscriber<WinkTypeEvent>() {
        @Override
        public void onEvent(WinkTypeEvent event) {
            typeEvents.add(event);
        }
    };
    private Application app;
    private LocalServer server;
    private Wink wink;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wink = Wink.getInstance();
        new Random(4).nextBytes(pack);
        // The server's root is the data folder, so this file is served at /packs/mask.zip.
        File packs = folder.newFolder("data", "packs");
        Files.write(new File(packs, "mask.zip").toPath(), pack);
        server = LocalServer.start(new File(folder.getRoot(), "data"));
        // NotificationCenter is shared, so these subscriptions are undone in tearDown; without
        // that, subscribers from earlier tests would keep filling their own lists.
        NotificationCenter.getInstance().subscribe(WinkEvent.class, winkSubscriber);
        NotificationCenter.getInstance().subscribe(WinkTypeEvent.class, typeSubscriber);
    }

    @After
    public void tearDown() {
        server.stop();
        NotificationCenter.getInstance().unsubscribe(WinkEvent.class, winkSubscriber);
        NotificationCenter.getInstance().unsubscribe(WinkTypeEvent.class, typeSubscriber);
    }

    /**
     * Tries up to 500 times with 10 ms sleeps, about five seconds, for the keyed task to reach a
     * state other than active or intialized. It then runs the main looper's pending work so events
     * posted there reach the subscribers before the caller asserts.
     */
    private DownloadTask awaitEnd(String key) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (DownloadTask task : wink.getTasks()) {
                int state = task.getState();
                if (key.equals(task.getKey()) && state != DownloadState.active.value()
                        && state != DownloadState.intialized.value()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return task;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("download of " + key + " did not end");
    }

    /** Another entity's DAO factory, as an app may declare beside the resource one. */
    @DaoInfo(name = "Notes", table = "notes", entity = String.class)
    public static class NoteDaoFactory implements DaoFactory<String, String> {
        @Override
        public Dao<String, String> create(Context context, DaoConfig config) {
            // Returns no DAO; the test only registers this class in the manifest metadata.
            return null;
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    @Test
    public void downloadsUrlToItsFileWithEventsRecordAndFailure() throws Exception {
        // A second DAO factory in the manifest leaves the resource records to the resource DAO.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(NoteDaoFactory.class.getName(), "wink");
        // Wink is initialised after the metadata entry is added, so it reads a manifest holding
        // both factories.
        Wink.init(app);
        wink = Wink.getInstance();
        String url = server.url() + "/packs/mask.zip";
        // 0 is the return value for a newly started download; key 0_1_2 names the task in getTasks
        // and in events.
        assertEquals(0, wink.download(url, "0_1_2"));
        DownloadTask task = awaitEnd("0_1_2");

        // Exactly one active and one completed state change, in that order.
        assertEquals(Arrays.asList("active", "completed"), states);
        assertEquals(DownloadState.completed.value(), task.getState());
        assertEquals(100, task.getProgress());
        assertArrayEquals(pack, Files.readAllBytes(new File(task.getFilePath()).toPath()));
        int progressEvents = 0;
        for (WinkTypeEvent event : typeEvents) {
            progressEvents += event.event == 2 ? 1 : 0;
        }
        // Progress events with code 2 must number at least one and at most one per 2048 bytes,
        // which here is at most 48.
        assertTrue(progressEvents > 0 && progressEvents <= pack.length / 2048);
        // The record is found by the URL resource's key, and its title is the last path segment.
        UrlResource record = new SimpleResourceDao.Factory().create(app, null)
                .findByKey(new UrlResource(url).getKey());
        assertEquals(url, record.getUrl());
        assertEquals("mask.zip", record.getTitle());
        // The average speed is the bytes over the time from start, not over the moments since finish.
        long millis = Math.max(1, task.getStats().finishTime - task.getStats().startTime);
        long speed = task.getItem().getRecord().averageSpeed;
        // The bounds allow one second of slack. For example, 100,000 bytes over 200 ms must give
        // between 500,000 and 83,333 B/s.
        assertTrue("average " + speed + " B/s over " + millis + " ms",
                speed <= pack.length * 1000L / millis && speed >= pack.length * 1000L / (millis + 1000));

        // The same URL again, under another key too, is answered from the finished file.
        assertEquals(4096, wink.download(url, "0_1_2"));
        assertEquals(4096, wink.download(url, "1_1_2"));

        // A path the server doesn't have ends the task in the stopped state, with an error on the
        // last event and the task not counted as downloaded.
        assertEquals(0, wink.download(server.url() + "/packs/gone.zip", "0_1_3"));
        DownloadTask failed = awaitEnd("0_1_3");
        assertEquals(DownloadState.stopped.value(), failed.getState());
        assertNotNull(events.get(events.size() - 1).error);
        assertFalse(wink.isDownloaded(failed));
    }

    @Test
    public void resumesOnlyAResumablePartialFile() throws Exception {
        // Each task starts from a half-length file of zero bytes at its file path plus .tmp.
        byte[] half = new byte[pack.length / 2];
        DownloadTask resumable = new DownloadTask(server.url() + "/packs/mask.zip", "a", null);
        // The ?again query makes it a different URL from the same server file, so this task gets
        // its own key and file.
        DownloadTask fresh = new DownloadTask(server.url() + "/packs/mask.zip?again", "b", null);
        // Only this task gets a resume key, so only its partial file is continued from its end.
        resumable.getItem().setResumeKey("bytes");
        for (DownloadTask task : Arrays.asList(resumable, fresh)) {
            File part = new File(task.getFilePath() + ".tmp");
            part.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(half);
            }
            wink.start(task, -1);
        }

        // Expects the first 50,000 bytes to stay zero from the partial file, followed by the
        // served bytes from there on. This shows the download resumed at byte 50,000 and did not
        // fetch the file again.
        byte[] expected = pack.clone();
        System.arraycopy(half, 0, expected, 0, half.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(awaitEnd("a").getFilePath()).toPath()));
        assertArrayEquals(pack, Files.readAllBytes(new File(awaitEnd("b").getFilePath()).toPath()));
    }

    @Test
    public void stateFollowsStoredStatusPauseAndRestart() throws Exception {
        DownloadItem item = new DownloadItem();
        // Stored status n maps to the nth name: 0 is intialized, 1 to 3 are paused, 4 is stopped
        // and 5 is deleted.
        String[] expected = {"intialized", "paused", "paused", "paused", "stopped", "deleted"};
        for (int status = 0; status < expected.length; status++) {
            item.setStatus(status);
            assertEquals(DownloadState.valueOf(expected[status]).value(), new DownloadTask(app, item).getState());
        }

        String url = server.url() + "/packs/mask.zip";
        wink.download(url, "k");
        wink.pause("k");
        DownloadTask paused = wink.getTasks().get(0);
        assertEquals(DownloadState.paused.value(), paused.getState());
        // A task that is already paused can't be paused again.
        assertFalse(wink.canPause(paused));
        // A new task for the same URL under another key also reports paused.
        assertEquals(DownloadState.paused.value(), new DownloadTask(url, "other", null).getState());

        // Downloading under the paused key again takes the task on to completion.
        wink.download(url, "k");
        DownloadTask done = awaitEnd("k");
        assertEquals(DownloadState.completed.value(), done.getState());
        assertArrayEquals(pack, Files.readAllBytes(new File(done.getFilePath()).toPath()));
        // Passing true deletes the file as well as the resource record.
        wink.deleteTask("k", true);
        assertFalse(new File(done.getFilePath()).exists());
        assertNull(new SimpleResourceDao.Factory().create(app, null).findByKey(new UrlResource(url).getKey()));
    }

    @Test
    public void keyIsUrlDigestAndNamesTheFile() throws Exception {
        // The key is url_ followed by the 32-digit lowercase MD5 hex of the URL without its http:
        // scheme. The file name is that hex plus the URL's extension.
        String hex = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("//h/dl/a.zip".getBytes("UTF-8"))));
        UrlResource resource = new UrlResource("http://h/dl/a.zip");
        assertEquals("url_" + hex, resource.getKey());
        assertEquals("a.zip", resource.getTitle());
        assertEquals(hex + ".zip", new File(new DownloadTask("http://h/dl/a.zip", "k", null).getFilePath()).getName());
    }
}
