/*
 * Support-library Fragment base that holds a SettingsApp and a Campaign for subclasses and defines
 * bundle argument key constants. doBack, setPause and resume are empty hooks that subclasses may
 * override, and onActivityResult only delegates to the superclass.
 */
package com.bridano.sdkandroid.general;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public static final String ARG_ANIMATION = "animation";
    public static final String ARG_SETTINGS = "settings";
    public static final String ARG_CAMPAIGN = "campaign";
    protected SettingsApp mSetting;
    protected Campaign mCampaign;


    public void doBack() {
    }

    public void setPause() {
    }

    public void resume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
