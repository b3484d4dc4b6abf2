package tw.com.beltetia.paymentsdk;

import android.app.Activity;

import com.eldedex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soft_world.mycard.paymentapp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the pay screen's jobs (MyCardPayJobsTest) leave out: the SDK's params and the version of the app in place. */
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
}
