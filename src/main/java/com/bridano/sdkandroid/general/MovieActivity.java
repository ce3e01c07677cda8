/*
 * Hosts campaign playback: it reads the campaign, the settings and an entry-animation id from the
 * launching intent, then adds a player fragment that it pauses and resumes around screen-off and
 * unlock. Layout, animation and container ids are resolved by name at runtime with getIdentifier.
 * Screen on/off broadcasts go to a ScreenReceiver given this activity, and a second receiver
 * listens for unlock only between steps 1 and 2.
 */
package com.bridano.sdkandroid.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MovieActivity extends FragmentActivity {

    public static String FRAGMENT_PLAYER_TAG = "playerFragment";
    public static String FRAGMENT_LANDING_TAG = "landingFragment";

    private BaseFragment mPlayerFragment = null;

    private BroadcastReceiver mReceiver = null;
    private BroadcastReceiver mReceiverPresent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("vc__activity_movie", "layout", getPackageName()));

        Bundle bundle = getIntent().getExtras();
        Campaign campaign = null;
        SettingsApp settingsApp = null;
        int animation = -1;


        //register broadcast to know if the user have turn off the lock screen
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver(this);
        this.registerReceiver(mReceiver, filter);

        // On user-present (unlock) it triggers step 2, which unregisters this receiver and resumes
        // playback.
        mReceiverPresent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onScreenStateChange(2);
            }
        };

        // Without extras the campaign and settings stay null and the animation stays -1, which
        // forces the fade fallback below.
        if (bundle != null) {
            campaign = (Campaign) bundle.getSerializable("campaign");
            animation = bundle.getInt("animation", -1);
            settingsApp = (SettingsApp) bundle.getSerializable("settings");
        }

        // On recreation the fragment manager has already restored the player fragment, so it is
        // only looked up by tag.
        if (savedInstanceState == null) {
            mPlayerFragment = PlayerFragment.newInstance(campaign, settingsApp);
            //Get right animation according user design choice
            try {
                // Falls back to the fade animation when no id was passed or the id does not
                // resolve; an unknown id makes getAnimation throw NotFoundException, which the
                // catch handles the same way.
                if (animation == -1 || getApplicationContext() == null || getApplicationContext().getResources() == null || getApplicationContext().getResources().getAnimation(animation) == null) {
                    animation = getResources().getIdentifier("vc__fade", "anim", getPackageName());
                }
            } catch (Resources.NotFoundException e) {
                animation = getResources().getIdentifier("vc__fade", "anim", getPackageName());
            }

            // The fragment goes on the back stack under its own tag, so onBackPressed can find the
            // top fragment by the entry name.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(animation, getResources().getIdentifier("vc__slide_out_left", "anim", getPackageName())).add(getResources().getIdentifier("vc__container", "id", getPackageName()), mPlayerFragment, FRAGMENT_PLAYER_TAG).addToBackStack(FRAGMENT_PLAYER_TAG).commit();
        } else
            mPlayerFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_PLAYER_TAG);
    }

    /**
     * Step 0 pauses playback, step 1 starts listening for unlock, and step 2 stops listening and
     * resumes. Each acts only while the player fragment exists and is not detached; any other
     * value does nothing.
     */
    public void onScreenStateChange(int step) {
        if (step == 0 && mPlayerFragment != null && !mPlayerFragment.isDetached()) {
            mPlayerFragment.setPause();
        } else {
            if (step == 1 && mPlayerFragment != null && !mPlayerFragment.isDetached()) {
                registerReceiver(mReceiverPresent, new IntentFilter(Intent.ACTION_USER_PRESENT));
            } else {
                if (step == 2 && mPlayerFragment != null && !mPlayerFragment.isDetached()) {
                    this.unregisterReceiver(mReceiverPresent);
                    mPlayerFragment.resume();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the screen receiver is unregistered here; mReceiverPresent is unregistered by step
        // 2.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The top fragment gets doBack and then the whole activity finishes, so back never pops to
        // an earlier fragment. With an empty back stack, back does nothing, since super is not
        // called.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
            baseFragment.doBack();
            finish();
        }
    }
}
