/*
 * Plays one video full screen from the path or URL passed in the KEY_CAMPAIGN_URL extra, and
 * finishes at once when that extra is missing. The layout and view are looked up by resource name
 * at runtime, so the host package must provide them. The playback position is written in
 * onSaveInstanceState and sought back to in onCreate, so playback survives recreation such as
 * rotation.
 */
package com.bridano.sdkandroid.general;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullScreenPlayerActivity extends FragmentActivity {

    //Key for route video between video and activity
    public static final String KEY_CAMPAIGN_URL = "urlOfcampaignToPlay";

    //Key for KS instance
    private static final String KEY_CURRENT_POSITION = "currentPosition";

    private VideoView mVideoView;
    private int mCurrentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("vc__activity_full_screen_player", "layout", getPackageName()));
        mVideoView = (VideoView) findViewById(getResources().getIdentifier("vc__fullscreen_player_video_view", "id", getPackageName()));

        if (savedInstanceState != null) {
            //Recuperate last position before stop the activity
            mCurrentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION);
        }

        // A missing extras bundle or a missing URL ends the activity before any player setup.
        if (getIntent().getExtras() == null || getIntent().getExtras().getString(KEY_CAMPAIGN_URL) == null) {
            finish();
        } else {
            String videoUrl = getIntent().getExtras().getString(KEY_CAMPAIGN_URL);

            MediaController videoControl = new MediaController(this);
            videoControl.setAnchorView(mVideoView);

            mVideoView.setMediaController(videoControl);
            mVideoView.setVideoPath(videoUrl);
            // A saved position of 0 means a fresh start, so no seek is needed.
            if (mCurrentPosition != 0) {
                mVideoView.seekTo(mCurrentPosition);
            }
            mVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here and starting again in onResume ties playback to the activity's lifecycle.
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_POSITION, mVideoView.getCurrentPosition());
    }
}
