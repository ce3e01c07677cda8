package com.bridano.sdkandroid.general;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

public class LandingFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Overlay state. Every display path first calls clearOverlayLayout, which resets both flags,
     * so at most one of the two is true at any time.
     */
    private boolean mSocialsDisplayed, mDescriptionDisplayed;
    public static final String ARG_PLAY_STATE = "playState";
    private static final String TAG_INFO_ACTION_BUTTON_STATE = "action_button_state";
    private static final String TAG_SOCIALS_ACTION_BUTTON_STATE = "action_button_socials";
    private Button mDetailButton, mBackToGameButton;
    private ImageButton mDetailImageButton, mFacebook, mTwitter, mGoogle, mYoutube, mInfo, mReplay, mShare, mSocial;
    private RelativeLayout mLandingRelativeLayout, mOverlayLayout;
    private String mPlayState;
    private TextView mHeaderNumber, mHeaderTextView, mOverlayDescription;
    private ImageView mImageView, mTopImageView, mShadowTop, mShadowBottom;
    private LinearLayout mFooterLinearLayout;
    /**
     * These hold resource ids, not pixel or animation values. They are filled in onCreateView
     * before any method reads them; dimensions are turned into pixels with getDimensionPixelSize.
     */
    private int FADE_IN, FADE_OUT,BUTTON_SIZE , ACTION_BUTTON_MARGIN;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LandingFragment.
     */
    public static LandingFragment newInstance(Campaign campaign, SettingsApp settings, String playState) {

        LandingFragment fragment = new LandingFragment();

        // 3. Put args to fragment
        Bundle args = new Bundle();

        //4. We can send big objects here
        args.putSerializable("campaign", campaign);
        // These keys must match the ones read back in onCreate.
        args.putSerializable("settings", settings);
        args.putString(ARG_PLAY_STATE, playState);

        fragment.setArguments(args);

        return fragment;
    }

    public LandingFragment() {

        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // onCreateView uses mCampaign and mSetting without checks, so the fragment must be
            // built through newInstance with both arguments present.
            mCampaign = (Campaign)getArguments().getSerializable("campaign");
            mSetting = (SettingsApp)getArguments().getSerializable("settings");
            mPlayState = getArguments().getString(ARG_PLAY_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout and ids are looked up by name in the host app's package. getIdentifier returns 0
        // when no resource has that name.
        View rootView = inflater.inflate(getResources().getIdentifier("vc__fragment_landing", "layout", getActivity().getPackageName()), container, false);



        //3. Resource identifiers
        FADE_IN = getResources().getIdentifier("vc__fade_in", "anim", getActivity().getPackageName());
        FADE_OUT = getResources().getIdentifier("vc__fade_out", "anim", getActivity().getPackageName());
        BUTTON_SIZE = getResources().getIdentifier("vc__size_button", "dimen", getActivity().getPackageName());
        ACTION_BUTTON_MARGIN = getResources().getIdentifier("vc__action_button_margin", "dimen", getActivity().getPackageName());

        //1. Find all view from the xml id
        //Header and image view
        initialiseViewComponents(rootView);

        //2. initialisation of each view component with correct value (from xml or from the campaign)
        //Initiate text with correct value from campaign sent by the server
        initialiseComponent(savedInstanceState);

        //3. Colors change regarding campaign personalisation
        initialiseUIStyle();


        String autoOpenSection = mCampaign.getLandingAutoOpenSection();
        if (autoOpenSection != null){

            // A switch on a String throws NullPointerException for null, so the null check above
            // must stay in front of it.
            switch (autoOpenSection) {

                case "landingAutoOpenSectionDescription":

                    if (mCampaign.getDescription() != null && !mDescriptionDisplayed) {

                        // This runs after initialiseComponent has restored saved state.
                        // displayInfosButton toggles, so it is called only if the description was
                        // not already restored as open; the same holds for the social case below.
                        displayInfosButton();
                    }
                    break;

                case "landingAutoOpenSectionSocial":

                    if (mCampaign.getSocialLinks() != null && mCampaign.getSocialLinks().length > 0 && !mSocialsDisplayed) {

                        displaySocialButton();
                    }
                    break;

                default:
                    break;
            }
        }

        return rootView;
    }

    /**
     *
     * Initialise each view component with correct value (from xml or from the campaign)
     *
     */
    private void initialiseComponent(Bundle savedInstanceState){

        //Headers
        initHeaders();

        //ImageView
        mImageView.setImageBitmap(ManageFile.getThumbnailFromStorage(getActivity(),
                mCampaign,ManageFile.DirectoryName.thumbnails.toString()));
        // The thumbnail becomes a link only when the campaign enables it and has a lead URL.
        if (mCampaign.getLandingEnableThumbnailButton() && mCampaign.getLeadUrl() != null){

            mImageView.setOnClickListener(this);
        }

        //Footers and action button
        initFooters();
        initFooterButtons();

        //Button infos, social, share, replay
        if (savedInstanceState != null) {

            if (savedInstanceState.getBoolean(TAG_SOCIALS_ACTION_BUTTON_STATE)) {
                // Socials are restored before the description on purpose. Each display call closes
                // the other panel through clearOverlayLayout, so if both flags were saved true,
                // the description, opened last, is the one shown.
                displaySocialButton();
            }

            if (savedInstanceState.getBoolean(TAG_INFO_ACTION_BUTTON_STATE)) {
                displayInfosButton();
            }
        } else {
            mSocialsDisplayed = false ;
            mDescriptionDisplayed = false;
        }

        // This runs after state restore, so the social button visibility set here does not depend
        // on the saved flags.
        initialiseActionButtons();
    }



    /**
     * Initialise Header texts regarding placement_type : Item or access
     */
    private void initHeaders(){

        // compareTo returning 0 means an exact, case-sensitive match. getPlacementType must not be
        // null here.
        if (mCampaign.getPlacementType().compareTo("ITEM") == 0) {

            String txtType = mSetting.getDictionnaryForKey("android_landing_label_header_item");
            // Built as dictionary text, then amount, then reward name, joined by spaces. For
            // example, "Win", 50 and "coins" give "Win 50 coins".
            mHeaderTextView.setText(txtType + " " + mCampaign.getRewardAmount() + " " + mCampaign.getRewardName());

        } else if (mCampaign.getPlacementType().compareTo("ACCESS") == 0) {

            mHeaderTextView.setText(mSetting.getDictionnaryForKey("android_landing_label_header_access"));
        } else {

            mHeaderTextView.setText(mSetting.getDictionnaryForKey("android_landing_label_header_unknown"));
        }

        //The header number is always 2
        mHeaderNumber.setText("2");
    }

    /**
     * Initialise  the correct the footer call to action buttons
     */
    private void initFooters(){

        //ADD detailImageButton if there is an image url associated with
        if (!mCampaign.getLandingHideCallToAction() && mDetailImageButton != null && mCampaign.getBanner() != null) {

            mDetailImageButton.setVisibility(View.VISIBLE);

            //1. Load the banner image for button
            Bitmap bitmap = ManageFile.getThumbnailFromStorage(getActivity(), mCampaign,ManageFile.DirectoryName.banners.toString());

            //2. set into the view
            mDetailImageButton.setImageBitmap(bitmap);
            // The click listener is attached only when a lead URL exists, because launchLink calls
            // split on the URL and would throw on null.
            if (mCampaign.getLeadUrl() != null){

                mDetailImageButton.setOnClickListener(this);
            }


            //ELSE if campaign has text so we display button with text
        } else if (!mCampaign.getLandingHideCallToAction() && mDetailButton != null && mCampaign.getLeadText() != null) {

            mDetailButton.setText(mCampaign.getLeadText());
            mDetailButton.setVisibility(View.VISIBLE);
            if (mCampaign.getLeadUrl() != null){
               mDetailButton.setOnClickListener(this);
            }
        }

        mBackToGameButton.setText(mSetting.getDictionnaryForKey("android_landing_button_backtogame"));
        mBackToGameButton.setOnClickListener(this);

    }

    public void initFooterButtons(){

        if (mCampaign.getShareString() != null || mCampaign.getShareUrl() != null){

            // Share is clickable only when there is something to share; replay is always
            // clickable.
            mShare.setOnClickListener(this);
        }
        mReplay.setOnClickListener(this);
    }

    /**
     *
     * initialiase info, social, share, replay button
     */

    private void initialiseActionButtons() {

        //Get params regarding size of button and margins
        LinearLayout.LayoutParams buttonsActionsLayoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(BUTTON_SIZE),
                getResources().getDimensionPixelSize (BUTTON_SIZE));
        buttonsActionsLayoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(ACTION_BUTTON_MARGIN), 0);

        if (mCampaign.getDescription() != null) {

            mInfo.setEnabled(true);
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setOnClickListener(this);
            mInfo.setLayoutParams(buttonsActionsLayoutParams);
        }

        if (mCampaign.getSocialLinks() != null && mCampaign.getSocialLinks().length > 0) {

            mSocial.setEnabled(true);
            mSocial.setVisibility(View.VISIBLE);
            mSocial.setOnClickListener(this);
        }

        //Share button is hidden unless the campaign enables it
        if (!mCampaign.getLandingEnableShareButton()) {

            mShare.setEnabled(false);
            mShare.setVisibility(View.GONE);
        }

        mSocial.setLayoutParams(buttonsActionsLayoutParams);
        mReplay.setLayoutParams(buttonsActionsLayoutParams);
    }

    /**
     * Hide a visible button and remove its click listener
     *
     */
    private void hideButton(ImageButton ibToHide) {

        // Only a button that is currently VISIBLE loses its listener. A button that is GONE or
        // INVISIBLE keeps whatever listener it had.
        if (ibToHide.getVisibility() == View.VISIBLE) {

            ibToHide.setVisibility(View.GONE);
            ibToHide.setOnClickListener(null);
        }
    }

    /**
     *
     * method to display / hide socials button with animation
     */
    private void manageSocialButtons(boolean displayed, Animation animation) {

        // animation is only read on the display path. clearOverlayLayout calls this with null to
        // hide.
        if (!displayed) {
            hideButton(mFacebook);
            hideButton(mTwitter);
            hideButton(mGoogle);
            hideButton(mYoutube);
        } else {

            // The margin goes to a fixed predecessor in the order facebook, twitter, google,
            // youtube, and only once the next network has a link. The last network shown never
            // gets the margined params here, so it has no trailing gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(BUTTON_SIZE),
                    getResources().getDimensionPixelSize (BUTTON_SIZE));
            // A single params object is shared by every social button that receives it, so
            // changing it later changes all of them at once.
            layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(ACTION_BUTTON_MARGIN), 0);

            /*
            * Facebook
            */
            if (mCampaign.getSocialLinksForKey("facebook") != null){

                mFacebook.setVisibility(View.VISIBLE);
                mFacebook.startAnimation(animation);
                mFacebook.setOnClickListener(this);
            }
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("facebook"), null, null,animation,mFacebook);
            /*
             * twitter
            */
            if (mCampaign.getSocialLinksForKey("twitter") != null){

                mFacebook.setLayoutParams(layoutParams);
                mTwitter.setVisibility(View.VISIBLE);
                mTwitter.startAnimation(animation);
                mTwitter.setOnClickListener(this);
            }
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("twitter"),mFacebook, layoutParams,animation,mTwitter);
            /*
             * Google
            */
            if (mCampaign.getSocialLinksForKey("google") != null){

                mTwitter.setLayoutParams(layoutParams);
                mGoogle.setVisibility(View.VISIBLE);
                mGoogle.startAnimation(animation);
                mGoogle.setOnClickListener(this);
            }
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("google"), mTwitter, layoutParams,animation,mGoogle);

            /*
            * Youtube
            */
            if (mCampaign.getSocialLinksForKey("youtube") != null){

                mGoogle.setLayoutParams(layoutParams);
                mYoutube.setVisibility(View.VISIBLE);
                mYoutube.startAnimation(animation);
                mYoutube.setOnClickListener(this);
            }
            manageSocialButtonsIndividual(mCampaign.getSocialLinksForKey("youtube"), mGoogle, layoutParams,animation,mYoutube);
        }
    }

    /**
     *
     * method to display the button of the social network
     * @param buttonLink if not null, the url of social network to open
     * @param buttonBefore if not null, the previous social button before this one in case we have to change
     *                     margin layout it means that we're adding a button just after
     * @param layoutParams if not null, dimension and margin for the previous button
     * @param animation the appearance animation for the social network button
     * @param buttonToDisplay the button of the social network to display
     *
     */
    private void manageSocialButtonsIndividual(String buttonLink, ImageButton buttonBefore, LinearLayout.LayoutParams layoutParams, Animation animation, ImageButton buttonToDisplay){

        //Add margins and set visible for every button which is active
        if (buttonLink != null){

            // buttonBefore is null only for facebook, the first button in the row.
            if ( buttonBefore != null) {

                buttonBefore.setLayoutParams(layoutParams);
            }

            buttonToDisplay.setVisibility(View.VISIBLE);
            // The same Animation instance is shared with the overlay and the other social buttons.
            buttonToDisplay.setAnimation(animation);
            buttonToDisplay.startAnimation(animation);
            buttonToDisplay.setOnClickListener(this);
        }
    }

    /**
     * First step for mapping each View component from xml
     *
     */
    private void initialiseViewComponents(View rootView){

        mHeaderNumber = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_number_header_txt", "id", getActivity().getPackageName()));
        mHeaderTextView = (TextView) rootView.findViewById(getResources().getIdentifier("vc__player_txtview_header_txt", "id", getActivity().getPackageName()));
        mImageView = (ImageView) rootView.findViewById(getResources().getIdentifier("vc__landing_image_view", "id", getActivity().getPackageName()));

        mDetailButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_detail_button", "id", getActivity().getPackageName()));
        mBackToGameButton = (Button) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_continue_button", "id", getActivity().getPackageName()));
        mDetailImageButton = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__include_bottom_detail_image_button", "id", getActivity().getPackageName()));

        //Action buttons
        mInfo = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_informations", "id", getActivity().getPackageName()));
        mReplay = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_reload", "id", getActivity().getPackageName()));
        mSocial = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_social", "id", getActivity().getPackageName()));
        mShare = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__fragment_landing_action_btn_share", "id", getActivity().getPackageName()));

        //Dialog Box
        mOverlayLayout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_layout", "id", getActivity().getPackageName()));
        mOverlayDescription = (TextView) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_text_view", "id", getActivity().getPackageName()));
        mShadowTop =(ImageView) rootView.findViewById(getResources().getIdentifier("vc__landing_overlay_shadow_top", "id", getActivity().getPackageName()));
        mShadowBottom =(ImageView) rootView.findViewById(getResources().getIdentifier("vc__landing_overlay_shadow_bottom", "id", getActivity().getPackageName()));

        //Social button
        mFacebook = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_facebook_button", "id", getActivity().getPackageName()));
        mTwitter = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_twitter_button", "id", getActivity().getPackageName()));
        mGoogle = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_google_button", "id", getActivity().getPackageName()));
        mYoutube = (ImageButton) rootView.findViewById(getResources().getIdentifier("vc__overlay_landing_youtube_button", "id", getActivity().getPackageName()));

        //Only available in case we're on landscape mode
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mTopImageView = (ImageView) rootView.findViewById(getResources().getIdentifier("imageview_top_landing", "id", getActivity().getPackageName()));
            mFooterLinearLayout = (LinearLayout) rootView.findViewById(getResources().getIdentifier("vc__bottom_layout", "id", getActivity().getPackageName()));
        } else {
            //Portrait
            mLandingRelativeLayout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier("vc__landing_relative_layout", "id", getActivity().getPackageName()));
        }

    }

    /**
     * Initialise the UI theme with the colors given by the campaign
     *
     */

    private void initialiseUIStyle() {

        //Headline text
        ColorArray colorArray = mCampaign.getLandingColorLabelCongrats();

        // Color.rgb drops the alpha channel. Alpha is applied as view alpha instead, on the 0 to 1
        // scale that View.setAlpha uses, and it fades the whole view, not just the text.
        if (colorArray != null && colorArray.isColorArrayValid()){
            mHeaderTextView.setTextColor(Color.rgb(colorArray.getR(),colorArray.getG(),colorArray.getB()));
            viewComponentSetAlpha(mHeaderTextView,colorArray.getA());
        }

        //Description
        colorArray = mCampaign.getLandingColorLabelDescription();
        if (colorArray != null && colorArray.isColorArrayValid()){

            mOverlayDescription.setTextColor(Color.rgb(colorArray.getR(),colorArray.getG(),colorArray.getB()));
            viewComponentSetAlpha(mOverlayDescription,colorArray.getA());
        }

        //Background Color
        colorArray = mCampaign.getLandingColorBackground();
        if (colorArray != null && colorArray.isColorArrayValid()) {

            // Only the portrait layout has mLandingRelativeLayout. When it is null, this branch
            // assumes landscape, where mTopImageView and mFooterLinearLayout were looked up
            // instead.
            if (mLandingRelativeLayout != null) {

                mLandingRelativeLayout.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                // The background is forced fully opaque, and the color's own alpha is not used.
                viewComponentSetAlpha(mLandingRelativeLayout,1);
            } else {

                mTopImageView.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mTopImageView,1);
                mFooterLinearLayout.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mFooterLinearLayout,1);
            }
        }

        //Button "back to the game"
        if (mCampaign.getLandingColorButtonBack() != null && mCampaign.getLandingColorButtonBack().getBackground() != null){

            colorArray = mCampaign.getLandingColorButtonBack().getBackground().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {

                mBackToGameButton.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mBackToGameButton,colorArray.getA());
            }
        }
        //Back to game title
        if (mCampaign.getLandingColorButtonBack() != null && mCampaign.getLandingColorButtonBack().getTitle() != null) {

            colorArray = mCampaign.getLandingColorButtonBack().getTitle().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {
                mBackToGameButton.setTextColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                // Title and background alpha go onto the same button, and the later call wins.
                // When both colors are valid, the title alpha sets the opacity of the whole back
                // button; the same applies to the detail button below.
                viewComponentSetAlpha(mBackToGameButton,colorArray.getA());
            }
        }

        //Call to action background
        if (mCampaign.getLandingColorButtonMore() != null && mCampaign.getLandingColorButtonMore().getBackground() != null){

            colorArray = mCampaign.getLandingColorButtonMore().getBackground().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {

                mDetailButton.setBackgroundColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mDetailButton,colorArray.getA());
            }
        }

        //Call to action title
        if (mCampaign.getLandingColorButtonMore() != null && mCampaign.getLandingColorButtonMore().getTitle() != null){

            colorArray = mCampaign.getLandingColorButtonMore().getTitle().getDef();
            if (colorArray != null && colorArray.isColorArrayValid()) {

                mDetailButton.setTextColor(Color.rgb(colorArray.getR(), colorArray.getG(), colorArray.getB()));
                viewComponentSetAlpha(mDetailButton,colorArray.getA());
            }
        }
    }

    /**
     * set alpha value to a view component
     * @param view
     * @param alpha
     */
    @SuppressLint("NewApi")
    public void viewComponentSetAlpha(View view, float alpha){

        // Views fade through their whole drawing, not only one color.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1){
            view.setAlpha(alpha);
        }
    }

    /**
     * handle click event for view
     * @param v
     */
    @Override
    public void onClick(final View v) {

        // Clicks are dispatched by comparing view ids. mDetailImageButton may be null when the
        // layout lacks it, so it is tested before use.
        if (v.getId() == mBackToGameButton.getId()){

            //Send Tracker BACK TO
            Tracker tracker = new Tracker();
            tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdUserBackToGame),
                    mCampaign), LandingFragment.class.getSimpleName());

            // The manager is told the play state before the activity finishes; doBack does the
            // same without sending a tracker.
            BridaNoManager.getInstance().videoViewIsCompleted(mPlayState);

            getActivity().finish();
        }
        else if (v.getId() == mDetailButton.getId()
                || (mDetailImageButton != null && v.getId() == mDetailImageButton.getId())) {

            //Send Tracker landing click thru
            Tracker tracker = new Tracker();
            tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdLandingClickThruMainRedirect),
                    mCampaign), LandingFragment.class.getSimpleName());

            //Case user wants to see detail
            Bundle dataToSendToWebView = new Bundle();
            dataToSendToWebView.putString("urlWebview",mCampaign.getLeadUrl());
            dataToSendToWebView.putSerializable("settingsApp",mSetting);
            dataToSendToWebView.putSerializable("campaign",mCampaign);
            launchLink(mCampaign.getLeadUrl(),mCampaign.getWebviewDisabled(),dataToSendToWebView);
        }
        else if (v.getId() == mInfo.getId()) {

            displayInfosButton();

        } else if (v.getId() == mSocial.getId()) {

            displaySocialButton();

        } else if (v.getId() == mReplay.getId()) {

            // The overlay is closed before the player starts, so the landing screen comes back
            // clean.
            clearOverlayLayout();

            //Case user wants to play the campaign again
            Intent tostart = new Intent(getActivity(), FullScreenPlayerActivity.class);
            // The path is the app files directory, a slash and the movie name. For example,
            // "/x/files" and "ad.mp4" give "/x/files/ad.mp4".
            File currentCampaignMovie = new File(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/" + mCampaign.getMovieName());

            //Send Tracker landing click video
            Tracker tracker = new Tracker();
            tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoReplay),
                    mCampaign), LandingFragment.class.getSimpleName());

            //We add the file path to the intent
            Bundle extras = new Bundle();
            extras.putString("urlOfcampaignToPlay", currentCampaignMovie.getAbsolutePath());
            tostart.putExtras(extras);
            startActivity(tostart);

        } else if (v.getId() == mShare.getId()) {

            clearOverlayLayout();

            WebViewActivity.startShare(getActivity(),mCampaign.getShareString(),mCampaign.getShareUrl(),
                    mSetting.getDictionnaryForKey("android_webview_actionsheet_share"),
                    mCampaign.getLeadUrl());
        } else if (v.getId() == mFacebook.getId()) {

            clickOnActionButton(mCampaign.getSocialLinksForKey("facebook"), Campaign.TrackersType.AdLandingClickThruSocialFacebook);
        }else if (v.getId() == mTwitter.getId()) {

            clickOnActionButton(mCampaign.getSocialLinksForKey("twitter"), Campaign.TrackersType.AdLandingClickThruSocialTwitter);
        } else if (v.getId() == mGoogle.getId()) {


            clickOnActionButton(mCampaign.getSocialLinksForKey("google"), Campaign.TrackersType.AdLandingClickThruSocialGplus);

        } else if (v.getId() == mYoutube.getId()) {

            clickOnActionButton(mCampaign.getSocialLinksForKey("youtube"), Campaign.TrackersType.AdLandingClickThruSocialYoutube);

        }  else if (v.getId() == mImageView.getId() || v.getId() == mOverlayLayout.getId()) {

            Bundle dataToSendToWebView = new Bundle();
            dataToSendToWebView.putString("urlWebview",mCampaign.getLeadUrl());
            dataToSendToWebView.putSerializable("settingsApp",mSetting);
            dataToSendToWebView.putSerializable("campaign",mCampaign);
            launchLink(mCampaign.getLeadUrl(),mCampaign.getWebviewDisabled(),dataToSendToWebView);


            //Send Tracker landing click thru
            Campaign.TrackersType typeOfTracker;
            if (v.getId() == mImageView.getId()) {

                typeOfTracker = Campaign.TrackersType.AdLandingClickThruThumbnail;
            } else {

                typeOfTracker = Campaign.TrackersType.AdLandingClickThruDescription;
            }
            Tracker tracker = new Tracker();
            tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(typeOfTracker),
                    mCampaign), LandingFragment.class.getSimpleName());
        }
    }

    /**
     *
     * Display /hide description about the campaign
     *
     */
    private void displayInfosButton(){

        if (mDescriptionDisplayed) {

            //Fade out animation and callback after the animation finishes
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),FADE_OUT);
            // The views are set GONE only when the fade-out finishes.
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOverlayDescription.setVisibility(View.GONE);
                    mOverlayLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            //Apply the animation on the TextView and on the overlayLayout
            mOverlayDescription.startAnimation(fadeOut);
            mOverlayLayout.startAnimation(fadeOut);

            // clearOverlayLayout also resets mSocialsDisplayed and the button selection states.
            clearOverlayLayout();

            //And state for description is false
            mDescriptionDisplayed = false;

            // Once the description closes, the overlay stops acting as a link.
            mOverlayLayout.setOnClickListener(null);
        } else {

            if (mCampaign.getLandingEnableDescriptionButton() && mCampaign.getLeadUrl() != null){

                // Tapping the overlay opens the lead URL only when the campaign enables it and
                // has one.
                mOverlayLayout.setOnClickListener(this);
            }


            mSocialsDisplayed = false;

            // This resets both flags, so mDescriptionDisplayed must be set to true after it, not
            // before.
            clearOverlayLayout();

            //Open landing description with animation
            mInfo.setSelected(true);
            mOverlayDescription.setText(mCampaign.getDescription());
            mOverlayDescription.setVisibility(View.VISIBLE);

            //Set overlay visible
            mOverlayLayout.setVisibility(View.VISIBLE);

            //Animation
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),FADE_IN);
            mOverlayDescription.startAnimation(fadeIn);
            mOverlayLayout.startAnimation(fadeIn);


            //State for description is true
            mDescriptionDisplayed = true;

            //Send Tracker showing infos
            Tracker tracker = new Tracker();
            tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdLandingClickDescriptionButton),
                    mCampaign), LandingFragment.class.getSimpleName());

            mShadowBottom.setVisibility(View.VISIBLE);
            mShadowTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * handle to show / hide social button
     */
    private void displaySocialButton(){

        if (mSocialsDisplayed) {

            Animation fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),FADE_OUT);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOverlayLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mOverlayLayout.startAnimation(fadeOut);

            clearOverlayLayout();

            //And state for socials displayed is false
            mSocialsDisplayed = false;
        } else{

            //Overlay is not clickable while socials are displayed
            mOverlayLayout.setOnClickListener(null);

            // Opening socials closes the description, which keeps the two panels mutually
            // exclusive.
            mDescriptionDisplayed = false;

            clearOverlayLayout();

            mSocial.setSelected(true);
            //Show social buttons with fade in
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),FADE_IN);
            // Social buttons are shown before the overlay becomes visible, and all of them share
            // the fadeIn instance.
            manageSocialButtons(true,fadeIn);


            //Set overlay visible
            mOverlayLayout.setVisibility(View.VISIBLE);
            mOverlayLayout.startAnimation(fadeIn);

            //And state for socials displayed is true
            mSocialsDisplayed = true;

            //Send Tracker showing social
            Tracker tracker = new Tracker();
            tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdLandingClickSocialButton),
                    mCampaign), LandingFragment.class.getSimpleName());

            mShadowBottom.setVisibility(View.VISIBLE);
            mShadowTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handle the click event on social buttons
     */
    private void clickOnActionButton(String urlToCall, Campaign.TrackersType trackerType){

        //Send tracker with correct type
        Tracker tracker = new Tracker();
        tracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(trackerType),
                mCampaign), LandingFragment.class.getSimpleName());

        //Create intent to open
        Bundle dataToSendToWebView = new Bundle();
        dataToSendToWebView.putString("urlWebview",urlToCall);
        dataToSendToWebView.putSerializable("settingsApp",mSetting);
        dataToSendToWebView.putSerializable("campaign",mCampaign);

        launchLink(urlToCall,mCampaign.getWebviewDisabled(),dataToSendToWebView);
    }

    /**
     * Open Landing Link
     * @param urlLanding the link to open
     * @param webviewDisabled Test if we should open in a webview or not
     */
    private void launchLink(String urlLanding, boolean webviewDisabled, Bundle dataToSendToWebView){

        String[] protocolFromUrlReacheable = urlLanding.split(":");

        //Open Lead (Detail) in WebView only if allowed + protocol is OK
        if (!webviewDisabled && protocolFromUrlReacheable.length >0 &&
                mSetting.checkIfProtocolIsSupported(protocolFromUrlReacheable[0])) {

            //Launch WebView Activity
            Intent intentWebView = new Intent(getActivity(), WebViewActivity.class);
            // The WebView receives the URL, settings and campaign through these extras.
            intentWebView.putExtras(dataToSendToWebView);
            startActivity(intentWebView);
        } else {

            //Open lead in browser with matching activity installed
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(urlLanding));

            /**
             * We should check that an activity matches the intent like browser
             * Otherwise it will crash
             */

            if ( intent.resolveActivity(getActivity().getPackageManager()) != null) {

                startActivity(intent);
            } else {

                //report to analytics console
                Analytics analytics = new Analytics();
                // The failure is reported with the URL and campaign rather than dropped silently.
                analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
                        Analytics.EventCategory.Error, "2508 : URL not supported",
                        LandingFragment.class.getSimpleName() + " - " + urlLanding + " - "+ mCampaign.toString(),
                        BridaNoManager.getInstance().getUserInfos().getAppName());
            }
        }

    }

    /**
     * Clear Overlay Layout
     * - Clear all textviews/buttons
     * - Clear status
     */
    private void clearOverlayLayout() {

        //Clear visual
        manageSocialButtons(false,null);

        //Socials
        mSocial.setSelected(false);
        mSocialsDisplayed=false;

        //Description
        mDescriptionDisplayed=false;
        mInfo.setSelected(false);
        mOverlayDescription.setVisibility(View.GONE);

        //OverlayLayout
        mOverlayLayout.setVisibility(View.GONE);

        //Shadow
        mShadowBottom.setVisibility(View.GONE);
        mShadowTop.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // These are read back in initialiseComponent to reopen the same panel after recreation.
        savedInstanceState.putBoolean(TAG_INFO_ACTION_BUTTON_STATE, mDescriptionDisplayed);

        savedInstanceState.putBoolean(TAG_SOCIALS_ACTION_BUTTON_STATE, mSocialsDisplayed);
    }

    /**
     * handle the back button pushed
     */
    @Override
    public void doBack() {

        // This matches the back-to-game button but sends no tracker.
        BridaNoManager.getInstance().videoViewIsCompleted(mPlayState);

        getActivity().finish();

    }
}
