package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eldedex.host.Host;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import soft_world.mycard.paymentapp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PSDKActivityTest implements Application.ActivityLifecycleCallbacks {
    private Host host;
    private PSDKActivity sdk;

    @Before
    public void start() {
        host = new Host(System.out);
        host.launch();
        Host.app().registerActivityLifecycleCallbacks(this);
    }

    @After
    public void unpaid() {
        MainActivity.paidResult = null;
        Host.app().unregisterActivityLifecycleCallbacks(this);
    }

    /** Starts PSDKActivity as the pay flow does (MyCardSDK, test mode) and waits until it has moved on. */
    private Activity pay() {
        new MyCardSDK(host.top()).StartPayActivityForResult(true, "AUTH-7", "extra");
        for (int i = 0; i < 10 && (sdk == null || host.top() == sdk); i++) {
            host.settle();
        }
        return host.top();
    }

    @Test
    public void currentPaymentAppOpensWithTheAuthCodeAndItsUnpaidAnswerComesBack() throws Exception {
        Activity app = pay();
        assertTrue(app instanceof MainActivity);
        assertEquals("AUTH-7", app.getIntent().getStringExtra("AuthCode"));
        assertEquals("extra", app.getIntent().getStringExtra("Param0"));
        assertEquals("3.0", app.getIntent().getStringExtra("Ver"));
        host.line("back");
        assertTrue(sdk.isDestroyed());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sdk).getResultCode());
        assertTrue(host.top() instanceof AppActivity);
    }

    @Test
    public void paidAnswerComesBackWithoutTheStars() throws Exception {
        MainActivity.paidResult = "***{\"ok\":1}***";
        pay();
        host.line("back");
        assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
        assertEquals("{\"ok\":1}", shadowOf(sdk).getResultIntent().getStringExtra("PaySdkResult"));
    }

    @Test
    public void missingPaymentAppThatCannotBeDownloadedShowsTheLoadFailure() {
        assertTrue(new File(Host.app().getExternalFilesDir(null), "PaymentApp.apk").delete());
        assertTrue(pay() instanceof AppActivity);
        assertTrue(sdk.isDestroyed());
        assertEquals("加載失敗，請重新操作。", host.lastToast());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle state) {
        if (activity instanceof PSDKActivity) {
            sdk = (PSDKActivity) activity;
        }
    }

    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
