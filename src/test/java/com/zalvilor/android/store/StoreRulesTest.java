/*
 * Checks four parts of the sticker store against the local HTTP server that LocalServerRule runs:
 * StickerDetailViewModel loading a product by id, StickerProductDao keeping pack records,
 * PayManager's billing answers, and MaskFileUtils' check on a downloaded pack file. The load
 * helper starts the view model and then polls with await, idling the main looper each time, until
 * the product LiveData holds a value. The tests share nothing but the rule's server.
 */
package com.zalvilor.android.store;

import static com.zalvilor.android.hicamera.content.LocalServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.zalvilor.android.hicamera.camera.mask.MaskFileUtils;
import com.zalvilor.android.hicamera.content.LocalServerRule;
import com.zalvilor.android.hicamera.googlepay.PayHelper;
import com.zalvilor.android.hicamera.googlepay.PayResult;
import com.zalvilor.android.hicamera.googlepay.Purchase;
import com.zalvilor.android.store.bean.StrickerProduct;
import com.zalvilor.android.store.db.StickerProductDao;
import com.zalvilor.android.store.detail.StickerDetailViewModel;
import com.zalvilor.android.store.pay.PayManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The sticker store's rules: the product from the server stand-in, the user's pack records, unpaid billing, the pack file check. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * The server's url is the root of every absolute url the parsed product carries, as the
     * assertions below compare against local.server.url().
     */
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /**
     * Loads a product through the view model with a main-looper Handler and returns whatever the
     * LiveData receives, whether a parsed product or one flagged as a network error, so it also
     * returns for ids the server does not have.
     */
    private static StrickerProduct load(int id) throws Exception {
        StickerDetailViewModel model = new StickerDetailViewModel();
        model.loadProduct(new Handler(Looper.getMainLooper()), id);
        await(() -> {
            // Idling inside the poll runs the work posted to the handler; without it the product
            // value would stay null.
            shadowOf(Looper.getMainLooper()).idle();
            return model.getProduct().getValue() != null;
        });
        return model.getProduct().getValue();
    }

    @Test
    public void productComesFromTheServerStandInAndAnUnknownOneIsANetworkError() throws Exception {
        // Id 501 is served, and its relative paths come back as absolute urls under the server's
        // root.
        StrickerProduct product = load(501);
        assertFalse(product.networkError);
        assertEquals("Party hats", product.name);
        assertEquals(2, product.payType);
        assertEquals(local.server.url() + "/material/store/501.zip", product.zipUrl);
        // This default material id, 5011, is also the mask folder and camera extra that
        // StickerDetailActivityTest expects.
        assertEquals(5011, product.getDefaultMaterialId());
        assertEquals(local.server.url() + "/material/img/icon.png", product.materials.get(1).renderings);

        // Id 502 is not served, so the result is a product flagged networkError rather than null.
        assertTrue(load(502).networkError);
    }

    @Test
    public void aPackRecordIsWrittenReplacedAndUpdatedByItsId() {
        Context context = RuntimeEnvironment.getApplication();
        // A query for an id with no record gives null.
        assertNull(StickerProductDao.query(context, 501));
        StrickerProduct product = new StrickerProduct();
        product.id = 501;
        // The name mixes an apostrophe and double quotes, to check that text is stored and read
        // back unchanged.
        product.name = "it's \"quoted\"";
        product.status = 2;
        product.orderId = "video";
        StickerProductDao.insert(context, product);
        product.accountId = "video";
        // A second insert with the same id replaces the record instead of adding one; the
        // accountId read back shows that the later write won.
        StickerProductDao.insert(context, product);
        StrickerProduct stored = StickerProductDao.query(context, 501);
        assertEquals("it's \"quoted\"", stored.name);
        assertEquals("video", stored.accountId);
        // downloadStatus was never set, so it reads 0.
        assertEquals(0, stored.downloadStatus);

        product.downloadStatus = 1;
        // The update is matched by id; downloadStatus changes to 1 and status still reads 2.
        StickerProductDao.update(context, product);
        assertEquals(1, StickerProductDao.query(context, 501).downloadStatus);
        assertEquals(2, StickerProductDao.query(context, 501).status);
    }

    @Test
    public void billingAnswersUnpaid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final PayResult[] result = new PayResult[1];
        final Purchase[] purchase = {null};
        // The listener is called before purchase returns, since the result is checked straight
        // after with no idling.
        PayManager.getInstance().purchase(activity, "sticker_party_hats", 1, new PayHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(PayResult payResult, Purchase info) {
                result[0] = payResult;
                purchase[0] = info;
            }
        });
        // Billing fails, gives no Purchase and starts no screen.
        assertTrue(result[0].isFailure());
        assertNull(purchase[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Request code 1 is not handled, and both queries for the sku return null.
        assertFalse(PayManager.getInstance().handleActivityResult(1, FragmentActivity.RESULT_OK, null));
        assertNull(PayManager.getInstance().querySkuDetails("sticker_party_hats"));
        assertNull(PayManager.getInstance().queryPurchase("sticker_party_hats"));

    }

    @Test
    public void aDownloadedPackCountsOnlyAsANonEmptyFileOfTheKind() throws Exception {
        File dir = Files.createTempDirectory("pack").toFile();
        File zip = new File(dir, "501.ZIP");
        String[] kinds = {".zip"};
        // The file does not exist yet.
        assertFalse(MaskFileUtils.isValidFile(zip.getPath(), kinds));
        assertTrue(zip.createNewFile());
        // An empty file does not count.
        assertFalse(MaskFileUtils.isValidFile(zip.getPath(), kinds));
        Files.write(zip.toPath(), new byte[]{1});
        // One byte is enough, and ".ZIP" passes the ".zip" kind, so the extension is compared
        // without regard to case.
        assertTrue(MaskFileUtils.isValidFile(zip.getPath(), kinds));
        File png = new File(dir, "501.png");
        Files.write(png.toPath(), new byte[]{1});
        // A non-empty file with another extension is refused, and a null path gives false instead
        // of throwing.
        assertFalse(MaskFileUtils.isValidFile(png.getPath(), kinds));
        assertFalse(MaskFileUtils.isValidFile(null, kinds));
    }
}
