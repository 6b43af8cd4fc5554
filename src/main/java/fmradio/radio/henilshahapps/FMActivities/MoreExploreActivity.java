/*
 * Sets up a fixed menu screen: onCreate installs the toolbar as the action bar and registers this
 * activity as the one click listener for five category rows. onClick then maps the tapped view id
 * to a single target activity and starts it. Both back and the toolbar's up arrow end in finish,
 * so going back removes this screen from the stack.
 */
package fmradio.radio.henilshahapps.FMActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fmradio.radio.henilshahapps.FMActivities.Country.CountriesActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.FestiveStationsActivity;
import fmradio.radio.henilshahapps.FMActivities.Genre.GenresActivity;
import fmradio.radio.henilshahapps.FMActivities.Language.LanguagesActivity;
import fmradio.radio.henilshahapps.R;

/**
 * Lists the station categories (countries, languages, genres, recommended and festive); a tap on a
 * row opens that category's screen.
 */
public class MoreExploreActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView headingText;

    /**
     * The toolbar must be installed as the support action bar before getSupportActionBar is used;
     * its title is hidden so the heading TextView set below carries the screen's label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_explore);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        headingText = findViewById(R.id.text_data);
        headingText.setText(R.string.explore_screen_heading);

        // With this activity registered for every row, all taps arrive in one onClick, which tells
        // the rows apart only by view id.
        findViewById(R.id.explore_countries).setOnClickListener(this);
        findViewById(R.id.explore_languages).setOnClickListener(this);
        findViewById(R.id.explore_genres).setOnClickListener(this);
        findViewById(R.id.explore_recommended).setOnClickListener(this);
        findViewById(R.id.explore_festive).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent i;
        // Each known id picks one destination; any other id returns before i is read, so i is
        // always assigned by the time the intent is started.
        switch (view.getId()) {
            case R.id.explore_countries:
                i = new Intent(MoreExploreActivity.this, CountriesActivity.class);
                break;
            case R.id.explore_languages:
                i = new Intent(MoreExploreActivity.this, LanguagesActivity.class);
                break;
            case R.id.explore_genres:
                i = new Intent(MoreExploreActivity.this, GenresActivity.class);
                break;
            case R.id.explore_recommended:
                i = new Intent(MoreExploreActivity.this, RecommendedActivity.class);
                break;
            case R.id.explore_festive:
                i = new Intent(MoreExploreActivity.this, FestiveStationsActivity.class);
                break;
            default:
                return;
        }
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target by closing the
        // activities above it, instead of stacking a second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back, and returning true tells the framework that the
        // navigation was handled.
        onBackPressed();
        return true;
    }
}
