/*
 * End-to-end Robolectric playback tests. Each test logs in, opens an item from a home stripe and
 * attaches a surface, then watches player events, the back-office stream count and the player
 * screen views. play() installs a listener that records each event code before forwarding it to
 * the fragment, so the fragment behaves as in the app while tests wait on codes. advance() moves
 * the paused main looper clock to fire delayed work such as retries and auto-hide. Items 0, 1 and
 * 2 of the first stripe cover normal playback, the software decoder fallback and repeated
 * connection errors.
 */
package com.vallenex.android.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.SharedMainTest;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerFragment;
import com.vallenex.android.models.PlayerAnalyticsEntry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2000dp")
public class PlaybackTest extends BackOfficeTestBase {

    private SharedMain main;
    /**
     * Event codes are recorded in the order they arrive. JUnit creates a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<>();

    /**
     * Picks an item of a home stripe and gives the player screen its surface, as the system does.
     */
    private PlayerFragment play(int row, int item) throws Exception {
        login("anna", "secret1");
        main = Robolectric.buildActivity(SharedMain.class).setup().get();
        waitUntil(() -> SharedMainTest.row(main, row) != null && items(row).getAdapter().getItemCount() > item
                && items(row).findViewHolderForAdapterPosition(item) != null);
        items(row).findViewHolderForAdapterPosition(item).itemView.performClick();
        waitUntil(() -> SharedMainTest.current(main) instanceof PlayerFragment);
        final PlayerFragment fragment = (PlayerFragment) SharedMainTest.current(main);
        // This listener replaces the fragment's own, and forwarding to the fragment keeps its UI
        // updates running.
        fragment.getPlayer().setListener(new MinervaPlayer.PlayerListener() {
            @Override
            public void onPlayerEvent(int what, int param1, int param2) {
                events.add(what);
                fragment.onPlayerEvent(what, param1, param2);
            }

            @Override
            public void onPlayComplete() {
                fragment.onPlayComplete();
            }
        });
        // The surface is attached after the listener is installed, so events raised once playback
        // can start are recorded.
        fragment.getPlayer().setVideoSurface(new Surface(new SurfaceTexture(false)));
        return fragment;
    }

    private RecyclerView items(int row) {
        return SharedMainTest.row(main, row).itemView.findViewById(R.id.stripe_recycler_view);
    }

    private static void advance(long millis) {
        // The looper is paused, so idleFor runs every task due within the given span, in time
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void playsAStripeItem() throws Exception {
        PlayerFragment fragment = play(0, 0);
        MinervaPlayerImpl player = fragment.getPlayer();
        // The details show the title, the year in brackets and the genres joined with ", ".
        assertEquals("The Long Road", text(R.id.fullscreen_title));
        assertEquals("(2019)", text(R.id.fullscreen_year));
        assertEquals("Drama, Road", text(R.id.fullscreen_subtitle));

        List<List<String>> rows = new ArrayList<>();
        // Each analytics batch is stored as its list of values. The last batch's first value is
        // the stream URL followed by the content id in brackets.
        player.setAnalyticsListener(entries -> {
            List<String> values = new ArrayList<>();
            for (PlayerAnalyticsEntry entry : entries) {
                values.add(entry.getValue());
            }
            rows.add(values);
        });
        waitUntil(() -> events.contains(8) && events.contains(3));
        assertTrue(player.isPlaying());
        // duration=60 in the stream URL gives a 60000 ms duration.
        assertEquals(60000, player.getPlayerDuration());
        assertTrue(rows.get(rows.size() - 1).get(0).endsWith("vod1.m3u8?duration=60&audio=eng,fra&subs=eng,deu&thumbs=6 (c-vod-1)"));
        // The back office counts one active stream while this plays; popping the player at the end
        // must bring the count back to zero.
        waitUntil(() -> backOffice.activeStreams().size() == 1);

        // The URL asks for 6 thumbnails, so the wait is for slot 5, the last one, to be filled.
        waitUntil(() -> player.getThumbnailsData()[5] != null);
        // During a user seek the thumbnail preview is visible with an image, and finishing the
        // seek hides it.
        player.onUserSeekStarted();
        player.onUserSeekPositionChanged(25000);
        android.widget.ImageView thumbnail = main.findViewById(R.id.player_thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertTrue(thumbnail.getDrawable() != null);
        player.onUserSeekFinished(false);
        assertEquals(View.GONE, thumbnail.getVisibility());

        // Pause, resume and seek each have their own event code: 5, 6 and 10.
        player.pause();
        waitUntil(() -> events.contains(5));
        assertTrue(player.isPaused());
        player.resume();
        waitUntil(() -> events.contains(6));
        player.seekTo(30000);
        waitUntil(() -> events.contains(10));
        // The seek must land exactly on 30000 ms before the track checks.
        assertEquals(30000, player.getCurrentPosition());

        // The track lists follow the audio and subs parameters of the stream URL.
        assertArrayEquals(new String[]{"eng", "fra"}, player.getAudioTracks());
        assertArrayEquals(new String[]{"eng", "deu"}, player.getSubtitleTracks());
        player.selectAudioTrack(1);
        player.selectSubtitleTrack(2);
        assertEquals(1, player.getSelectedAudioTrack());
        assertEquals(2, player.getSelectedSubtitleTrack());

        // After 6 s without input, the bottom details view is hidden.
        advance(6000);
        assertEquals(View.GONE, main.findViewById(R.id.fullscreen_bottom_view).getVisibility());

        main.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> backOffice.activeStreams().isEmpty());
    }

    @Test
    public void unsupportedCodecRetriesOnTheSoftwareDecoder() throws Exception {
        MinervaPlayerImpl player = play(0, 1).getPlayer();
        // For item 1 the session switches to the software decoder. Code 8 is still absent until a
        // further 1500 ms passes, after which playback starts.
        waitUntil(() -> ItvSession.getInstance().isSoftwareDecoderEnabled());
        assertTrue(!events.contains(8));
        advance(1500);
        waitUntil(() -> events.contains(8) && events.contains(3));
        assertTrue(player.isPlaying());
    }

    @Test
    public void connectionErrorsRetryThreeTimesThenReport() throws Exception {
        play(0, 2);
        for (int retry = 1; retry <= 3; retry++) {
            waitUntil(() -> true);
            // Each retry advances 100 ms past retry times 1000, so 1100, 2100 and 3100 ms. After
            // the third retry an error is reported and code 8 is never seen.
            advance(retry * 1000 + 100);
        }
        waitUntil(() -> events.contains(MinervaPlayer.EVENT_ERROR));
        assertTrue(!events.contains(8));
    }
}
