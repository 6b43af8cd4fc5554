/*
 * Sets up a toolbar screen whose ViewPager2 holds two fragment pages and links a TabLayout to it
 * through TabLayoutMediator, so that tab titles and pages match by position. The adapter has to be
 * set on the pager before attach() is called, because the mediator reads the pages from it. The
 * back key and the up arrow both end the screen.
 */
package fmradio.radio.henilshahapps.FMActivities.AppStart;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import fmradio.radio.henilshahapps.FMFragments.AppPermission;
import fmradio.radio.henilshahapps.FMFragments.Privacy;
import fmradio.radio.henilshahapps.R;

/**
 * Shows the privacy policy page and the app permissions page as two tabs under a toolbar with an
 * up arrow.
 */
public class PrivacyPolicy extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager2 viewPager;
    TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = findViewById(R.id.privacy_view_pager);
        viewPager.setAdapter(new PrivacyPagerAdapter(this));
        tabLayout = findViewById(R.id.privacy_tab_layout);

        // Tab 0 is the policy page, tab 1 the permissions page, matching createFragment.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                if (position == 0) {
                    tab.setText(getString(R.string.privacy_screen_title));
                } else {
                    tab.setText(getString(R.string.privacy_screen_tab_permissions));
                }
            }
        }).attach();
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling, so the screen closes even when the
        // superclass leaves it open.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Position 0 builds a new Privacy fragment and every other position an AppPermission;
     * FragmentStateAdapter may call createFragment again when a page is recreated, so each call
     * returns a fresh instance.
     */
    public class PrivacyPagerAdapter extends FragmentStateAdapter {
        public PrivacyPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new Privacy();
            }
            return new AppPermission();
        }

        @Override
        public int getItemCount() {
            // Must match createFragment and the titles in onConfigureTab; raising it without a new
            // case would show AppPermission again at position 2 under the permissions title.
            return 2;
        }
    }
}
