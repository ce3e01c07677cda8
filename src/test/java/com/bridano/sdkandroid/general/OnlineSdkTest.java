/*
 * Tests the BridaNo SDK online against a local ad server that records every request, so tests can
 * count hits by path and read their parameters and bodies. Most tests call init, which launches
 * YetiActivity, sets up the Unity bridge, calls BridaNo init and then waits until no Volley
 * request or movie download or check is left. Campaign state is read by reflection from
 * BridaNoManager's mReady list. Unity messages are read from the "Unity" log tag, and analytics
 * events are counted as /collect hits whose "ea" parameter equals the action. The server is
 * stopped after each test.
 */
package com.bridano.sdkandroid.general;

import static com.bridano.AdTestSupport.startServer;
import static com.bridano.AdTestSupport.waitFor;
import static com.bridano.AdTestSupport.waitQuiet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;

import adserver.AdServer;

import com.PelveRia.Library.YetiActivity;
import com.bridano.sdkandroid.interfaces.BridaNoCallBack;
import com.bridano.unitybridge.VCUnityBridge;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OnlineSdkTest {
    /**
     * Both downloaded movies are expected to hash to this value, so the server serves the same
     * movie bytes for each campaign.
     */
    private static final String MD5 = "188242c0162cb3ba754e1c89fd435066";
    private static final String DELIVERY = "/v1/delivery/YETISETGO/get_campaigns";
    private AdServer server;
    private Activity game;

    /**
     * Stopping the server releases its port and threads, even when the test failed before it
     * finished.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initFetchesCampaignsAndDownloadsCheckedMoviesAndBanners() throws Exception {
        server = startServer();
        init("YETISETGO");

        assertEquals(1, server.hits("/v1/init/YETISETGO").size());
        // The first delivery request asks for 3 campaigns through its "nb" parameter.
        assertEquals("3", server.hits(DELIVERY).get(0).param("nb"));
        assertEquals(MD5, md5("ADV1-101-360p.mp4"));
        assertEquals(MD5, md5("ADV2-202-360p.mp4"));
        assertTrue(new File(game.getDir("banners", Context.MODE_PRIVATE), "ADV2-202.png").exists());
        assertEquals(Campaign.Status.SDOWNLOAD, status("CMP1"));
        // CMP2 also has a banner, and either of these two statuses is accepted for it.
        assertTrue(status("CMP2") == Campaign.Status.SDOWNLOAD || status("CMP2") == Campaign.Status.BADOWNLOAD);
        assertTrue(unity().contains("BridaNo.TriggerOnCampaignsUpdate(emptyForNow)"));
        // Each launch event must be reported exactly once for a single init.
        assertEquals(1, analytics("9500 : First launch"));
        assertEquals(1, analytics("9501 : Update launch"));
    }

    @Test
    public void videoIsAvailableOnceACampaignOfThePlacementIsReady() throws Exception {
        server = startServer();
        launch();
        BridaNo.getInstance().init(game, "YETISETGO", VCUnityBridge.GetInstance());
        // Right after init, before the downloads finish, no placement has a ready video.
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ITEM"));
        waitQuiet(20000);

        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ITEM"));
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ACCESS"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_OTHER"));
        // A banner saved while its movie still downloads.
        campaign("CMP2").setStatus(Campaign.Status.BSAVE);
        // A campaign in status BSAVE does not count as ready, so its placement becomes
        // unavailable.
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ACCESS"));
        // Once the network is gone, even a ready placement reports no video and the manager
        // reports no connectivity.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ITEM"));
        assertNull(BridaNoManager.getInstance().getConnectivity());
    }

    @Test
    public void unityBridgeSendsTheViewCallbacksAndUserInfosReachTheQueries() throws Exception {
        server = startServer();
        init("YETISETGO");
        // Setting the user infos before the view makes them part of the view-complete body and the
        // next delivery request.
        VCUnityBridge.UpdateUserInfos("player-7", "1990", "MALE");

        BridaNo.getInstance().playAdForPlacement(game, "PLC_ITEM", -1);
        waitQuiet(20000);
        // Ends the view as the player would, with the status "OK".
        BridaNoManager.getInstance().videoViewIsCompleted("OK");
        waitQuiet(20000);

        assertTrue(unity().contains("BridaNo.TriggerOnViewWillAppear(emptyForNow)"));
        assertTrue(unity().contains("BridaNo.TriggerOnViewDidDisappear({\"statusCode\":1,\"reward\":25})"));
        assertTrue(unity().contains("BridaNo.TriggerOnDidValidateView({\"statusCode\":1,\"reward\":25})"));
        JSONObject complete = new JSONObject(server.hits("/v1/view/complete").get(0).body).getJSONObject("entity");
        assertEquals("VIEW-1 OK MALE 1990 player-7", complete.getString("viewCode") + " " + complete.getString("status") + " "
                + complete.getString("gender") + " " + complete.getString("birthYear") + " " + complete.getString("userAppId"));
        // The most recent delivery request, made after the view, carries the user infos as query
        // parameters.
        AdServer.Hit refresh = last(server.hits(DELIVERY));
        assertEquals("MALE 1990 player-7", refresh.param("gender") + " " + refresh.param("birth_year") + " " + refresh.param("user_app_id"));
    }

    @Test
    public void refreshTimersFetchCampaignsAndInitAgainUntilPaused() throws Exception {
        server = startServer();
        init("YETISETGO");
        BridaNo.getInstance().playAdForPlacement(game, "PLC_OTHER", -1);

        // 45 simulated seconds bring one more delivery request but no new init. 75 more, 120
        // seconds in all, bring the second init.
        idle(Duration.ofSeconds(45));
        assertEquals(2, server.hits(DELIVERY).size());
        assertEquals(1, server.hits("/v1/init/").size());
        idle(Duration.ofSeconds(75));
        assertEquals(2, server.hits("/v1/init/").size());

        // Turning the update flag off stops both timers, so ten simulated minutes add no requests.
        BridaNoManager.getInstance().setMajFlag(false);
        int fetched = server.hits(DELIVERY).size();
        idle(Duration.ofMinutes(10));
        assertEquals(fetched, server.hits(DELIVERY).size());
        assertEquals(2, server.hits("/v1/init/").size());
    }

    @Test
    public void settersWorkBeforeAndAfterInitAndStopCancelsQueuedRequests() throws Exception {
        server = startServer();
        launch();
        // An app whose label is a literal string.
        game.getApplicationInfo().labelRes = 0;
        BridaNo.getInstance().setVerboseTag(true);
        BridaNo.getInstance().setBridaNoCallBack(VCUnityBridge.GetInstance());
        BridaNo.getInstance().init(game, "YETISETGO");
        waitQuiet(20000);
        assertEquals(game.getPackageName(), BridaNoManager.getInstance().getUserInfos().getAppName());
        assertFalse(ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).isEmpty());
        int unityMessages = unity().size();
        assertTrue(unityMessages > 0);

        // Verbose logging is turned off and the log is cleared, so the checks below see only what
        // is logged from here on.
        BridaNo.getInstance().setVerboseTag(false);
        ShadowLog.reset();
        final int[] updates = {0};
        // This callback replaces the Unity bridge, so campaign updates are counted here and no
        // Unity message is sent.
        BridaNo.getInstance().setBridaNoCallBack(new BridaNoCallBack() {
            public void bridaNoCampaignsUpdate() { updates[0]++; }
            public void bridaNoDidValidateView(SimpleArrayMap<BridaNo.VCData, String> map) { }
            public void bridaNoViewDidDisappearWithViewInformation(SimpleArrayMap<BridaNo.VCData, String> map) { }
            public void bridaNoViewWillAppear() { }
        });
        Map<BridaNo.VCUserInfos, String> infos = new EnumMap<>(BridaNo.VCUserInfos.class);
        infos.put(BridaNo.VCUserInfos.VC_USER_GENDER, "VC_USER_GENDER_FEMALE");
        infos.put(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR, "2001");
        BridaNo.getInstance().setUserInfos(infos);
        idle(Duration.ofSeconds(45));
        assertEquals(3, updates[0]);
        assertTrue(ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).isEmpty());
        assertEquals(0, unity().size());
        // The gender value "VC_USER_GENDER_FEMALE" is sent as "FEMALE", next to the birth year.
        assertEquals("FEMALE 2001", last(server.hits(DELIVERY)).param("gender") + " " + last(server.hits(DELIVERY)).param("birth_year"));

        // This advance queues new work. stop must cancel it, because the update count stays at 3
        // after the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        BridaNo.getInstance().stop();
        waitQuiet(20000);
        assertEquals(3, updates[0]);
    }

    @Test
    public void anOutdatedSdkVersionStartsTheWarningOnce() throws Exception {
        JsonObject data = AdServer.sample();
        // The server advertises a newer SDK version, which must cause exactly one warning in the
        // log.
        data.getAsJsonObject("games").getAsJsonObject("YETISETGO").addProperty("AndroidLatestSDKVersion", "2.0.0");
        server = startServer(data);
        init("YETISETGO");

        waitFor("the warning", 5000, () -> !ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).size());
        assertTrue(ShadowLog.getLogsForTag(BridaNoManager.LOG_TAG).get(0).msg.contains("YOUR VERSION IS OUTDATED"));
    }

    @Test
    public void cocos2dxStaticCallsReachTheSameResults() throws Exception {
        server = startServer();
        launch();
        // The static Cocos2d-x entry points are set up in the same order as the instance calls,
        // and must give the same results.
        BridaNoCocos2DX.setBridaNoCallBack(VCUnityBridge.GetInstance());
        BridaNoCocos2DX.setVerboseTag(false);
        BridaNoCocos2DX.init(game, "YETISETGO");
        waitQuiet(20000);
        Map<BridaNo.VCUserInfos, String> infos = new EnumMap<>(BridaNo.VCUserInfos.class);
        infos.put(BridaNo.VCUserInfos.VC_USER_APP_ID, "cocos-1");
        BridaNoCocos2DX.setUserInfos(infos);

        assertTrue(BridaNoCocos2DX.videoIsAvailableForPlacement("PLC_ITEM"));
        assertTrue(unity().contains("BridaNo.TriggerOnCampaignsUpdate(emptyForNow)"));
        BridaNoCocos2DX.playAdForPlacement(game, "PLC_ITEM", -1);
        waitQuiet(20000);
        // The user app id set through the static call appears in the view-start body with the
        // campaign played.
        JSONObject start = new JSONObject(server.hits("/v1/view/start").get(0).body).getJSONObject("entity");
        assertEquals("CMP1 cocos-1", start.getString("campaignCode") + " " + start.getString("userAppId"));
        assertEquals(MovieActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedTrackersAreReportedAndNoneIsSentOffline() throws Exception {
        server = startServer();
        init("YETISETGO");
        // A tracker URL that cannot be reached is reported as exactly one "Tracker aborted" event.
        new Tracker().sendTracker(game, new String[]{server.url() + "/missing"}, "Test");
        waitQuiet(20000);
        assertEquals(1, analytics("2504 : Tracker aborted"));

        // With the offline game id, trackers are not sent at all, so the server sees no hit.
        Parameters.getInstance().setGameId("*-VCOfflineMode-*");
        new Tracker().sendTracker(game, new String[]{server.url() + "/track/AdVideoVolumeMute"}, "Test");
        waitQuiet(20000);
        assertTrue(server.hits("/track/AdVideoVolumeMute").isEmpty());
    }

    @Test
    public void aCampaignMissingARequiredFieldIsDropped() throws Exception {
        JsonObject data = AdServer.sample();
        // Removes videoId from the second campaign. That campaign is then dropped, one event
        // reports it, and its placement has no video.
        data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO").get(1).getAsJsonObject().remove("videoId");
        server = startServer(data);
        init("YETISETGO");

        assertEquals(1, ready().size());
        assertEquals("CMP1", ready().get(0).getCampaignCode());
        assertEquals(1, analytics("3500 : Missing parameter in campaign"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ACCESS"));
    }

    @Test
    public void anInactiveUnknownOrFailedInitLeavesTheSdkInactive() throws Exception {
        JsonObject data = AdServer.sample();
        JsonObject broken = new JsonObject();
        broken.addProperty("code", 500);
        // BROKEN answers init with code 500, while OLDGAME and NOGAME come from the sample data.
        data.getAsJsonObject("games").add("BROKEN", broken);
        server = startServer(data);

        // Each id calls init exactly once and leaves the SDK inactive.
        for (String gameId : new String[]{"OLDGAME", "NOGAME", "BROKEN"}) {
            init(gameId);
            assertEquals(1, server.hits("/v1/init/" + gameId).size());
            assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ITEM"));
        }
        // An init with a null activity also leaves nothing available.
        BridaNo.getInstance().init(null, "YETISETGO", VCUnityBridge.GetInstance());
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ITEM"));
        // None of these inits reaches delivery or the game. Across all four, exactly one "WS
        // error" event is sent.
        assertTrue(server.hits("/v1/delivery/").isEmpty());
        assertTrue(unity().isEmpty());
        assertEquals(1, analytics("2500 : WS error"));
    }

    @Test
    public void aMovieWithABadChecksumIsMarkedEChecksum() throws Exception {
        JsonObject data = AdServer.sample();
        // A checksum that cannot match marks CMP1 as ECHECKSUM and makes its placement
        // unavailable, while CMP2's placement stays available.
        data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO").get(0).getAsJsonObject().addProperty("checksum", "0123456789abcdef0123456789abcdef");
        server = startServer(data);
        init("YETISETGO");

        assertEquals(Campaign.Status.ECHECKSUM, status("CMP1"));
        assertEquals(1, analytics("3502 : Checksum inconsistency"));
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ITEM"));
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("PLC_ACCESS"));
    }

    @Test
    public void aMovieNotTypedSavedOrReadableIsAFailure() throws Exception {
        server = startServer();
        init("YETISETGO");
        // This server answers every path with three zero bytes and no content type.
        HttpServer untyped = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        untyped.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[3]);
            ex.close();
        });
        untyped.start();
        // A directory with the movie's file name means the download cannot be written there.
        new File(game.getFilesDir(), "busy.mp4").mkdir();
        try {
            // Both the untyped answer and the unwritable file must end in HTTP_STATE_FAILED_RETRY.
            assertEquals(MovieDownloadRunnable.HTTP_STATE_FAILED_RETRY, download("http://127.0.0.1:" + untyped.getAddress().getPort() + "/m.mp4", "m.mp4"));
            assertEquals(MovieDownloadRunnable.HTTP_STATE_FAILED_RETRY, download(server.url() + "/files/movie.mp4", "busy.mp4"));
        } finally {
            untyped.stop(0);
        }
        // With the downloaded movie deleted, saving CMP1 must report ESAVE.
        assertTrue(new File(game.getFilesDir(), "ADV1-101-360p.mp4").delete());
        assertEquals(Campaign.Status.ESAVE, ManageFile.saveMovieOnInternalStorage(game, campaign("CMP1")));
    }

    @Test
    public void trackerPlaceholdersAreReplacedByTheirConfiguredNames() {
        Parameters.getInstance().setGameId("G1");
        SettingsApp settings = new SettingsApp();
        settings.setTrackerGameCode("{game}");
        settings.setTrackerCampaignCode("{cmp}");
        Campaign campaign = new Campaign();
        campaign.setCampaignCode("C9");
        campaign.setPlacementCode("P3");

        // Configured placeholders are replaced: {game} becomes G1, {cmp} becomes C9,
        // [PLACEMENTCODE] becomes P3 and [TIMESTAMP] becomes digits. A null entry stays null, and
        // [GAMECODE] is left as it is because it is not a configured name.
        String[] urls = settings.replaceParameters(new String[]{"h?g={game}&c={cmp}&p=[PLACEMENTCODE]&t=[TIMESTAMP]", null, "h?g=[GAMECODE]"}, campaign);
        assertTrue(urls[0], urls[0].matches("h\\?g=G1&c=C9&p=P3&t=\\d+"));
        assertNull(urls[1]);
        assertEquals("h?g=[GAMECODE]", urls[2]);
        // A null array returns null.
        assertNull(settings.replaceParameters(null, campaign));
    }

    @Test
    public void aLowerQualityMovieIsReplacedAndAnEqualOrBetterOneKept() throws Exception {
        JsonObject data = AdServer.sample();
        // CMP3 is a copy of the first campaign with no videoQuality, placed on PLC_OTHER.
        JsonObject plain = data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO").get(0).getAsJsonObject().deepCopy();
        plain.addProperty("campaignCode", "CMP3");
        plain.addProperty("videoId", "303");
        plain.addProperty("placementCode", "PLC_OTHER");
        plain.remove("videoQuality");
        data.getAsJsonObject("campaigns").getAsJsonArray("YETISETGO").add(plain);
        server = startServer(data);
        launch();
        // The 240p file is below the wanted 360p and holds junk bytes. The 480p file is better
        // than 360p and holds the real movie.
        File lower = new File(game.getFilesDir(), "ADV1-101-240p.mp4");
        Files.write(lower.toPath(), new byte[]{1, 2, 3});
        File better = new File(game.getFilesDir(), "ADV2-202-480p.mp4");
        Files.write(better.toPath(), AdServer.class.getResourceAsStream("/adserver/movie.mp4").readAllBytes());
        BridaNo.getInstance().init(game, "YETISETGO", VCUnityBridge.GetInstance());
        waitQuiet(20000);

        // The lower file is deleted and 360p is downloaded. The 480p file is kept and no 360p file
        // is fetched for ADV2.
        assertFalse(lower.exists());
        assertEquals(MD5, md5("ADV1-101-360p.mp4"));
        assertTrue(better.exists());
        assertFalse(new File(game.getFilesDir(), "ADV2-202-360p.mp4").exists());
        assertEquals(Campaign.Status.SDOWNLOAD, status("CMP1"));
        // Only two movie downloads happen: CMP1's 360p and CMP3's.
        assertEquals(2, server.hits("/files/movie.mp4").size());
        assertEquals(Campaign.Status.BADOWNLOAD, status("CMP2"));
        BridaNo.getInstance().playAdForPlacement(game, "PLC_ACCESS", -1);
        assertEquals(MovieActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The next start finds the movie with no quality on disk.
        BridaNo.getInstance().init(game, "YETISETGO", VCUnityBridge.GetInstance());
        waitQuiet(20000);
        assertEquals(Campaign.Status.SDOWNLOAD, status("CMP3"));
        assertEquals(2, server.hits("/files/movie.mp4").size());
    }

    private void launch() {
        game = Robolectric.buildActivity(YetiActivity.class).setup().get();
        // The Unity bridge is set up after the activity exists, before any BridaNo init uses it.
        VCUnityBridge.InitializeInstance();
    }

    private void init(String gameId) throws Exception {
        launch();
        BridaNo.getInstance().init(game, gameId, VCUnityBridge.GetInstance());
        waitQuiet(20000);
    }

    private static void idle(Duration time) throws Exception {
        // Advances simulated time on the main looper, then waits in real time for the work that
        // advance started.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        waitQuiet(20000);
    }

    /** The state a download of url into file reports to its task. */
    private static int download(String url, String file) throws Exception {
        URL movie = new URL(url);
        // Stays at -1 if the runnable never reports a state.
        int[] state = {-1};
        Thread worker = new Thread(new MovieDownloadRunnable(new MovieDownloadRunnable.TaskRunnableDownloadMethods() {
            public void setDownloadThread(Thread thread) { }
            public void handleDownloadState(int s) { state[0] = s; }
            public URL getMovieURL() { return movie; }
            public String getFileName() { return file; }
            public String getCampaing() { return "CMP1"; }
        }));
        // The download runs on its own thread and is joined, so the returned state is the last one
        // it reported.
        worker.start();
        worker.join();
        return state[0];
    }

    private String md5(String movie) {
        return ManageFile.fileToMD5(new File(game.getFilesDir(), movie).getPath());
    }

    private static Object managerField(String name) throws Exception {
        Field f = BridaNoManager.class.getDeclaredField(name);
        f.setAccessible(true);
        // Reads the private field from the current manager singleton by reflection.
        return f.get(BridaNoManager.getInstance());
    }

    @SuppressWarnings("unchecked")
    private static List<Campaign> ready() throws Exception {
        return (List<Campaign>) managerField("mReady");
    }

    private static Campaign campaign(String code) throws Exception {
        for (Campaign c : ready()) {
            if (c.getCampaignCode().equals(code)) {
                return c;
            }
        }
        // Fails the test if no ready campaign has that code, so a dropped campaign shows up here.
        throw new AssertionError("no ready campaign " + code);
    }

    private static Campaign.Status status(String code) throws Exception {
        return campaign(code).getStatus();
    }

    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Strips the "UnitySendMessage " prefix, so a message reads as "Object.Method(args)".
            messages.add(item.msg.replace("UnitySendMessage ", ""));
        }
        return messages;
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so a test that expects a request fails when none was made.
        return list.get(list.size() - 1);
    }

    private int analytics(String action) {
        int n = 0;
        for (AdServer.Hit hit : server.hits("/collect")) {
            // Counts only hits whose "ea" parameter exactly equals the action text, code included.
            n += action.equals(hit.param("ea")) ? 1 : 0;
        }
        return n;
    }
}
