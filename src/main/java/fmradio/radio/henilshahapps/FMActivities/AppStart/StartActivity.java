/*
 * Landing screen opened after the splash: its button opens HomeActivity, a link opens
 * PrivacyPolicy, and back opens the ExitApp screen instead of closing. It registers a receiver for
 * ACTION_CLOSE in onCreate and unregisters it in onDestroy. A matching broadcast finishes this
 * activity, so other screens can close it from outside.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import fmradio.radio.henilshahapps.FMActivities.HomeActivity;
import fmradio.radio.henilshahapps.R;

public class StartActivity extends AppCompatActivity {

    RelativeLayout startButton;
    TextView privacyText;
    private Context context;

    /**
     * Action string the receiver matches exactly; a broadcast carrying it finishes this activity.
     */
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    private CloseActionReceiver closeReceiver;
    class CloseActionReceiver extends BroadcastReceiver {

        /**
         * The filter already limits delivery to ACTION_CLOSE; the equality check ignores any other
         * action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // End Activity
            if(intent.getAction().equals(ACTION_CLOSE))
                StartActivity.this.finish();
        }

    }
    @Override
    public void onBackPressed() {
        // super is not called, so this activity stays alive with ExitApp pushed on top.
        Intent i=new Intent(StartActivity.this,ExitApp.class);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        setContentView(R.layout.activity_start);

        // Kept so the anonymous click listener can build its intent from this activity.
        context=this;

        startButton=findViewById(R.id.btn_start);
        privacyText=findViewById(R.id.txt_privacy);
        privacyText.setText(Html.fromHtml("<a href='https://privacy-policy.example'>Privacy Policy</a>"));
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context , PrivacyPolicy.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(StartActivity.this,HomeActivity.class);
                // CLEAR_TOP: if HomeActivity is already in the task, the screens above it are
                // removed instead of stacking a second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
            }
        });
        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        closeReceiver = new CloseActionReceiver();
        // Registered for the activity's whole lifetime; onDestroy has to unregister it, or the
        // receiver keeps the finished activity alive.
        registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeReceiver);
    }

}
