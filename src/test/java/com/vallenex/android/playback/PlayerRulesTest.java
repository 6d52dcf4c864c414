/*
 * Robolectric tests of player rules outside the player screen. A player is created directly on the
 * app and bound to a minimal ASSET item and a test stream URL, with every event code recorded. The
 * tests cover values before playback, seek clamping, subtitle selection, resuming a paused
 * position, the growing duration of a live stream, the allowed aspect ratios and immediate error
 * reporting. Two more tests need no player: the delayed start timer's two timeouts, and what the
 * full-screen details show for each item type.
 */
package com.vallenex.android.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ItvObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.players.FullScreenDetails;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.async.Promise;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends BackOfficeTestBase {
    /**
     * One list is shared by every player a test creates, so contains checks also see events from
     * earlier players.
     */
    private final List<Integer> events = new ArrayList<>();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The login happens only when needed, because a test may call this several times. idle(0) runs
     * tasks already posted, so events raised during setup are recorded before the player is
     * returned.
     */
    private MinervaPlayerImpl play(String url) throws Exception {
        if (!ItvSession.getInstance().isLoggedIn()) {
            login("ben", "secret2");
        }
        MinervaPlayerImpl player = new MinervaPlayerImpl(ItvFusionApp.getInstance());
        player.setListener(new MinervaPlayer.PlayerListener() {
            @Override
            public void onPlayerEvent(int what, int param1, int param2) {
                events.add(what);
            }

            @Override
            public void onPlayComplete() {
            }
        });
        // A minimal ASSET item is enough here; the stream behaviour comes entirely from the URL
        // parameters.
        CommonInfo item = ItvObject.parse(new JSONObject().put("uri", "vod/r").put("type", "ASSET"));
        player.setVideoUrl(item, new PlayableResource(new JSONObject().put("url", url)), PlayMode.VOD, 0);
        player.setVideoSurface(new Surface(new SurfaceTexture(false)));
        idle(0);
        return player;
    }

    @Test
    public void positionsDurationAndTracks() throws Exception {
        login("ben", "secret2");
        MinervaPlayerImpl player = new MinervaPlayerImpl(ItvFusionApp.getInstance());
        // Before any URL is set, the duration and position are -1 and the audio track list is
        // empty.
        assertEquals(-1, player.getPlayerDuration());
        assertEquals(-1, player.getCurrentPosition());
        assertArrayEquals(new String[0], player.getAudioTracks());

        player = play("http://streams.invalid/a.m3u8?duration=120&audio=eng&subs=fra,eng");
        assertTrue(events.contains(8));
        assertEquals(120000, player.getPlayerDuration());
        // Seeking past the end clamps to the 120000 ms duration, and a negative seek clamps to 0.
        player.seekTo(500000);
        assertEquals(120000, player.getCurrentPosition());
        player.seekTo(-300);
        assertEquals(0, player.getCurrentPosition());
        assertEquals(0, player.getSelectedSubtitleTrack());
        player.selectSubtitleTrack(2);
        assertEquals(2, player.getSelectedSubtitleTrack());
        player.selectSubtitleTrack(0);
        assertEquals(0, player.getSelectedSubtitleTrack());
        assertTrue(player.hasAudioTracks());

        // The player is paused at 45 s, so a second player for the same stream starts at 45000 ms.
        player.seekTo(45000);
        player.pause();
        MinervaPlayerImpl again = play("http://streams.invalid/a.m3u8?duration=120");
        assertEquals(45000, again.getCurrentPosition());

        // A live URL has no duration parameter, and its duration grows with the time played: 3000
        // ms after 3 s.
        MinervaPlayerImpl live = play("http://streams.invalid/live.m3u8");
        idle(3000);
        assertEquals(3000, live.getPlayerDuration());
    }

    @Test
    public void aspectRatioBands() throws Exception {
        MinervaPlayerImpl player = play("http://streams.invalid/a.m3u8?duration=60");
        // The accepted ratios are 0, 1, 1.33, 1.78, 2 and 2.35.
        for (float ratio : new float[]{0, 1f, 1.33f, 1.78f, 2f, 2.35f}) {
            player.setVideoAspectRatio(ratio);
        }
        try {
            player.setVideoAspectRatio(1.5f);
            fail();
        } catch (UnsupportedOperationException expected) {
            // After the exception for 1.5, the field holds 1.5.
            assertEquals(1.5f, player.mVideoAspectRatio, 0f);
        }
    }

    @Test
    public void errorsWithoutACodeAreReportedAtOnce() throws Exception {
        MinervaPlayerImpl player = play("http://streams.invalid/a.m3u8?duration=60");
        // An error with 0 as its first argument is reported at once as EVENT_ERROR, and the retry
        // counter stays at 0.
        player.onError(0, 7);
        idle(0);
        assertTrue(events.contains(MinervaPlayer.EVENT_ERROR));
        assertEquals(0, player.retryPlaybackCounter);
    }

    @Test
    public void delayedStartWaitsForTheSeekOrTheTimeout() {
        // In this mode the callback fires only when checkStart runs after the seek has completed.
        // Once it has fired, the later timeout does not fire it a second time.
        DelayedStartEventTimer timer = new DelayedStartEventTimer();
        int[] started = new int[1];
        timer.start(false, () -> started[0]++);
        timer.checkStart();
        assertEquals(0, started[0]);
        timer.setSeekCompleted(true);
        timer.checkStart();
        assertEquals(1, started[0]);
        idle(DelayedStartEventTimer.TIMEOUT_MILLIS);
        assertEquals(1, started[0]);

        // With true passed, the plain timeout goes by without firing. The callback runs after a
        // further ONGOING_RECORDING_TIMEOUT_MILLIS.
        timer.start(true, () -> started[0]++);
        idle(DelayedStartEventTimer.TIMEOUT_MILLIS);
        assertEquals(1, started[0]);
        idle(DelayedStartEventTimer.ONGOING_RECORDING_TIMEOUT_MILLIS);
        assertEquals(2, started[0]);
    }

    @Test
    public void detailsPerItemType() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The player layout is inflated into a bare activity, so FullScreenDetails can be tested
        // without a player.
        ConstraintLayout root = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_player, null);
        FullScreenDetails details = new FullScreenDetails(activity, root, root.findViewById(R.id.fullscreen_gradient),
                new Promise.Holder(activity), new DetailedInfoProvider(activity));
        JSONObject channel = new JSONObject().put("uri", "ch/9").put("type", "TV_CHANNEL").put("channelNumber", "109").put("callSign", "NINE");

        // For a schedule item the subtitle prefixes the title with season and episode, giving "S1
        // E3 Night Film". The channel number and call sign come from the nested channel.
        details.showDetails(ItvObject.parse(new JSONObject().put("uri", "epg/9").put("type", "TV_SCHEDULE").put("title", "Night Film")
                .put("series", true).put("season", 1).put("episode", 3).put("year", "2020").put("channel", channel)));
        assertEquals("Night Film", text(root, R.id.fullscreen_title));
        assertEquals("S1 E3 Night Film", text(root, R.id.fullscreen_subtitle));
        assertEquals("109", text(root, R.id.fullscreen_channel_number));
        assertEquals("NINE", text(root, R.id.fullscreen_channel_callsign));

        // For this restricted series episode the title and year fields stay empty.
        details.showDetails(ItvObject.parse(new JSONObject().put("uri", "vod/9").put("type", "ASSET").put("title", "Episode")
                .put("seriesUri", "series/1").put("seriesTitle", "Rivers").put("season", 2).put("episode", 5).put("restricted", true).put("year", "2018")));
        assertEquals("", text(root, R.id.fullscreen_title));
        assertEquals("", text(root, R.id.fullscreen_year));

        // Four genres are given but only the first three are joined into the subtitle.
        details.showDetails(ItvObject.parse(new JSONObject().put("uri", "rec/9").put("type", "SINGLE_RECORDING").put("title", "Recorded")
                .put("genres", new org.json.JSONArray().put("News").put("Talk").put("Live").put("Extra"))));
        assertEquals("Recorded", text(root, R.id.fullscreen_title));
        assertEquals("News, Talk, Live", text(root, R.id.fullscreen_subtitle));

        details.startAutoHideDetails();
        idle(5000);
        // Once 5 s pass after auto-hide starts, the details are not both visible and showing their
        // bottom view.
        assertFalse(details.isVisible() && root.findViewById(R.id.fullscreen_bottom_view).getVisibility() == View.VISIBLE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
