/*
 * Tests IabHelper's setup, purchase, inventory and consume calls against the installed PaidStore,
 * with purchases signed by RSA keys made in the test. setUp builds the helper with the public half
 * of a fresh key pair, starts its setup and opens a Buyer screen that forwards activity results to
 * it. Each helper call is followed by a host settle before its callback's output is checked.
 * Callbacks write into the result, purchase and inventory fields, which the assertions then read.
 */
package com.eldedex.ksdk.platform.google.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.PaidStore;
import com.eldedex.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The billing helper against the store stand-in, as the host installs it. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /** A screen that hands its activity results to the helper, as the pay screen does. */
    public static class Buyer extends Activity {
        /**
         * Static because the framework creates the activity, so the helper cannot be passed in;
         * setUp assigns it before Buyer is started.
         */
        static IabHelper helper;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private Host host;
    private PaidStore store;
    private KeyPair keys;
    private IabResult result;
    private Purchase purchase;
    private Inventory inventory;

    @Before
    public void setUp() throws Exception {
        // Output is discarded, since these tests read no printed text.
        host = new Host(new PrintStream(new ByteArrayOutputStream()));
        host.installStore(store = new PaidStore(Host.app()));
        host.launch();
        keys = keyPair();
        // The helper gets the public half of keys, so a purchase signed with any other private key
        // is expected to fail verification.
        Buyer.helper = new IabHelper(Host.app(), Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        Buyer.helper.startSetup(r -> result = r);
        host.top().startActivity(new Intent(host.top(), Buyer.class));
        host.settle();
        // Setup must have succeeded before any test buys.
        assertTrue(result.isSuccess());
    }

    @Test
    public void theUnpaidStoreEndsThePurchaseAsCancelledAndOwnsNothing() throws Exception {
        buy("gem");
        // With nothing sold, the flow ends as user-cancelled and gives no purchase.
        assertEquals(IabHelper.USER_CANCELLED, result.getResponse());
        assertNull(purchase);
        query();
        assertFalse(inventory.hasPurchase("gem"));
    }

    @Test
    public void onlyPurchasesSignedWithTheGivenKeyAreTrustedAndConsumeReleasesThem() throws Exception {
        String forged = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
        // Signed with a different key pair, this purchase must fail verification.
        store.sell(forged, sign(keyPair().getPrivate(), forged));
        buy("gem");
        assertEquals(IabHelper.VERIFICATION_FAILED, result.getResponse());
        assertNull(purchase);

        String paid = "{\"productId\":\"coin\",\"purchaseToken\":\"t2\"}";
        store.sell(paid, sign(keys.getPrivate(), paid));
        buy("coin");
        assertTrue(result.isSuccess());
        assertEquals(paid, purchase.getOriginalJson());
        query();
        // Only the correctly signed purchase is owned.
        assertTrue(inventory.hasPurchase("coin"));
        assertFalse(inventory.hasPurchase("gem"));

        // Consuming the purchase removes it from the next inventory.
        Buyer.helper.consumeAsync(purchase, (p, r) -> result = r);
        host.settle();
        assertTrue(result.isSuccess());
        query();
        assertFalse(inventory.hasPurchase("coin"));
    }

    private void buy(String sku) throws Exception {
        // Uses request code 3004 and payload "order"; the callback records both the result and the
        // purchase, which stay set until the next buy overwrites them.
        Buyer.helper.launchPurchaseFlow(host.top(), sku, 3004, (r, p) -> {
            result = r;
            purchase = p;
        }, "order");
        host.settle();
    }

    private void query() throws Exception {
        Buyer.helper.queryInventoryAsync((r, i) -> inventory = i);
        host.settle();
    }

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Keys are 1024-bit RSA.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        // Base64 without line breaks, the same encoding the public key gets in setUp.
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
