/*
 * Robolectric tests of the smart highlight menu, which opens from the fourth home stripe, plus
 * direct tests of the players adapter and the image URL helper. open() logs in, builds the main
 * activity, waits until stripe row 3 and the wanted item holder are laid out, clicks that item and
 * returns the menu fragment. open() also sets the main field, which the row, list and item helpers
 * read, so those helpers work only after open. Item 0 of the stripe leads to a known game; item 1
 * leads to a game the menu treats as unknown.
 */
package com.vallenex.android.itvfusion.devices.shared.smarthighlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.BackOfficeTestBase;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.SharedMainTest;
import com.vallenex.android.itvfusion.devices.shared.players.PlayerFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The large screen qualifiers lay out enough of the home stripes and lists that
 * findViewHolderForAdapterPosition returns holders for the positions used here. Positions that are
 * not laid out return null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h2000dp")
public class SmartHighlightTest extends BackOfficeTestBase {

    private SharedMain main;

    private SmartHighlightMenuFragment open(int item) throws Exception {
        login("anna", "secret1");
        main = Robolectric.buildActivity(SharedMain.class).setup().get();
        // The && short-circuits, so row(3) is called only once the stripe row exists. That matters
        // because row() dereferences the row without a null check.
        waitUntil(() -> SharedMainTest.row(main, 3) != null && row(3).findViewHolderForAdapterPosition(item) != null);
        row(3).findViewHolderForAdapterPosition(item).itemView.performClick();
        waitUntil(() -> SharedMainTest.current(main) instanceof SmartHighlightMenuFragment);
        return (SmartHighlightMenuFragment) SharedMainTest.current(main);
    }

    /**
     * The position is the home list's adapter position; the result is the horizontal recycler
     * inside that stripe.
     */
    private RecyclerView row(int position) {
        return SharedMainTest.row(main, position).itemView.findViewById(R.id.stripe_recycler_view);
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    /**
     * This throws a NullPointerException if the holder is not laid out yet, so callers wait for it
     * first.
     */
    private View item(int listId, int position) {
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuShowsTheGameAndPlaysAClip() throws Exception {
        open(0);
        // The wait targets position 2 because it is the last player row checked below; earlier
        // positions are laid out by then too.
        waitUntil(() -> list(R.id.players_recycler).getAdapter() != null && list(R.id.players_recycler).findViewHolderForAdapterPosition(2) != null);
        assertEquals("Cup Final: Reds v Blues", main.getSupportActionBar().getTitle().toString());
        assertEquals("Top plays", ((TextView) main.findViewById(R.id.plays_stripe)).getText().toString());
        assertEquals(2, list(R.id.game_recap_recycler).getAdapter().getItemCount());
        // Minute numbers are zero-padded to two digits, so the first recap entry reads "07".
        assertEquals("07", ((TextView) item(R.id.game_recap_recycler, 0).findViewById(R.id.minutes_number)).getText().toString());
        assertEquals("45", ((TextView) item(R.id.game_recap_recycler, 1).findViewById(R.id.minutes_number)).getText().toString());

        // The three player rows differ. The first shows the team image and hides the team name.
        // The second shows the team name "Blues" and hides the jersey. The third shows jersey "4"
        // and hides the team name.
        View striker = item(R.id.players_recycler, 0);
        assertEquals(View.VISIBLE, striker.findViewById(R.id.image_player_team).getVisibility());
        assertEquals(View.GONE, striker.findViewById(R.id.name_player_team).getVisibility());
        View keeper = item(R.id.players_recycler, 1);
        assertEquals("Blues", ((TextView) keeper.findViewById(R.id.name_player_team)).getText().toString());
        assertEquals(View.GONE, keeper.findViewById(R.id.jersey).getVisibility());
        View guest = item(R.id.players_recycler, 2);
        assertEquals("4", ((TextView) guest.findViewById(R.id.jersey)).getText().toString());
        assertEquals(View.GONE, guest.findViewById(R.id.name_player_team).getVisibility());

        // Clicking the second play opens the player and passes the clip as the parcelable "item"
        // argument. The 35 in the clip URL is expected to appear as a 35000 ms duration.
        item(R.id.plays_recycler, 1).performClick();
        waitUntil(() -> SharedMainTest.current(main) instanceof PlayerFragment);
        PlayerFragment player = (PlayerFragment) SharedMainTest.current(main);
        ItvSmartHighlightObject clip = (ItvSmartHighlightObject) player.getArguments().getParcelable("item");
        assertEquals("http://streams.invalid/sh/goal2.m3u8?duration=35", clip.getPlaybackUrl());
        assertEquals("Cup Final: Reds v Blues", clip.getTitle());
        // Robolectric supplies no real surface, so a Surface built on a detached SurfaceTexture
        // lets the player start.
        player.getPlayer().setVideoSurface(new Surface(new SurfaceTexture(false)));
        waitUntil(() -> player.getPlayer().isPlaying() && player.getPlayer().getPlayerDuration() == 35000);
    }

    @Test
    public void unknownGameShowsTheErrorScreen() throws Exception {
        open(1);
        waitUntil(() -> main.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        // On the error path the highlights container stays GONE, so the screen never shows both
        // containers at once.
        assertEquals(View.GONE, main.findViewById(R.id.highlights_container).getVisibility());
    }

    @Test
    public void aRecycledPlayerRowShowsOnlyItsOwnPlayer() throws Exception {
        // The adapter is built directly from three player JSON objects. Its click callback records
        // the clicked player and returns Unit.INSTANCE because the callback is a Kotlin function
        // returning Unit.
        List<JSONObject> clicked = new ArrayList<>();
        List<JSONObject> players = List.of(
                new JSONObject().put("picture", "/images/55aa55_abcdefgh.png").put("duration", "0:20"),
                new JSONObject().put("name", "B. Keeper").put("jersey", "0").put("team_name", "Blues").put("duration", "0:50"),
                new JSONObject().put("name", "C. Guest").put("jersey", "4").put("duration", "0:30"));
        SmartHighlightPlayersAdapter adapter = new SmartHighlightPlayersAdapter(players, player -> {
            clicked.add(player);
            return Unit.INSTANCE;
        });
        // A single holder is reused for every position to imitate recycling; a plain FrameLayout
        // serves as its parent.
        SmartHighlightPlayersAdapter.PlayersViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        View row = holder.itemView;
        adapter.onBindViewHolder(holder, 2);
        // The row is bound to position 2 and then to position 0, and a click records nothing. So
        // the first entry, which has only a picture, has no click action, and binding it clears
        // the listener left from position 2.
        adapter.onBindViewHolder(holder, 0);
        row.performClick();
        assertTrue(clicked.isEmpty());

        // Rebinding position 1 after position 0 must make the name visible again and restore full
        // alpha, undoing what position 0 set.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.player_name).getVisibility());
        assertEquals(1f, row.findViewById(R.id.plays_alpha_view).getAlpha(), 0f);
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.jersey).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.name_player_team).getVisibility());
        // The click records exactly players[2], so the listener uses the currently bound item, not
        // one bound earlier.
        row.performClick();
        assertEquals(List.of(players.get(2)), clicked);
    }

    @Test
    public void imageUrlsTakeTheSize() {
        // The segment between the underscore and the extension is replaced by the size:
        // "poster_abcdefgh.jpg" with "324" gives "poster_324.jpg".
        assertEquals("poster_324.jpg", SmartHighlightMenuFragment.Companion.processImageUrl("poster_abcdefgh.jpg", "324"));
    }
}
