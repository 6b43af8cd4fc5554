package fmradio.radio.henilshahapps.FMActivities.AppStart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import fmradio.radio.henilshahapps.R;

/**
 * Opened by the back key of StartActivity; asks whether to leave the app. Yes closes StartActivity
 * through its ACTION_CLOSE broadcast and then this screen; No only closes this screen.
 */
public class ExitApp extends AppCompatActivity {

    Button yesButton;
    Button noButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_app);

        yesButton = findViewById(R.id.exit_app_yes_btn);
        noButton = findViewById(R.id.exit_app_no_btn);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent closeIntent = new Intent(StartActivity.ACTION_CLOSE);
                closeIntent.setPackage(getPackageName());
                sendBroadcast(closeIntent);
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
