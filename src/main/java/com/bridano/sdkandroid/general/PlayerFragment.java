/*
 * Plays a campaign's video from the app's files directory, reports viewing progress through
 * tracker URLs, and moves on to a landing fragment when the viewer continues. onCreateView finds
 * the views by resource name, then searches the files directory for the movie by name. Only when
 * it finds the file does it attach error and prepared listeners, start a 150 ms polling loop on a
 * Handler and start or resume playback. Each tick updates the countdown and progress bar, fires
 * the guaranteed-duration trackers once, and sends quartile and percent trackers for the whole
 * video. In landscape the header and footer fade out after a delay and toggle on touch. The
 * position, continue state and play state travel in a Bundle, both when the fragment is recreated
 * and on the webview round trip back through onActivityResult.
 */
package com.bridano.sdkandroid.general;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Fragment to display the VideoView
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Bundle's TAG
     */
    public static final String TAG_BUNDLE_SAVED = "playfragment_state";
    /**
     * Keys shared by onSaveInstanceState and the bundle built for the webview in onClick, and read
     * back by initialiseComponent and resolveBundle. The webview bundle writes the play key as a
     * literal with the same value as TAG_BUTTON_PLAY_STATE, so changing that constant would split
     * the two paths.
     */
    private static final String TAG_CURRENT_POSITION = "current_position";
    private static final String TAG_BUTTON_CONTINUE_STATE = "continue_state";
    private static final String TAG_BUTTON_PLAY_STATE = "play_state";

    /**
     * Movie duration
     */
    private long mVideoDuration = -1;

    /**
     * Duration
     */
    private boolean mGuaranteedDurationReaches;
    /**
     * True while the landscape header and footer are faded out. It is set to true only by the
     * auto-hide runnable and by toggleVideoViewControls, so in portrait it stays false and the
     * landscape-only layouts are never toggled.
     */
    private boolean mControlsAreHidden;

    /**
     * Views
     */
    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private ImageButton mPlayPauseButton;
    private Button mDetailButton;
    private Button mContinueButton;
    /**
     * Circular countdown. Its max is the guaranteed duration in milliseconds and each tick sets it
     * to the milliseconds still remaining.
     */
    private CircleProgressBar mProgressTimer;
    /**
     * Shows the whole seconds left before the guaranteed duration is reached.
     */
    private TextView mTimerTextView;
    private ImageButton mPlayLandscapeImageButton;
    private ImageButton mDetailImageButton;
    private TextView mHeaderTextView;
    private TextView mHeaderNumber;
    private RelativeLayout mFooterLayoutBase;
    /**
     * May be absent from the inflated layout, which is why every use checks it for null.
     */
    private TextView mContinueTextView;
    //Specific for portrait Mode
    private RelativeLayout mPlayerRelativeLayout;
    //Specific for Landscape Mode
    private FrameLayout mTopLayout;
    /**
     * Only looked up in landscape, so these stay null in portrait. mTopLayout is looked up in both
     * orientations.
     */
    private FrameLayout mFooterLayout;
    private ImageView mTopImageView;
    private ImageView mFooterImageView;

    /**
     * DrawableView ressources identifier
     */
    private int FADE_IN;
    /**
     * Filled in onCreateView through getIdentifier against the host package. getIdentifier returns
     * 0 when no resource has the given name.
     */
    private int FADE_OUT;
    private int PLAY_DRAWABLE;
    private int PAUSE_DRAWABLE;

    /**
     * Handler and Runnable
     */
    private Handler mHandlerLoop;
    /**
     * Progress loop. It reposts itself every 150 ms until guaranteedDurationIsReaches returns
     * true, and the completion listener and onDestroy remove it.
     */
    private Runnable mRunnable;
    /**
     * Created only in landscape when auto-hide is not disabled, and otherwise null, which is why
     * each use is guarded.
     */
    private Handler mHandlerHideControlLoop;
    private Runnable mRunnableHideControl;

    /**
     * Becomes ERROR on a player error and CANCEL on back. Its string form goes to the landing
     * fragment and to videoViewIsCompleted.
     */
    private Campaign.State mPlayState = Campaign.State.OK;
    /**
     * Highest whole percent sent by the default branch of checkDuration. It acts as a high-water
     * mark, so a progress tracker is never sent twice or for a lower percent.
     */
    private int mLastPercentSent = 0;
    /**
     * Formatted ratio from the previous tick. It starts null, so the first tick always goes on to
     * the switch.
     */
    private String mLastPercentViewed;
    /**
     * High-water mark for checkGuaranteedDuration, kept apart from mLastPercentSent because the
     * two ratios use different denominators.
     */
    private int mLastPercentSentGuaranteed = 0;

    /**
     * 1 when setPause paused a playing video, -1 otherwise. resume restarts playback only on 1, so
     * a video the user had already paused stays paused.
     */
    private int mState = -1;

    /**
     * Volume Receiver to know its volume is muted or not
     */
    private VolumeReceiver mVolumeReceiver = null;

    /**
     * Formats the watched ratio with at most two decimals and no trailing zeros. The separator
     * is a comma whatever the device's locale, as the quartile cases expect.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.FRENCH));

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlayerFragment.
     */
    public static PlayerFragment newInstance(Campaign pCampaign, SettingsApp pSetting) {
        // The campaign and settings go into the arguments as Serializable, so onCreate reads them
        // back the same way on first creation and after recreation.
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("campaign", pCampaign);
        args.putSerializable("settings", pSetting);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCampaign = (Campaign) getArguments().getSerializable("campaign");
            mSetting = (SettingsApp) getArguments().getSerializable("settings");
            // A recreated fragment, for example after rotation, gets a non-null saved state, so
            // the impression is sent only on first creation.
            if (savedInstanceState == null) {
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdImpression), mCampaign), PlayerFragment.class.getSimpleName());
            }
            //Initialize the Volume receiver if the tracker is declared in the campaign
            if (mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoVolumeUnmute) != null &&
                    mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoVolumeMute) != null) {
                // The receiver is created only when both the mute and unmute trackers exist.
                // onResume registers it and onPause unregisters it, so it listens only while the
                // fragment is resumed.
                mVolumeReceiver = new VolumeReceiver(mCampaign, mSetting);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout, anims, drawables and ids are all resolved by name against the activity's
        // package rather than through generated R constants.
        View rootView = inflater.inflate(getResources().getIdentifier("vc__fragment_player", "layout",
                getActivity().getPackageName()), container, false);

        FADE_IN = getResources().getIdentifier("vc__fade_in", "anim",
                getActivity().getPackageName());
        FADE_OUT = getResources().getIdentifier("vc__fade_out", "anim",
                getActivity().getPackageName());
        PLAY_DRAWABLE = getResources().getIdentifier("vc__play", "drawable",
                getActivity().getPackageName());
        PAUSE_DRAWABLE = getResources().getIdentifier("vc__pause", "drawable",
                getActivity().getPackageName());

        // Views must be found before initialiseComponent and initialiseUIStyle write to them.
        initialiseViewComponents(rootView);
        initialiseComponent(savedInstanceState);
        initialiseUIStyle();

        File dir = getActivity().getFilesDir();
        File[] files = dir.listFiles();
        for (File file : files) {
            // compareTo returning 0 means an exact name match. If no file matches, no path is set,
            // no loop starts and nothing plays.
            if (file.getName().compareTo(mCampaign.getMovieName()) == 0) {
                mVideoView.requestFocus();
                mVideoView.setVideoPath(file.getAbsolutePath());
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Recorded before the trackers are sent, although the activity is then
                        // finished rather than moving to the landing fragment.
                        mPlayState = Campaign.State.ERROR;

                        new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
                                Analytics.EventCategory.Error, "1505 : Player error", PlayerFragment.class.getSimpleName() + " - " +
                                        BridaNoManager.getInstance().getGameId() + " - " + android.os.Build.MODEL + " - " + android.os.Build.VERSION.SDK_INT + " - " +
                                        mCampaign.getCampaignCode() + " - " + mCampaign.getMovieName() + " - " + what,
                                BridaNoManager.getInstance().getUserInfos().getAppName());

                        new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                                mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdError), mCampaign), PlayerFragment.class.getSimpleName());
                        // The file is removed before finishing, so the next attempt does not reuse
                        // it. Returning true marks the error as handled, so VideoView shows no
                        // error dialog and does not call the completion listener.
                        ManageFile.removeTruncatedMovie(getActivity(), mCampaign.getMovieName());
                        getActivity().finish();
                        return true;
                    }
                });

                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Milliseconds as reported by the player. onTouch uses it to stop toggling
                        // near the end.
                        mVideoDuration = mp.getDuration();
                    }
                });
                // Touch toggling and auto-hide are set up only in landscape. In portrait the
                // handler for hiding controls stays null.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    initLandscape();
                }

                mHandlerLoop = new Handler();
                mRunnable = new Runnable() {

                    public void run() {
                        // guaranteedDurationIsReaches runs first on each tick and also refreshes
                        // the progress views. When it returns true the loop stops reposting, but
                        // checkDuration still runs once for that last tick.
                        if (!guaranteedDurationIsReaches()) {
                            mHandlerLoop.postDelayed(mRunnable, 150);
                        }
                        checkDuration();
                    }
                };
                // The first tick runs 150 ms after setup and playback starts right after, through
                // resolveBundle.
                mHandlerLoop.postDelayed(mRunnable, 150);
                //resume the video if needed
                resolveBundle(savedInstanceState);
            }

        }

        return rootView;
    }

    private void checkDuration() {

        // The denominator is the campaign's declared duration in seconds times 1000, not the
        // player's measured duration. Example: 7500 ms into a 30 s campaign gives 7500 / 30000 =
        // 0.25, formatted "0,25", which sends the first-quartile tracker.
        float viewedRatio = (float) mVideoView.getCurrentPosition() / (mCampaign.getDuration() * 1000);
        String percentOfVideoViewed = decimalFormat.format(viewedRatio);
        // A ratio already handled on the previous tick sends nothing again.
        if (percentOfVideoViewed.equals(mLastPercentViewed))
            return;
        // With two decimals each step is 1% of the duration, 300 ms for a 30 s video, so about two
        // 150 ms ticks share a step. Remembering the string keeps the second tick from sending
        // again.
        mLastPercentViewed = percentOfVideoViewed;

        switch (percentOfVideoViewed) {
            case "0,25":
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoFirstQuartile), mCampaign),
                        PlayerFragment.class.getSimpleName());
                break;
            case "0,5":
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoMidpoint), mCampaign),
                        PlayerFragment.class.getSimpleName());
                break;
            case "0,75":
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoThirdQuartile), mCampaign),
                        PlayerFragment.class.getSimpleName());
                break;
            default :
                // Any other ratio is sent once per whole percent, and only while it rises.
                // Example: "0,3" becomes 0.3 and then 30; it is sent only if 30 is above the last
                // value sent. The quartile cases above do not change mLastPercentSent. The percent is
                // rounded, as "0,29" times 100 is just below 29 in binary.
                if(mLastPercentSent < (int) Math.round(Double.valueOf(percentOfVideoViewed.replace(",","."))*100)){
                    mLastPercentSent = (int) Math.round(Double.valueOf(percentOfVideoViewed.replace(",","."))*100);
                    // The whole percent is passed along with the tracker type when the progress
                    // URL is built.
                    new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                            mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoProgressXX,String.valueOf(mLastPercentSent)), mCampaign),
                            PlayerFragment.class.getSimpleName());
                }
                break;
        }

    }

    /**
     * Touches on the video view reach onTouch.
     */
    private void initLandscape() {
        //set a listener to check if we touch the footer and top layer
        mVideoView.setOnTouchListener(this);
        if (!mCampaign.getPlayerAutoHideControlsDisabled()) {
            //Hide the header and footer after a delay
            mHandlerHideControlLoop = new Handler();
            mRunnableHideControl = new Runnable() {
                @Override
                public void run() {
                    // The runnable can fire after the fragment has left its activity. The guard
                    // avoids loading an animation without an activity.
                    if (!PlayerFragment.this.isDetached() && PlayerFragment.this.getActivity() != null) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity()
                                .getApplicationContext(), FADE_OUT);//fade_out
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A view animation does not change visibility, so the layouts are
                                // made invisible once the fade ends. INVISIBLE keeps their space
                                // in the layout.
                                mFooterLayout.setVisibility(View.INVISIBLE);
                                mTopLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                        mFooterLayout.startAnimation(animation);
                        mTopLayout.startAnimation(animation);
                        // Set when the fade starts, not when it ends, so a touch during the fade
                        // already toggles back to shown.
                        mControlsAreHidden = true;
                    }
                }
            };
            // First auto-hide, counted from view creation.
            mHandlerHideControlLoop.postDelayed(mRunnableHideControl, getPlayerAutoHideControlsDelay());
        }
    }

    /**
     * The campaign's delay in seconds wins unless it is -1, in which case the settings' delay is
     * used. Either is converted to milliseconds, so 5 becomes 5000.
     */
    private int getPlayerAutoHideControlsDelay() {
        if (mCampaign.getPlayerAutoHideControlsDelay() != -1) {
            return mCampaign.getPlayerAutoHideControlsDelay() * 1000;
        }
        return mSetting.getPlayerAutoHideControlsDelay() * 1000;
    }

    /**
     * Runs from onCreateView and again from resolveBundle with the same bundle, so each of its
     * settings and listeners must be fine to apply twice.
     */
    private void initialiseComponent(Bundle savedInstanceState) {
        // In portrait the call-to-action shows from the start, and in landscape only after the
        // guaranteed duration. The banner image wins over the text button. Either one gets a click
        // listener only when a lead URL exists.
        if (!mCampaign.getPlayerHideCallToAction()) {
            if (mDetailImageButton != null && mCampaign.getBanner() != null && getActivity().getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_PORTRAIT) {
                mDetailImageButton.setVisibility(View.VISIBLE);
                Bitmap bitmap = ManageFile.getThumbnailFromStorage(getActivity(), mCampaign, ManageFile.DirectoryName.banners.toString());
                mDetailImageButton.setImageBitmap(bitmap);
                if (mCampaign.getLeadUrl() != null) {
                    mDetailImageButton.setOnClickListener(this);
                }
            } else if (mDetailButton != null && mCampaign.getLeadText() != null && getActivity().getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_PORTRAIT) {
                mDetailButton.setText(mCampaign.getLeadText());
                mDetailButton.setVisibility(View.VISIBLE);
                if (mCampaign.getLeadUrl() != null) {
                    mDetailButton.setOnClickListener(this);
                }
            }
        }
        if (mContinueTextView != null) {
            mContinueTextView.setText(mSetting.getDictionnaryForKey("android_player_label_continue"));
        }
        if (savedInstanceState != null) {
            // Example: a saved position of 6000 ms with a 15 s guaranteed duration gives 6000 *
            // 1000 / 15000 = 400 here and 1000 - 400 = 600 on the timer. The polling loop
            // overwrites both with raw millisecond values on its next tick.
            mProgressBar.setProgress((int) (savedInstanceState.getInt(TAG_CURRENT_POSITION) * 1000.0 / (mCampaign.getGuaranteedDuration() * 1000)));
            mProgressTimer.setProgress(1000 - (int) (savedInstanceState.getInt(TAG_CURRENT_POSITION) * 1000.0 / (mCampaign.getGuaranteedDuration() * 1000)));
            // Remaining whole seconds: 15 - 6000 / 1000 = 9. The cast truncates, so 6500 ms gives
            // 8.
            mTimerTextView.setText(String.valueOf((int) (mCampaign.getGuaranteedDuration() - (double) savedInstanceState.getInt(TAG_CURRENT_POSITION) / 1000)));
            mContinueButton.setEnabled(savedInstanceState.getBoolean(TAG_BUTTON_CONTINUE_STATE));
        } else {
            // Fresh start: the bar is empty, the circle is full, the full guaranteed seconds show
            // and continue is disabled until the guaranteed duration passes.
            mProgressBar.setProgress(0);
            mProgressTimer.setProgress(1000.0F);
            mTimerTextView.setText(String.valueOf(mCampaign.getGuaranteedDuration()));
            mContinueButton.setEnabled(false);
            mControlsAreHidden = false;
        }
        // Both bars count in milliseconds up to the guaranteed duration, which matches the raw
        // positions the polling loop writes.
        mProgressBar.setMax(mCampaign.getGuaranteedDuration() * 1000);
        mPlayPauseButton.setOnClickListener(this);
        mProgressTimer.setMax(mCampaign.getGuaranteedDuration() * 1000);

        mHeaderTextView.setText(mSetting.getDictionnaryForKey("android_player_label_watch"));
        mHeaderNumber.setText("1");
        mContinueButton.setText(mSetting.getDictionnaryForKey("android_player_button_continue"));
        mContinueButton.setOnClickListener(this);
        // Reset on every call, including the one from resolveBundle after recreation or on return
        // from the webview.
        mGuaranteedDurationReaches = false;

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Brings the landscape controls back so the play and continue controls are
                // reachable at the end.
                if (mControlsAreHidden) {
                    //Show the controls again at the end of the video
                    toggleVideoViewControls();
                }
                // The play icon marks the end. A later press lands in onClick's near-end branch
                // and opens the landing fragment.
                mPlayPauseButton.setImageDrawable(getResources().getDrawable(PLAY_DRAWABLE));
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoComplete), mCampaign), PlayerFragment.class.getSimpleName());
                // When the campaign enables auto transition, the landing fragment opens without a
                // press, which also sends the guaranteed-validate tracker.
                if (mCampaign.getPlayerEnableAutoTransition()) {
                    displayLandingFragmentNow();
                }

                if (mHandlerHideControlLoop != null) {
                    mHandlerHideControlLoop.removeCallbacks(mRunnableHideControl);
                }
                // Stopping the loop here ends progress tracking at completion, even if the loop
                // had not yet stopped itself.
                mHandlerLoop.removeCallbacks(mRunnable);
            }
        });
    }

    /**
     * Every id is resolved by name. Orientation-specific views are looked up only in their own
     * orientation, so the others stay null.
     */
    private void initialiseViewComponents(View rootView) {
        mVideoView = (VideoView) rootView.findViewById(getResources().getIdentifier("vc__player_video_view", "id", getActivity().getPackageName()));
        mProgressBar = (ProgressBar) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_progressbar", "id", getActivity().getPackageName()));
        mPlayPauseButton = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_imgbtn_play", "id", getActivity().getPackageName()));
        mDetailButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_detail_button", "id", getActivity().getPackageName()));
        mContinueButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_continue_button", "id", getActivity().getPackageName()));
        mProgressTimer = (CircleProgressBar) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_timer", "id", getActivity().getPackageName()));
        mTimerTextView = (TextView) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_text_view_timer", "id", getActivity().getPackageName()));
        mFooterLayoutBase = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("vc__fragment_footer_layout_base", "id", getActivity().getPackageName()));
        mHeaderTextView = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_txtview_header_txt", "id", getActivity().getPackageName()));
        mHeaderNumber = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_number_header_txt", "id", getActivity().getPackageName()));
        mTopLayout = (FrameLayout) rootView.findViewById(getResources().getIdentifier("vc__top_fragment_player", "id", getActivity().getPackageName()));
        mDetailImageButton = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_detail_image_button", "id", getActivity().getPackageName()));
        mContinueTextView = (TextView) rootView.findViewById(getResources().getIdentifier("vc__footer_continue_textview", "id", getActivity().getPackageName()));

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFooterLayout = (FrameLayout) rootView.findViewById(getResources().getIdentifier("vc__footer_fragment_player", "id", getActivity().getPackageName()));
            mTopImageView = (ImageView) rootView.findViewById(getResources().getIdentifier("imageview_top_landing", "id", getActivity().getPackageName()));
            mFooterImageView = (ImageView) rootView.findViewById(getResources().getIdentifier("vc__imageview_footer_landing", "id", getActivity().getPackageName()));
            mPlayLandscapeImageButton = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__include_landscape_imgbtn_play", "id", getActivity().getPackageName()));
        } else {
            mPlayerRelativeLayout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("vc__player_relative_layout", "id", getActivity().getPackageName()));
        }
    }

    /**
     * Each colour applies only when its array exists and is valid. Alpha goes through setAlpha on
     * the whole view, so a title alpha fades the whole button. For a button with both background
     * and title arrays, the title alpha, set second, is the one that stays.
     */
    private void initialiseUIStyle() {
        ColorArray colorArray = mCampaign.getPlayerColorLabelWatch();

        if (colorArray != null && colorArray.isColorArrayValid()) {
            mHeaderTextView.setTextColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
            viewComponentSetAlpha(mHeaderTextView, colorArray.getA());
        }
        colorArray = mCampaign.getPlayerColorLabelContinue();
        if (colorArray != null && colorArray.isColorArrayValid()) {
            mContinueTextView.setTextColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
            viewComponentSetAlpha(mContinueTextView, colorArray.getA());
        }
        //Set BackgroundColor
        colorArray = mCampaign.getPlayerColorBackground();
        if (colorArray != null && colorArray.isColorArrayValid()) {
            // The portrait root gets the colour at full opacity. In landscape, where the root is
            // null, the top and footer images take the colour with the array's alpha.
            if (mPlayerRelativeLayout != null) {
                mPlayerRelativeLayout.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mPlayerRelativeLayout, 1.f);
            } else {
                mTopImageView.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mTopImageView, colorArray.getA());
                mFooterImageView.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mFooterImageView, colorArray.getA());
            }
        }
        //Set Continue Button Style Background
        if (mCampaign.getPlayerColorButtonContinue() != null && mCampaign.getPlayerColorButtonContinue().getBackground() != null) {
            colorArray = mCampaign.getPlayerColorButtonContinue().getBackground().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {
                mContinueButton.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mContinueButton, colorArray.getA());
            }
        }
        //Set Continue Button Style Color
        if (mCampaign.getPlayerColorButtonContinue() != null && mCampaign.getPlayerColorButtonContinue().getTitle() != null) {
            colorArray = mCampaign.getPlayerColorButtonContinue().getTitle().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {
                mContinueButton.setTextColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mContinueButton, colorArray.getA());
            }
        }
        //Set DetailButton Style Background
        if (mCampaign.getPlayerColorButtonMore() != null && mCampaign.getPlayerColorButtonMore().getBackground() != null) {
            colorArray = mCampaign.getPlayerColorButtonMore().getBackground().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {
                mDetailButton.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mDetailButton, colorArray.getA());
            }
        }
        //Set DetailButton Style COLOR
        if (mCampaign.getPlayerColorButtonMore() != null && mCampaign.getPlayerColorButtonMore().getTitle() != null) {
            colorArray = mCampaign.getPlayerColorButtonMore().getTitle().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {
                mDetailButton.setTextColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mDetailButton, colorArray.getA());
            }
        }

    }

    /**
     * setAlpha is skipped only when the API level is exactly 10. SuppressLint silences the lint
     * warning for the newer-API call.
     */
    @SuppressLint("NewApi")
    public void viewComponentSetAlpha(View v, float alpha) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1) {
            v.setAlpha(alpha);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the bottom play button and the landscape overlay play button, which has a
        // different id.
        if (v.getId() == mPlayPauseButton.getId() ||
                (mPlayLandscapeImageButton != null && v.getId() == mPlayLandscapeImageButton.getId())) {
            // Within 100 ms of the end counts as finished, so the play button then acts as
            // continue.
            if (mVideoView.getCurrentPosition() >= mVideoView.getDuration() - 100) {
                displayLandingFragmentNow();
            } else if (mVideoView.isPlaying()) {
                mPlayPauseButton.setImageDrawable(getResources().getDrawable(PLAY_DRAWABLE));
                mVideoView.pause();
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoPause), mCampaign), PlayerFragment.class.getSimpleName());
                if (mHandlerHideControlLoop != null) {
                    mHandlerHideControlLoop.removeCallbacks(mRunnableHideControl);
                }
            } else {
                // The bottom button also swaps its icon and schedules auto-hide again. The overlay
                // button, shown only when paused after the guaranteed duration, hides itself
                // instead.
                if (v.getId() == mPlayPauseButton.getId()) {
                    mVideoView.start();
                    new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                            mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoPlay), mCampaign), PlayerFragment.class.getSimpleName());
                    mPlayPauseButton.setImageDrawable(getResources().getDrawable(PAUSE_DRAWABLE));
                    if (mHandlerHideControlLoop != null) {
                        mHandlerHideControlLoop.postDelayed(mRunnableHideControl, getPlayerAutoHideControlsDelay());
                    }
                } else {
                    mVideoView.start();
                    new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                            mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoPlay), mCampaign), PlayerFragment.class.getSimpleName());
                    mPlayLandscapeImageButton.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == mDetailButton.getId() || v.getId() == mDetailImageButton.getId()) {
            // The video is paused before leaving, so the position saved below is where the viewer
            // stopped.
            mPlayPauseButton.setImageDrawable(getResources().getDrawable(PLAY_DRAWABLE));
            mVideoView.pause();
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdPlayerClickThruMainRedirect), mCampaign), PlayerFragment.class.getSimpleName());
            // The scheme is the text before the first colon, so a lead starting with "https:" is
            // checked as "https". Supported schemes open the webview with the player state, and
            // any other scheme goes to an ACTION_VIEW intent.
            String[] urlParts = mCampaign.getLeadUrl().split(":");
            if (urlParts.length > 0 && mSetting.checkIfProtocolIsSupported(urlParts[0])) {
                Bundle params = new Bundle();
                params.putString("urlWebview", mCampaign.getLeadUrl());
                params.putSerializable("settingsApp", mSetting);
                params.putSerializable("campaign", mCampaign);
                Bundle playerState = new Bundle();
                playerState.putInt(TAG_CURRENT_POSITION, mVideoView.getCurrentPosition());
                playerState.putBoolean(TAG_BUTTON_CONTINUE_STATE, mContinueButton.isEnabled());
                // Marked as playing, so resolveBundle restarts playback when this bundle comes
                // back.
                playerState.putBoolean("play_state", true);
                params.putBundle(TAG_BUNDLE_SAVED, playerState);
                // The bundle carries the player state under TAG_BUNDLE_SAVED. onActivityResult
                // hands the extras of a request-code-1 result to resolveBundle.
                Utils.displayWebView(getActivity(),
                        this,
                        mCampaign.getWebviewDisabled(),
                        mCampaign.getLeadUrl(),
                        params);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mCampaign.getLeadUrl()));
                startActivity(i);
            }
        } else if (v.getId() == mContinueButton.getId()) {
            displayLandingFragmentNow();
        }
    }

    /**
     * Hides this fragment and replaces the container's content with the landing fragment, carrying
     * the play state, on the back stack under the landing tag. The guaranteed-validate tracker is
     * sent on every call: from the continue button, from play near the end and from auto
     * transition.
     */
    public void displayLandingFragmentNow() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(getResources().getIdentifier(
                        "vc__slide_in_right", "anim", getActivity()
                                .getPackageName()), getResources()
                        .getIdentifier("vc__slide_out_left", "anim",
                                getActivity().getPackageName())).hide(this)
                .replace(
                        getResources().getIdentifier("vc__container", "id",
                                getActivity().getPackageName()),
                        LandingFragment.newInstance(mCampaign, mSetting, mPlayState.toString()),
                        MovieActivity.FRAGMENT_LANDING_TAG)
                .addToBackStack(MovieActivity.FRAGMENT_LANDING_TAG).commit();
        new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoGuaranteedValidate), mCampaign), PlayerFragment.class.getSimpleName());
    }

    /**
     * mVideoView is null until the view exists, so nothing is saved before then.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        if (mVideoView != null) {
            saveInstanceState.putInt(TAG_CURRENT_POSITION, mVideoView.getCurrentPosition());
            saveInstanceState.putBoolean(TAG_BUTTON_CONTINUE_STATE, mContinueButton.isEnabled());
            saveInstanceState.putBoolean(TAG_BUTTON_PLAY_STATE, mVideoView.isPlaying());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered at most once at a
        // time.
        if (mVolumeReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getActivity().registerReceiver(mVolumeReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVolumeReceiver != null) {
            getActivity().unregisterReceiver(mVolumeReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress loop and the auto-hide timer end with the player.
        if (mHandlerLoop != null) {
            mHandlerLoop.removeCallbacks(mRunnable);
        }
        if (mHandlerHideControlLoop != null) {
            mHandlerHideControlLoop.removeCallbacks(mRunnableHideControl);
        }
    }

    /**
     * Runs on every tick. The bar and the circle take the raw position. Example: 6400 ms into a 15
     * s guaranteed span leaves 8600 on the circle and shows 15 - 6 = 9 seconds. It returns true
     * only on the tick that sets the latch, and only if that tick is also within 100 ms of the
     * end.
     */
    private boolean guaranteedDurationIsReaches() {
        mProgressBar.setProgress(mVideoView.getCurrentPosition());
        mProgressTimer.setProgress((mCampaign.getGuaranteedDuration() * 1000) -
                mVideoView.getCurrentPosition());
        if (!mGuaranteedDurationReaches && mVideoView.getCurrentPosition() >= mCampaign.getGuaranteedDuration() * 1000) {
            mGuaranteedDurationReaches = true;
            // Runs once, at the latching tick. Example: 15020 ms against 15 s gives 1.0013,
            // formatted "1", so the default branch sends 100.
            checkGuaranteedDuration();
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoGuaranteedComplete), mCampaign),
                    PlayerFragment.class.getSimpleName());
            mProgressBar.setVisibility(View.GONE);
            mContinueButton.setEnabled(true);

            mTimerTextView.setVisibility(View.GONE);
            mProgressTimer.setVisibility(View.GONE);
            if (mHandlerHideControlLoop != null) {
                mHandlerHideControlLoop.removeCallbacks(mRunnableHideControl);
            }
            // In portrait this text and the continue button replace the countdown. In landscape
            // the footer holding them is hidden below and the call-to-action is shown instead.
            if (mContinueTextView != null) {
                Animation animation = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), FADE_IN);
                mContinueTextView.setVisibility(View.VISIBLE);
                mContinueTextView.startAnimation(animation);
            }
            // In landscape the bottom bar goes away, the call-to-action fades in, the overlay play
            // button appears only if playback is paused, and hidden controls are shown again.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPlayPauseButton.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), FADE_IN);
                mFooterLayoutBase.setVisibility(View.GONE);
                if (!mCampaign.getPlayerHideCallToAction()) {
                    if (mDetailImageButton != null && mCampaign.getBanner() != null) {
                        mDetailImageButton.setVisibility(View.VISIBLE);
                        if (mCampaign.getLeadUrl() != null)
                            mDetailImageButton.setOnClickListener(this);
                        mDetailImageButton.startAnimation(animation);
                        mDetailImageButton.setImageBitmap(ManageFile.getThumbnailFromStorage(getActivity(), mCampaign, ManageFile.DirectoryName.banners.toString()));
                    } else {
                        mDetailButton.setVisibility(View.VISIBLE);
                        if (mCampaign.getLeadUrl() != null)
                            mDetailButton.setOnClickListener(this);
                        mDetailButton.setText(mCampaign.getLeadText());
                        mDetailButton.startAnimation(animation);
                    }
                }
                if (!mVideoView.isPlaying()) {
                    mPlayLandscapeImageButton.setVisibility(View.VISIBLE);
                    mPlayLandscapeImageButton.setOnClickListener(this);
                }
                if (mControlsAreHidden) {
                    //Show the controls once the guaranteed duration is reached
                    toggleVideoViewControls();
                }
            }
            // Once the latch is set, later ticks take the else branch and return false, so the
            // loop keeps running until the completion listener or onDestroy removes it.
            if (mVideoView.getCurrentPosition() >= mVideoView.getDuration() - 100) {
                mPlayPauseButton.setImageDrawable(getResources().getDrawable(PLAY_DRAWABLE));
                return true;
            }

        } else {
            mTimerTextView.setText(String.valueOf((int) (mCampaign.getGuaranteedDuration() - Math
                    .floor(mVideoView.getCurrentPosition() / 1000))));
        }
        return false;
    }

    /**
     * Same quartile and percent scheme as checkDuration, but against the guaranteed duration, with
     * its own high-water mark and no repeat check, since only the latching tick calls it.
     */
    private void checkGuaranteedDuration() {

        float viewedRatio = (float) mVideoView.getCurrentPosition() / (mCampaign.getGuaranteedDuration() * 1000);
        String percentOfVideoViewed = decimalFormat.format(viewedRatio);

        switch (percentOfVideoViewed) {
            case "0,25":
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoGuaranteedFirstQuartile), mCampaign),
                        PlayerFragment.class.getSimpleName());
                break;
            case "0,5":
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoGuaranteedMidpoint), mCampaign),
                        PlayerFragment.class.getSimpleName());
                break;
            case "0,75":
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoGuaranteedThirdQuartile), mCampaign),
                        PlayerFragment.class.getSimpleName());
                break;
            default :
                // The comma is swapped for a dot before parsing, and the result is rounded because
                // values such as 0.29 times 100 fall just below the whole number in binary.
                if(mLastPercentSentGuaranteed < (int) Math.round(Double.valueOf(percentOfVideoViewed.replace(",",".")) * 100)){
                    mLastPercentSentGuaranteed = (int) Math.round(Double.valueOf(percentOfVideoViewed.replace(",",".")) * 100);
                    new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                            mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoGuaranteedProgressXX,String.valueOf(mLastPercentSentGuaranteed)), mCampaign),
                            PlayerFragment.class.getSimpleName());
                }
                break;
        }
    }


    /**
     * Toggles only while more than one second of the prepared duration remains. Returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == mVideoView.getId()) {
            if (mVideoView.getCurrentPosition() < mVideoDuration - 1000) {
                toggleVideoViewControls();
            }
        }
        return false;
    }

    /**
     * Showing fades both layouts in and schedules auto-hide again. Hiding cancels any pending
     * auto-hide first, then fades out and sets the layouts invisible at the end.
     */
    private void toggleVideoViewControls() {
        if (mControlsAreHidden) {
            mTopLayout.setVisibility(View.VISIBLE);
            mFooterLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), FADE_IN);
            mFooterLayout.startAnimation(animation);
            mTopLayout.startAnimation(animation);
            //schedule the auto-hide again while the guaranteed duration isn't reached
            if (mVideoView.getCurrentPosition() < mCampaign.getGuaranteedDuration() * 1000 && mHandlerHideControlLoop != null) {
                mHandlerHideControlLoop.postDelayed(mRunnableHideControl, getPlayerAutoHideControlsDelay());
            }
            mControlsAreHidden = false;
        } else {
            // Removing the pending runnable keeps it from starting a second fade-out over this
            // one.
            if (mHandlerHideControlLoop != null) {
                mHandlerHideControlLoop.removeCallbacks(mRunnableHideControl);
            }
            Animation animation = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), FADE_OUT);//fade_out
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFooterLayout.setVisibility(View.INVISIBLE);
                    mTopLayout.setVisibility(View.INVISIBLE);
                }
            });
            mFooterLayout.startAnimation(animation);
            mTopLayout.startAnimation(animation);
            mControlsAreHidden = true;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called from onCreateView and onActivityResult. A null bundle starts playback from the
     * beginning. A bundle reapplies the UI, seeks to the saved position and restarts playback only
     * if it was playing. The start tracker is sent on every restart, including recreations.
     */
    private void resolveBundle(Bundle bundle) {
        if (bundle != null) {
            initialiseComponent(bundle);
            // The seek is issued before start, so playback resumes at the saved position.
            mVideoView.seekTo(bundle.getInt(TAG_CURRENT_POSITION));
            if (bundle.getBoolean(TAG_BUTTON_PLAY_STATE)) {
                mVideoView.start();
                new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                        mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoStart), mCampaign), PlayerFragment.class.getSimpleName());
                mPlayPauseButton.setImageDrawable(getResources().getDrawable(PAUSE_DRAWABLE));
            } else {
                mPlayPauseButton.setImageDrawable(getResources().getDrawable(PLAY_DRAWABLE));
            }
        } else {
            mVideoView.start();
            new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                    mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoStart), mCampaign), PlayerFragment.class.getSimpleName());
            mPlayPauseButton.setImageDrawable(getResources().getDrawable(PAUSE_DRAWABLE));
        }
    }

    /**
     * The cancel tracker is sent and CANCEL reported to the manager before the activity finishes.
     */
    @Override
    public void doBack() {
        new Tracker().sendTracker(BridaNoManager.getInstance().getActivity(),
                mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdUserCancel), mCampaign), PlayerFragment.class.getSimpleName());
        mPlayState = Campaign.State.CANCEL;
        BridaNoManager.getInstance().videoViewIsCompleted(mPlayState.toString());
        getActivity().finish();
    }

    /**
     * Remembers whether the video was playing so resume restores only that case, and calls
     * setMajFlag with false.
     */
    @Override
    public void setPause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mState = 1;
        } else {
            mState = -1;
        }
        BridaNoManager.getInstance().setMajFlag(false);
    }

    /**
     * Restarts only a video that setPause paused, then calls setMajFlag with true.
     */
    @Override
    public void resume() {
        if (mState == 1) {
            mVideoView.start();
        }
        BridaNoManager.getInstance().setMajFlag(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Result coming back from the webview
        if (requestCode == 1) {
            // If the intent carries no extras, resolveBundle gets null and playback starts again
            // from the beginning.
            if (data != null) {
                resolveBundle(data.getExtras());
            }
        }
    }

}
