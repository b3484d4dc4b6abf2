/*
 * Stand-in for the payment app's main screen, which PSDKActivity loads by this name and starts for
 * result. It shows the auth code it was given and takes no payment: the person leaves it with back
 * and it answers unpaid (no RESULT_OK).
 */
package soft_world.mycard.paymentapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("AuthCode"));
        setContentView(text);
    }
}
