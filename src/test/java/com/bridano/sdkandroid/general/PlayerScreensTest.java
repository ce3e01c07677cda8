/*
 * Robolectric tests that drive the ad player and landing screens end to end against a local ad
 * server. Each test starts the server with sample campaign JSON, sometimes edited first, then
 * builds a host game activity, sets its ANDROID_ID, initialises the SDK singleton and requests a
 * placement. The MovieActivity is then built from the intent the game started. Tests move the
 * VideoView with at(), click views found by resource name, and check the fragments, the Unity
 * bridge messages and the tracking hits the server records. start() and play() set the shared
 * fields server, game and shown, which the helpers read, and each test calls one of them first.
 */
package com.bridano.sdkandroid.general;

import static com.bridano.AdTestSupport.startServer;
import static com.bridano.AdTestSupport.waitFor;
import static com.bridano.AdTestSupport.waitQuiet;
import static com.bridano.sdkandroid.general.OfflineModeTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import adserver.AdServer;

import com.PelveRia.Library.YetiActivity;
import com.bridano.unitybridge.VCUnityBridge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Expected as the final element of unityMessages() right after the player screen is set up.
     */
    private static final String WILL_APPEAR = "UnitySendMessage BridaNo.TriggerOnViewWillAppear(emptyForNow)";
    private AdServer server;
    private Activity game;
    /**
     * Controller of the MovieActivity most recently built by play(). A test can use it to destroy
     * the screen.
     */
    private ActivityController<MovieActivity> shown;

    @After
    public void stopServer() {
        // Relies on start() having set server.
        server.stop();
    }

    @Test
    public void playAdForPlacementStartsTheViewAndOpensThePlayer() throws Exception {
        MovieActivity screen = playItem();

        // The last Unity message once play() returns must be the will-appear one, so the check
        // runs before anything else can add messages.
        assertEquals(WILL_APPEAR, unityMessages().get(unityMessages().size() - 1));
        // The view code comes back from the start-view request on another thread. The test polls
        // the current campaign, read by reflection, for up to 10 s.
        waitFor("the start-view answer", 10000, () -> "VIEW-1".equals(current().getViewCode()));
        assertEquals("NET-1", current().getNetworkCode());
        assertTrue(server.hits("/v1/view/start").get(0).body.contains("\"placementCode\":\"PLC_ITEM\""));
        VideoView video = video(screen);
        // The player is expected to load the cached movie file from the game's files directory.
        assertEquals(new File(game.getFilesDir(), "ADV1-101-360p.mp4").getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // waitHits waits for exactly one hit on each path, so a duplicate impression or start
        // tracker fails the test.
        waitHits(1, "/track/AdImpression", "/track/AdVideoStart");
    }

    @Test
    public void playerFollowsThePositionSendsQuartilesEnablesContinueAndTogglesPlayPause() throws Exception {
        // Fixes the default locale before any text is formatted, so the timer assertion does not
        // vary with the JVM's locale.
        Locale.setDefault(Locale.US);
        JsonObject data = sample();
        // Adds a custom tracking event to the first campaign. Later it must be hit exactly once
        // even though positions repeat.
        campaign(data, 0).getAsJsonArray("trackingEvents").add("AdVideoProgress29");
        start(data);
        MovieActivity screen = play("PLC_ITEM");
        Fragment player = fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG);
        VideoView video = video(screen);
        View continueButton = view(player, "vc__include_bottom_continue_button");

        // Each at() call advances the looper 150 ms. Two calls at 1000 give two ticks at the same
        // position, which must not send duplicate trackers.
        at(video, 1000);
        at(video, 1000);
        at(video, 1160);
        at(video, 1200);
        // At 1200 ms of the 4000 ms duration, the timer shows "1" and the progress bar holds the
        // raw millisecond position.
        assertEquals("1", this.<TextView>view(player, "vc__include_bottom_text_view_timer").getText().toString());
        assertEquals(1200, this.<ProgressBar>view(player, "vc__include_bottom_progressbar").getProgress());
        // Continue stays disabled until the guaranteed duration is passed.
        assertFalse(continueButton.isEnabled());
        // Past the guaranteed duration before the midpoint: its fade-in moves the clock on while the
        // position stands still, which would repeat the 150 ms tick at 2000 ms.
        at(video, 2100);
        assertTrue(continueButton.isEnabled());
        assertEquals(View.GONE, view(player, "vc__include_bottom_timer").getVisibility());
        // Passing the guaranteed duration sends its tracker once.
        waitHits(1, "/track/AdVideoGuaranteedComplete");
        // Seeking back to 2000 and on to 3000 covers the quartile marks 1000, 2000 and 3000 of the
        // 4000 ms duration. 2000 is also visited twice overall.
        at(video, 2000);
        at(video, 3000);
        // Lets outstanding tracker requests finish so the exact counts below are final.
        waitQuiet(10000);
        for (String quartile : new String[]{"FirstQuartile", "Midpoint", "ThirdQuartile"}) {
            assertEquals(quartile, 1, server.hits("/track/AdVideo" + quartile).size());
        }
        assertEquals(1, server.hits("/track/AdVideoProgress29").size());

        // The same button toggles. Two clicks leave the video playing and send one pause and one
        // play tracker.
        view(player, "vc__include_bottom_imgbtn_play").performClick();
        assertFalse(video.isPlaying());
        view(player, "vc__include_bottom_imgbtn_play").performClick();
        assertTrue(video.isPlaying());
        waitHits(1, "/track/AdVideoPause", "/track/AdVideoPlay");
    }

    @Test
    public void detailOpensTheLeadInTheWebViewAndBackThereRestoresThePlayer() throws Exception {
        MovieActivity screen = playItem();
        VideoView video = video(screen);
        // 2500 ms is the position the player must return to after the web view.
        at(video, 2500);
        // The detail button pauses the video and starts WebViewActivity for a result with the
        // campaign's lead URL.
        view(fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG), "vc__include_bottom_detail_button").performClick();
        assertFalse(video.isPlaying());

        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(server.url() + "/lead/snow-racer", opened.intent.getStringExtra(WebViewActivity.KEY_URL));
        // Built from the captured intent so the web activity reads the same extras.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, opened.intent).setup();
        web.get().onBackPressed();
        // Moving the video to 0 before the result arrives shows that the player restores its saved
        // 2500 ms rather than keeping the current position.
        video.seekTo(0);
        // Hands the web activity's result back to the player as Android would.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(web.get()).getResultCode(), shadowOf(web.get()).getResultIntent());

        assertEquals(2500, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        waitHits(1, "/track/AdPlayerClickThruMainRedirect");
        // Resuming after the web view counts as a second video start.
        waitHits(2, "/track/AdVideoStart");
    }

    @Test
    public void backOnThePlayerCancelsWithoutCompleteRequest() throws Exception {
        MovieActivity screen = playItem();
        VideoView video = video(screen);
        // Waits for the view code so the cancel happens on a view the server has started.
        waitFor("the start-view answer", 10000, () -> current().getViewCode() != null);
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        // The cancel is expected to report status code 3 with the campaign's reward of 25.
        assertTrue(unityMessages().contains("UnitySendMessage BridaNo.TriggerOnViewDidDisappear({\"statusCode\":3,\"reward\":25})"));
        waitHits(1, "/track/AdUserCancel");
        // Destroying the screen and then moving the video checks that no complete request or
        // quartile tracker is sent after the screen is gone.
        shown.destroy();
        at(video, 1000);
        waitQuiet(10000);
        assertEquals(0, server.hits("/v1/view/complete").size());
        assertEquals(0, server.hits("/track/AdVideoFirstQuartile").size());
    }

    @Test
    public void landingShowsTheRewardDescriptionSocialsShareAndReplay() throws Exception {
        MovieActivity screen = playItem();
        // toLanding() seeks to 2000 ms and presses continue, so the landing fragment is shown.
        Fragment landing = toLanding(screen);

        assertEquals("You just won 25 gems", this.<TextView>view(landing, "vc__player_txtview_header_txt").getText().toString());
        // The informations button toggles the description overlay: the first click shows it and
        // the second hides it.
        view(landing, "vc__fragment_landing_action_btn_informations").performClick();
        assertEquals(View.VISIBLE, view(landing, "vc__overlay_landing_layout").getVisibility());
        assertEquals("Race down the slopes.", this.<TextView>view(landing, "vc__overlay_landing_text_view").getText().toString());
        view(landing, "vc__fragment_landing_action_btn_informations").performClick();
        assertEquals(View.GONE, view(landing, "vc__overlay_landing_layout").getVisibility());

        // The social overlay shows only the networks the campaign provides. Here the YouTube
        // button is visible and the Google one is hidden.
        view(landing, "vc__fragment_landing_action_btn_social").performClick();
        assertEquals(View.VISIBLE, view(landing, "vc__overlay_landing_youtube_button").getVisibility());
        assertEquals(View.GONE, view(landing, "vc__overlay_landing_google_button").getVisibility());
        view(landing, "vc__overlay_landing_facebook_button").performClick();
        // Social links open inside WebViewActivity, passed through KEY_URL.
        assertEquals("https://social.example/fb/yeti", shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_URL));

        assertEquals(View.VISIBLE, view(landing, "vc__fragment_landing_action_btn_share").getVisibility());
        view(landing, "vc__fragment_landing_action_btn_share").performClick();
        // Sharing starts a system chooser whose wrapped intent carries the lead URL as text. It
        // also closes the social overlay.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(server.url() + "/lead/snow-racer", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, view(landing, "vc__overlay_landing_youtube_button").getVisibility());

        // Replay starts FullScreenPlayerActivity. Building it from that intent shows it plays the
        // same cached file.
        view(landing, "vc__fragment_landing_action_btn_reload").performClick();
        Intent replay = shadowOf(screen).getNextStartedActivity();
        FullScreenPlayerActivity full = Robolectric.buildActivity(FullScreenPlayerActivity.class, replay).setup().get();
        VideoView fullVideo = full.findViewById(id("vc__fullscreen_player_video_view"));
        assertEquals(new File(game.getFilesDir(), "ADV1-101-360p.mp4").getPath(), shadowOf(fullVideo).getVideoPath());
        assertTrue(fullVideo.isPlaying());

        view(landing, "vc__include_bottom_detail_button").performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Replay and the landing click-through each send their tracker once.
        waitHits(1, "/track/AdVideoReplay", "/track/AdLandingClickThruMainRedirect");

        // Back on the landing finishes the screen after one second of looper time.
        screen.onBackPressed();
        idleFor(1);
        assertTrue(screen.isFinishing());
        waitQuiet(10000);
        // The replay must not count as another video start on the server.
        assertEquals(1, server.hits("/track/AdVideoStart").size());
    }

    @Test
    public void backToGameReportsTheViewCompletesItAndRefreshesTheCampaigns() throws Exception {
        MovieActivity screen = playItem();
        waitFor("the start-view answer", 10000, () -> current().getViewCode() != null);
        // Continue on the landing is the back-to-game path. It must finish the screen at once.
        view(toLanding(screen), "vc__include_bottom_continue_button").performClick();

        assertTrue(screen.isFinishing());
        // The disappear message reports status code 1 before the server has confirmed anything.
        assertTrue(unityMessages().contains("UnitySendMessage BridaNo.TriggerOnViewDidDisappear({\"statusCode\":1,\"reward\":25})"));
        // The validation message only arrives after the complete request succeeds, so it is
        // polled.
        waitFor("the validation", 10000, () -> unityMessages().contains("UnitySendMessage BridaNo.TriggerOnDidValidateView({\"statusCode\":1,\"reward\":25})"));
        assertTrue(server.hits("/v1/view/complete").get(0).body.contains("\"viewCode\":\"VIEW-1\""));
        // Completing a view triggers a second campaign fetch for the game.
        waitFor("the campaigns fetched again", 10000, () -> server.hits("/v1/delivery/YETISETGO/get_campaigns").size() == 2);
        waitHits(1, "/track/AdUserBackToGame");
    }

    @Test
    public void screenOffPausesThePlayerAndTheRefreshUntilTheUserIsBack() throws Exception {
        MovieActivity screen = playItem();
        VideoView video = video(screen);
        waitFor("the start-view answer", 10000, () -> current().getViewCode() != null);

        // Broadcasts are sent through the game's context, and the SDK's receivers pick them up
        // there.
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Fifty seconds of looper time would let a pending refresh run. The count staying at 1
        // shows the refresh is held while the screen is off.
        idleFor(50);
        waitQuiet(10000);
        assertFalse(video.isPlaying());
        assertEquals(1, server.hits("/v1/delivery/YETISETGO/get_campaigns").size());

        // Screen on alone must not resume playback. Only ACTION_USER_PRESENT does.
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);
        assertFalse(video.isPlaying());
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idleFor(1);
        assertTrue(video.isPlaying());
        // After the user is back, advancing 50 s lets the held refresh run, so fetches reach 2.
        idleFor(50);
        waitFor("the refresh", 10000, () -> server.hits("/v1/delivery/YETISETGO/get_campaigns").size() == 2);
    }

    @Test
    public void volumeToZeroAndBackSendsMuteAndUnmuteOnce() throws Exception {
        playItem();
        // 5 to 0 is the only move to zero and 0 to 3 the only move away. The repeated 0 and the 3
        // to 4 step must send nothing more.
        for (int volume : new int[]{5, 0, 0, 3, 4}) {
            game.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume)
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        }
        waitHits(1, "/track/AdVideoVolumeMute", "/track/AdVideoVolumeUnmute");
        waitQuiet(10000);
        assertEquals(1, server.hits("/track/AdVideoVolumeMute").size());
        assertEquals(1, server.hits("/track/AdVideoVolumeUnmute").size());
        AdServer.Hit mute = server.hits("/track/AdVideoVolumeMute").get(0);
        // Tracker query parameters carry a positive timestamp, the ANDROID_ID set in start(), and
        // the game, placement and campaign codes.
        assertTrue(Long.parseLong(mute.param("ts")) > 0);
        assertEquals("device-1", mute.param("uuid"));
        assertEquals("YETISETGO PLC_ITEM CMP1", mute.param("game") + " " + mute.param("placement") + " " + mute.param("campaign"));
    }

    @Test
    public void landingHeaderFollowsThePlacementType() throws Exception {
        JsonObject data = sample();
        // A copy of the second campaign gets new campaign, video and placement codes and another
        // placement type. It is then added to the game's list before start(), so it is downloaded
        // with the rest.
        JsonObject other = campaign(data, 1).deepCopy();
        other.addProperty("campaignCode", "CMP3");
        other.addProperty("videoId", "303");
        other.addProperty("placementCode", "PLC_OTHER");
        other.addProperty("placementType", "BONUS");
        data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO").add(other);
        start(data);

        // Each placement type has its own landing header text.
        assertEquals("You can access your content!", header(toLanding(play("PLC_ACCESS"))));
        assertEquals("Thank you for watching!", header(toLanding(play("PLC_OTHER"))));
    }

    @Test
    public void disabledWebViewOpensLinksInABrowserOrReportsThem() throws Exception {
        JsonObject data = sample();
        // Turns off the web view for the second campaign, the one served to PLC_ACCESS here.
        campaign(data, 1).addProperty("webviewDisabled", 1);
        start(data);
        MovieActivity screen = play("PLC_ACCESS");
        at(video(screen), 2000);

        // With the web view off, the player's detail button starts an ACTION_VIEW intent for the
        // lead URL.
        view(fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG), "vc__include_bottom_detail_button").performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/lead/ice-cave", browser.getDataString());

        Fragment landing = toLanding(screen);
        view(landing, "vc__include_bottom_detail_button").performClick();
        // The landing's detail button starts nothing while no activity resolves the browsable
        // intent. It reports the failure to /collect, whose event action is polled for.
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor("the report", 10000, () -> !server.hits("/collect").isEmpty()
                && "2508 : URL not supported".equals(server.hits("/collect").get(server.hits("/collect").size() - 1).param("ea")));

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser.example";
        info.activityInfo.name = "Browser";
        // addCategory changes the captured intent itself, so the registered resolve info matches
        // the intent the landing builds.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(browser.addCategory(Intent.CATEGORY_BROWSABLE), info);
        view(landing, "vc__include_bottom_detail_button").performClick();
        assertEquals(server.url() + "/lead/ice-cave", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "land")
    public void withoutALeadUrlTheDetailThumbnailAndDescriptionOpenNothing() throws Exception {
        JsonObject data = sample();
        // With the lead URL removed and both landing buttons enabled, every click below must start
        // nothing.
        campaign(data, 0).remove("leadUrl");
        campaign(data, 0).addProperty("landingEnableThumbnailButton", 1);
        campaign(data, 0).addProperty("landingEnableDescriptionButton", 1);
        start(data);
        MovieActivity screen = play("PLC_ITEM");
        at(video(screen), 2100);
        View detail = view(fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG), "vc__include_bottom_detail_button");
        // The detail button stays visible even with no lead URL.
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();

        Fragment landing = toLanding(screen);
        view(landing, "vc__landing_image_view").performClick();
        view(landing, "vc__fragment_landing_action_btn_informations").performClick();
        view(landing, "vc__overlay_landing_layout").performClick();
        // getNextStartedActivity returns null only if no click in this test started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void completionSendsTheTrackerAndAutoTransitionOpensTheLanding() throws Exception {
        JsonObject data = sample();
        // Auto transition is switched on only for the second campaign, so PLC_ITEM keeps the
        // player after completion.
        campaign(data, 1).addProperty("playerEnableAutoTransition", 1);
        start(data);
        MovieActivity screen = play("PLC_ITEM");
        VideoView video = video(screen);
        // Calls the completion listener directly, as the shadow does not play to the end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idleFor(1);
        assertNull(fragment(screen, MovieActivity.FRAGMENT_LANDING_TAG));
        waitHits(1, "/track/AdVideoComplete");
        at(video, 4000);
        // With the video at its 4000 ms end, pressing play opens the landing instead of
        // restarting.
        view(fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG), "vc__include_bottom_imgbtn_play").performClick();
        idleFor(1);
        assertTrue(fragment(screen, MovieActivity.FRAGMENT_LANDING_TAG).isAdded());
        screen.finish();

        // The auto-transition campaign opens the landing right after completion, with no click.
        screen = play("PLC_ACCESS");
        shadowOf(video(screen)).getOnCompletionListener().onCompletion(null);
        idleFor(1);
        assertTrue(fragment(screen, MovieActivity.FRAGMENT_LANDING_TAG).isAdded());
    }

    private void start(JsonObject data) throws Exception {
        // The server must be up before the SDK starts, since init fetches campaigns from it.
        server = startServer(data);
        game = Robolectric.buildActivity(YetiActivity.class).setup().get();
        // Set before init so trackers carry "device-1" as uuid.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BridaNo.getInstance().init(game, "YETISETGO", VCUnityBridge.GetInstance());
        // Waits for the initial campaign and movie downloads to settle.
        waitQuiet(20000);
    }

    /** The sample with no banners, so the campaigns are ready as soon as their movie is. */
    private static JsonObject sample() {
        JsonObject data = AdServer.sample();
        for (JsonElement campaign : data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO")) {
            // Without a banner, only the movie has to download before a campaign is ready.
            campaign.getAsJsonObject().remove("banner");
        }
        return data;
    }

    /**
     * Indexes into the game's campaign array, which keeps the order of the sample data.
     */
    private static JsonObject campaign(JsonObject data, int index) {
        return data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO").get(index).getAsJsonObject();
    }

    private MovieActivity playItem() throws Exception {
        start(sample());
        return play("PLC_ITEM");
    }

    private MovieActivity play(String placement) {
        // Clears earlier intents so the next started activity is the player this call requests.
        shadowOf(game).clearNextStartedActivities();
        // Passes -1 as the third argument to playAdForPlacement.
        BridaNo.getInstance().playAdForPlacement(game, placement, -1);
        // Builds the player from the intent the SDK started and keeps its controller in shown.
        shown = Robolectric.buildActivity(MovieActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Runs posted main-thread work so the fragments and playback are in place before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
        return shown.get();
    }

    private Fragment toLanding(MovieActivity screen) {
        // 2000 ms is far enough into the sample movie for continue to be enabled.
        at(video(screen), 2000);
        view(fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG), "vc__include_bottom_continue_button").performClick();
        // One second of looper time lets the fragment transition finish.
        idleFor(1);
        return fragment(screen, MovieActivity.FRAGMENT_LANDING_TAG);
    }

    private static Campaign current() {
        try {
            // Reads the manager's private current campaign by reflection, since the tests need its
            // codes. Any reflective failure becomes an IllegalStateException.
            java.lang.reflect.Field f = BridaNoManager.class.getDeclaredField("mCurrentCampaign");
            f.setAccessible(true);
            return (Campaign) f.get(BridaNoManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment fragment(MovieActivity screen, String tag) {
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int id(String name) {
        // Resource ids are looked up by name in the game's package at run time.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private <T extends View> T view(Fragment fragment, String name) {
        // The return type is whatever the caller asks for. The fragment must already have its
        // view.
        return fragment.getView().findViewById(id(name));
    }

    private VideoView video(MovieActivity screen) {
        return view(fragment(screen, MovieActivity.FRAGMENT_PLAYER_TAG), "vc__player_video_view");
    }

    private String header(Fragment landing) {
        return this.<TextView>view(landing, "vc__player_txtview_header_txt").getText().toString();
    }

    private static void at(VideoView video, int ms) {
        // The shadow's duration is set again on every call so quartiles and progress use 4000 ms.
        shadowOf(video).setDuration(4000);
        video.seekTo(ms);
        // 150 ms of looper time lets one position tick read the new position.
        shadowOf(Looper.getMainLooper()).idleFor(150, TimeUnit.MILLISECONDS);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private void waitHits(int n, String... paths) throws InterruptedException {
        for (String path : paths) {
            // Each path must reach exactly n hits within 10 s. A count that goes past n never
            // matches and fails at the timeout.
            waitFor(n + " hits on " + path, 10000, () -> server.hits(path).size() == n);
        }
    }
}
