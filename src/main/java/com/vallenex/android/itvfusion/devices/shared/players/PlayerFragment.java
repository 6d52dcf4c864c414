/*
 * Shows one item full screen with its video playing and its details overlaid. newInstance packs
 * the item and a start position into the arguments, and onViewCreated unpacks them to build the
 * details overlay and a player bound to the layout's surface and thumbnail views. resourceOf and
 * modeOf pick the stream and play mode from the item's class and type. The fragment is both the
 * player's listener and the surface's callback: it hands the surface to the player as it appears
 * and disappears, sets up seek data and tells the activity once the stream opens, and leaves the
 * back stack when playback completes.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.ItvObject;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.playback.MinervaPlayerImpl;
import com.vallenex.android.playback.SeekData;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.async.Promise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player screen: the video with the item's details over it.
 */
public class PlayerFragment extends SharedFragment<CommonInfo> implements MinervaPlayer.PlayerListener, SurfaceHolder.Callback {
    private static final String ARG_ITEM = "item";
    private static final String ARG_POSITION = "position";
    /**
     * Spacing of the trick-play thumbnails given to SeekData; for example, a 95,000 ms stream gets
     * (95000 + 9999) / 10000 = 10 thumbnail slots.
     */
    static final long THUMBNAIL_INTERVAL_MILLIS = 10000;

    /**
     * Created in onViewCreated and destroyed in onDestroyView, so getPlayer returns null before
     * the view exists.
     */
    private MinervaPlayerImpl player;
    private FullScreenDetails details;

    public static PlayerFragment newInstance(CommonInfo item, int positionMillis) {
        Bundle args = new Bundle();
        // The cast requires every item passed here to also be Parcelable, or it throws
        // ClassCastException.
        args.putParcelable(ARG_ITEM, (Parcelable) item);
        args.putInt(ARG_POSITION, positionMillis);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MinervaPlayerImpl getPlayer() {
        return player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads back what newInstance stored; getArguments() is null if the fragment was built
        // without newInstance.
        CommonInfo item = (CommonInfo) getArguments().getParcelable(ARG_ITEM);
        SurfaceView surface = view.findViewById(R.id.video_surface);

        details = new FullScreenDetails(getContext(), (ConstraintLayout) view, view.findViewById(R.id.fullscreen_gradient),
                new Promise.Holder(this), new DetailedInfoProvider(getContext()));
        details.showDetails(item);
        details.startAutoHideDetails();

        player = new MinervaPlayerImpl(getContext());
        player.setListener(this);
        player.setSurfaceView(surface);
        player.setThumbnailView(view.findViewById(R.id.player_thumbnail));
        player.setDetailsObject(item);
        // The position comes from the arguments; in VOD mode a value of 0 lets
        // SharedPlayer.setVideoUrlInternal fall back to the bookmark saved for this item.
        player.setVideoUrl(item, resourceOf(item), modeOf(item), getArguments().getInt(ARG_POSITION));
        // Registered only after the player exists, because surfaceCreated and surfaceDestroyed
        // dereference it.
        surface.getHolder().addCallback(this);
    }

    /**
     * A smart-highlight clip plays its own URL, a programme its channel, anything else its own
     * default stream.
     */
    static PlayableResource resourceOf(CommonInfo item) {
        // A clip counts as its own stream only when it has a playback URL; without one it falls
        // through to the checks below.
        if (item instanceof ItvSmartHighlightObject && ((ItvSmartHighlightObject) item).getPlaybackUrl() != null) {
            ItvSmartHighlightObject clip = (ItvSmartHighlightObject) item;
            try {
                // Wraps the clip's URL and encryption flag in the JSON object that
                // PlayableResource is built from.
                return new PlayableResource(new JSONObject().put("url", clip.getPlaybackUrl()).put("encrypted", clip.isEncrypted()));
            } catch (JSONException e) {
                // JSONObject.put throws only for a null key or a non-finite number, and neither
                // occurs here; the checked exception is rethrown unchecked.
                throw new IllegalArgumentException(e);
            }
        }
        if (item instanceof ItvTvAssetObject) {
            TvChannel channel = ((ItvTvAssetObject) item).getChannel();
            // A programme with no channel gives null, and SharedPlayer.setVideoUrl then returns
            // false with nothing set up to play.
            return channel != null ? channel.getDefaultPlayableResource() : null;
        }
        // Any other item must be an ItvObject, or this cast throws.
        return ((ItvObject) item).getDefaultPlayableResource();
    }

    static PlayMode modeOf(CommonInfo item) {
        // Matches resourceOf: a schedule item played from its own clip URL is VOD, while one
        // played through its channel is LIVE.
        switch (item.getType()) {
            case TV_CHANNEL:
                return PlayMode.LIVE;
            case TV_SCHEDULE:
                return item instanceof ItvSmartHighlightObject && ((ItvSmartHighlightObject) item).getPlaybackUrl() != null ? PlayMode.VOD : PlayMode.LIVE;
            case SINGLE_RECORDING:
                return PlayMode.RECORDING;
            default:
                return PlayMode.VOD;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setVideoSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Android's SurfaceHolder contract forbids drawing into the surface once surfaceDestroyed
        // returns, so the player's reference is cleared here.
        player.setVideoSurface(null);
    }

    @Override
    public void onPlayerEvent(int what, int param1, int param2) {
        // once open, the stream's length gives the seek bar and its thumbnails
        if (what == 8 && player.getPlayerDuration() > 0) {
            // For example, a 3,600,000 ms stream gets 360 thumbnail slots at the 10,000 ms
            // interval.
            player.setSeekData(new SeekData(player.getPlayerDuration(), THUMBNAIL_INTERVAL_MILLIS));
        }
        // Event 8 is given in MinervaPlayer's list as opened and started; only a SharedMain host
        // is told, and under any other activity the event is ignored.
        if (what == 8 && getActivity() instanceof SharedMain) {
            ((SharedMain) getActivity()).onPlayerOpened(player);
        }
    }

    @Override
    public void onPlayComplete() {
        // Completion can arrive after the fragment has been removed, and requireFragmentManager
        // would throw IllegalStateException then.
        if (isAdded()) {
            requireFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the overlay's pending hide and releases the player while the view still exists;
        // the next onViewCreated builds a new player.
        details.cancelAutoHide();
        player.destroyPlayer();
        super.onDestroyView();
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.PLAYER;
    }

    @Override
    protected View getContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getTitleView(ViewGroup parent) {
        return null;
    }
}
