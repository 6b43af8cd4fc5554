package fmradio.radio.henilshahapps.FMActivities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens; MediaBaseActivity and its subclasses need nothing beyond AppCompatActivity.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
