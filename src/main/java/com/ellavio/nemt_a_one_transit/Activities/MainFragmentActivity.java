/*
 * Builds the main pager. It lists the home and schedule fragments and adds the availability
 * fragment only when the stored setting "driveravailability" reads exactly "1". It then hands that
 * list to InitPagerAdapter through the support fragment manager.
 */
package com.ellavio.nemt_a_one_transit.Activities;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ellavio.nemt_a_one_transit.Adapters.InitPagerAdapter;
import com.ellavio.nemt_a_one_transit.Fragments.DriverAvalaibilityFragment;
import com.ellavio.nemt_a_one_transit.Fragments.HomeScreenFragment;
import com.ellavio.nemt_a_one_transit.Fragments.ScheduleScreenFragment;
import com.ellavio.nemt_a_one_transit.R;
import com.ellavio.nemt_a_one_transit.fcm.UserSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: home, schedule and, when the login allows it, the driver's availability, as
 * pages the driver swipes between.
 */
public class MainFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_fragment);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeScreenFragment());
        fragments.add(new ScheduleScreenFragment());
        if (new UserSessionManager().getmsg(this, "driveravailability").equals("1")) {
            // Because the page order is fixed, the availability page, when it exists, is always at
            // index 2.
            fragments.add(new DriverAvalaibilityFragment());
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new InitPagerAdapter(getSupportFragmentManager(), fragments));
    }
}
