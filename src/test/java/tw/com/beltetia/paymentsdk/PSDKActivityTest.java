package tw.com.beltetia.paymentsdk;

import android.app.Activity;

import com.eldedex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import soft_world.mycard.paymentapp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the pay screen's jobs (MyCardPayTest) leave out: the SDK's params, the version of the app in place, release mode. */
@RunWith(RobolectricTestRunner.class)
public class PSDKActivityTest {

    @Test
    public void paymentAppGetsTheAuthCodeTheParamsAndTheVersionOfTheAppInPlace() throws Exception {
        Host host = new Host(System.out);
        host.launch();
        new MyCardSDK(host.top()).StartPayActivityForResult(true, "AUTH-7", "extra");
        for (int i = 0; i < 10 && !(host.top() instanceof MainActivity); i++) {
            host.settle();
        }
        Activity app = host.top();
        assertTrue(app instanceof MainActivity);
        assertEquals("AUTH-7", app.getIntent().getStringExtra("AuthCode"));
        assertEquals("extra", app.getIntent().getStringExtra("Param0"));
        assertEquals("3.0", app.getIntent().getStringExtra("Ver"));
    }

    /** Release mode checks the version over https, which is not served here. */
    @Test
    public void failedVersionCheckFailsWithTheLoadMessage() throws Exception {
        Host host = new Host(System.out);
        Activity game = host.launch();
        new MyCardSDK(game).StartPayActivityForResult(false, "AUTH-7");
        failsWithTheLoadMessage(host, game);
    }

    @Test
    public void withoutOtherAMissingAppThatCannotBeDownloadedFailsWithTheLoadMessage() throws Exception {
        Host host = new Host(System.out);
        Activity game = host.launch();
        assertTrue(new File(Host.app().getExternalFilesDir(null), "PaymentApp.apk").delete());
        new MyCardSDK(game, null).StartPayActivityForResult(true, "AUTH-7");
        failsWithTheLoadMessage(host, game);
    }

    private static void failsWithTheLoadMessage(Host host, Activity game) {
        host.settle();
        for (int i = 0; i < 10 && host.top() != game; i++) {
            host.settle();
        }
        assertEquals(game, host.top());
        assertEquals("加載失敗，請重新操作。", host.lastToast());
    }
}
