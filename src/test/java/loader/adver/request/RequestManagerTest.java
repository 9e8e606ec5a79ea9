/*
 * Tests RequestManager's retry rule with requests whose task always fails. An ordinary error code
 * runs the work three times (the first try plus two retries), while error -1 runs it once.
 */
package loader.adver.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /** Hands in a request whose work fails with errorCode; answers how often the work ran. */
    private static int runsOfFailingRequest(String key, final int errorCode, int expected) throws InterruptedException {
        final AtomicInteger runs = new AtomicInteger();
        // Each call uses its own key, so the two requests are counted apart.
        Request request = new Request(key);
        request.setTask(new RequestTask() {
            @Override
            protected void doWork() {
                runs.incrementAndGet();
                onFailure(errorCode);
            }
        });
        RequestManager.getInstance().handle(request);
        // Polls for up to 5 s (500 x 10 ms) until the expected number of runs is seen.
        for (int i = 0; i < 500 && runs.get() < expected; i++) {
            Thread.sleep(10);
        }
        // Waits a further 300 ms so that an unexpected extra retry would still be counted.
        Thread.sleep(300);
        return runs.get();
    }

    @Test
    public void failureRetriesTwiceButErrorMinusOneCancels() throws Exception {
        assertEquals(3, runsOfFailingRequest("retry-key", 0, 3));
        assertEquals(1, runsOfFailingRequest("cancel-key", -1, 1));
    }
}
