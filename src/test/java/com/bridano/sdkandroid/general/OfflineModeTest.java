/*
 * Runs the BridaNo SDK in its offline mode with no active network. Initialising with the offline
 * game id copies the movies shipped as raw resources into the app's files directory and makes only
 * the offline placements available. Playing one goes through MovieActivity to a reward screen. The
 * test checks the order of the Unity messages and that nothing is logged about trackers. Views are
 * found by resource name through id, and the Unity messages are read unchanged from the log.
 */
package com.bridano.sdkandroid.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridano.AdTestSupport;
import com.bridano.unitybridge.VCUnityBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OfflineModeTest {

    @Test
    public void offlineModePlaysTheShippedCampaignsWithNoNetwork() throws Exception {
        // Clears the SDK's singletons so this init starts as in a new process.
        AdTestSupport.resetSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // No active network is what the SDK must be able to run without in this mode.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BridaNo.getInstance().init(game, "*-VCOfflineMode-*", VCUnityBridge.GetInstance());

        File movie = new File(game.getFilesDir(), "offline-a-l.mp4");
        // The file on disk must be a byte-for-byte copy of the raw resource offline_a_l.mp4,
        // stored as offline-a-l.mp4.
        assertArrayEquals(getClass().getClassLoader().getResourceAsStream("res/raw/offline_a_l.mp4").readAllBytes(),
                Files.readAllBytes(movie.toPath()));
        assertTrue(new File(game.getFilesDir(), "offline-b-l.mp4").exists());
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("offline_item"));
        assertTrue(BridaNo.getInstance().videoIsAvailableForPlacement("offline_access"));
        // Only placements that belong to the shipped campaigns are available.
        assertFalse(BridaNo.getInstance().videoIsAvailableForPlacement("other"));

        BridaNo.getInstance().playAdForPlacement(game, "offline_item", -1);
        // MovieActivity is built from the intent the game started, so it gets the same extras the
        // SDK set.
        MovieActivity screen = Robolectric.buildActivity(MovieActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = screen.findViewById(id(screen, "vc__player_video_view"));
        assertEquals(movie.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // A duration of 2000 ms and a seek to 1000 ms put the video halfway through before
        // continue is pressed.
        shadowOf(video).setDuration(2000);
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        screen.findViewById(id(screen, "vc__include_bottom_continue_button")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        ImageView thumbnail = screen.findViewById(id(screen, "vc__landing_image_view"));
        // The landing image must be the shipped thumbnail, which is 32 pixels wide.
        assertEquals(32, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertEquals("You just won 50 coins", ((TextView) screen.findViewById(id(screen, "vc__player_txtview_header_txt"))).getText().toString());
        screen.findViewById(id(screen, "vc__include_bottom_continue_button")).performClick();

        // The view must report appear, then disappear with statusCode 1, then validation with
        // statusCode 2, each with a reward of 50.
        assertEquals(List.of("UnitySendMessage BridaNo.TriggerOnViewWillAppear(emptyForNow)",
                "UnitySendMessage BridaNo.TriggerOnViewDidDisappear({\"statusCode\":1,\"reward\":50})",
                "UnitySendMessage BridaNo.TriggerOnDidValidateView({\"statusCode\":2,\"reward\":50})"), unityMessages());
        assertTrue(screen.isFinishing());
        // Offline mode must not send trackers, so no BridaNo log line may mention them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BridaNo")) {
            assertFalse(item.msg, item.msg.contains("TRACKERS"));
        }
    }

    static int id(Context context, String name) {
        // Resources.getIdentifier returns 0 when no id has that name, so a renamed view makes
        // findViewById return null.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    static List<String> unityMessages() {
        // Messages keep their "UnitySendMessage " prefix, unlike the unity helper in
        // OnlineSdkTest.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
