/*
 * Drives the full-screen player overlay, which has a top channel section, a bottom title section
 * and a background gradient. showDetails(CommonInfo) fills the text views according to the item's
 * type and, for TV schedules and channels, loads the channel logo through an ImagePromise that
 * shows either the logo or the call-sign text. The show and hide methods slide the two sections
 * and fade the gradient. startAutoHideDetails posts a delayed message to a main-looper handler
 * that later hides the overlay, and cancelAutoHide or a new showDetails(CommonInfo) call removes
 * that pending message. Listeners registered through setCallbacks hear when the title section is
 * shown or hidden.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class FullScreenDetails {

    private ConstraintLayout topView;
    private ConstraintLayout bottomView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView channelNumberView;
    private TextView yearView;
    private TextView callSignView;
    private ImageView channelLogo;

    private final Context context;
    private final ConstraintLayout parentView;
    private final View gradient;
    private final DetailedInfoProvider infoProvider;
    private final Promise.Holder hopes;

    /**
     * Created before initUI runs and kept for the object's lifetime. It is the only path by which
     * the delayed hide reaches this object.
     */
    private final HideHandler hideHandler;

    private Callbacks callbacks;

    private CommonInfo currentDetails;

    public FullScreenDetails(Context context, ConstraintLayout parentView, View gradient, Promise.Holder h, DetailedInfoProvider provider) {
        this.context = context;
        this.parentView = parentView;
        this.gradient = gradient;
        this.infoProvider = provider;
        this.hopes = h;
        hideHandler = new HideHandler(this);
        initUI();
    }

    private void initUI() {
        topView = parentView.findViewById(R.id.fullscreen_top_view);
        bottomView = parentView.findViewById(R.id.fullscreen_bottom_view);
        titleView = parentView.findViewById(R.id.fullscreen_title);
        subtitleView = parentView.findViewById(R.id.fullscreen_subtitle);
        channelNumberView = parentView.findViewById(R.id.fullscreen_channel_number);
        yearView = parentView.findViewById(R.id.fullscreen_year);
        callSignView = parentView.findViewById(R.id.fullscreen_channel_callsign);
        channelLogo = parentView.findViewById(R.id.fullscreen_channel_logo);

        // A drawable takes precedence over a bitmap. When neither is present, or when loading
        // fails, the logo is hidden and the call-sign text is shown instead. Because the callback
        // is built from hopes.getFragile(), it is tied to the holder passed into the constructor.
        imageCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
            @Override
            protected void onArrival(ImagePromise.Result result) {
                if (result.drawable != null) {
                    channelLogo.setImageDrawable(result.drawable);
                    channelLogo.setVisibility(View.VISIBLE);
                    callSignView.setVisibility(View.GONE);
                } else if (result.bitmap != null) {
                    channelLogo.setImageBitmap(result.bitmap);
                    channelLogo.setVisibility(View.VISIBLE);
                    callSignView.setVisibility(View.GONE);
                } else {
                    channelLogo.setVisibility(View.GONE);
                    callSignView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(Exception e) {
                channelLogo.setVisibility(View.GONE);
                callSignView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * These fields are declared after initUI but are assigned when the constructor calls it.
     * channelLogoPromise holds at most one in-flight logo request.
     */
    private Promise.UICallback<ImagePromise.Result> imageCallback;
    private ImagePromise channelLogoPromise;

    public void setCallbacks(Callbacks listener) {
        this.callbacks = listener;
    }

    public CommonInfo getCurrentDetails() {
        return currentDetails;
    }

    /**
     * Sets only the two text views. It leaves currentDetails, the logo, the auto-hide timer and
     * the other fields unchanged.
     */
    public void showDetails(String channel, String programTitle) {
        titleView.setText(channel);
        subtitleView.setText(programTitle);
    }

    public void showDetails(CommonInfo details) {
        currentDetails = details;
        // Any pending auto-hide is dropped when new details arrive. The caller must call
        // startAutoHideDetails again to re-arm it.
        cancelAutoHide();
        // The logo stays hidden until the image callback shows it. ASSET, TRAILER and
        // SINGLE_RECORDING items request no image, so for them the logo stays hidden.
        channelLogo.setVisibility(View.GONE);

        String title = null;
        String subtitle = null;
        String channelNumber = null;
        String year = null;
        String callSign = null;

        // Any type not handled here leaves all five values null, which clears the text views
        // below.
        switch (details.getType()) {
            case TV_SCHEDULE: {
                presentImage(details);

                ItvTvAssetObject tvEPG = (ItvTvAssetObject) details;
                title = tvEPG.getTitle();
                // Series schedules show the season and episode title as the subtitle. Other
                // schedules show genre text from infoProvider instead.
                if (tvEPG.getScheduleType().isSeries()) {
                    subtitle = DetailedInfoProvider.getSeasonEpisodeFullTitle(context, details);
                } else {
                    subtitle = infoProvider.getGenres(tvEPG, 3);
                }

                TvChannel channel = tvEPG.getChannel();
                year = tvEPG.getYear();
                // A schedule without a channel keeps a null channel number and call sign, but its
                // logo request was already started with that null channel.
                if (channel != null) {
                    channelNumber = tvEPG.getChannel().getChannelNumber();
                    callSign = tvEPG.getChannel().getCallSign();
                }
            }
            break;

            case TV_CHANNEL: {
                presentImage(details);

                TvChannel channel = (TvChannel) details;
                channelNumber = channel.getChannelNumber();
                callSign = channel.getCallSign();
            }
            break;

            case ASSET: {
                ItvVodAssetObject vod = (ItvVodAssetObject) details;
                // A non-empty series URI marks the asset as an episode, so the series title is
                // shown with season and episode text. Otherwise the asset's own title and genres
                // are shown.
                if (!TextUtils.isEmpty(vod.getSeriesUri())) {
                    title = vod.getSeriesTitle();
                    subtitle = DetailedInfoProvider.getSeasonEpisodeFullTitle(context, details);
                } else {
                    title = details.getTitle();
                    subtitle = infoProvider.getGenres((Genre) details, 3);
                }
                year = vod.getYear();
            }
            break;

            case TRAILER:
                title = details.getTitle();
                break;

            case SINGLE_RECORDING: {
                SingleRecording rec = (SingleRecording) details;
                // A recording with a parent season is treated as an episode: the season's title is
                // shown with season and episode text.
                if (rec.getParentSeason() != null) {
                    title = rec.getParentSeason().getTitle();
                    subtitle = DetailedInfoProvider.getSeasonEpisodeFullTitle(context, details);
                } else {
                    title = details.getTitle();
                    subtitle = infoProvider.getGenres((Genre) details, 3);
                }
                year = rec.getYear();
            }
            break;
        }

        // For restricted items the title, subtitle and year are blanked, while the channel number
        // and call sign are still shown.
        titleView.setText(details.isRestricted() ? "" : title);
        subtitleView.setText(details.isRestricted() ? "" : subtitle);
        channelNumberView.setText(channelNumber);
        // A non-empty year is wrapped in parentheses, so a year string X becomes "(X)". An empty
        // year, or a restricted item, gives an empty string.
        yearView.setText(!details.isRestricted() && !TextUtils.isEmpty(year) ? String.format("(%s)", year) : "");
        callSignView.setText(callSign);
    }

    public void startAutoHideDetails() {
        // Fires after five seconds on the main thread. Calling this again while a message is
        // pending queues a second message, and cancelAutoHide removes all of them.
        hideHandler.sendEmptyMessageDelayed(HideHandler.MSG_HIDE, 5000L);
    }

    public void cancelAutoHide() {
        hideHandler.removeMessages(HideHandler.MSG_HIDE);
    }

    private void presentImage(CommonInfo details) {
        // Cancels and unsubscribes the previous request first, so a late result for the previous
        // channel cannot overwrite the logo of the new one.
        recycleImagePromise();

        // A channel is used directly. A schedule uses its channel, and any other type would fail
        // this cast, which is why only TV_SCHEDULE and TV_CHANNEL call this method.
        CommonInfo ch = details instanceof TvChannel ? details : ((ItvTvAssetObject) details).getChannel();
        // The requested image size comes from the logo view's layout params, not from its measured
        // size.
        channelLogoPromise = UIUtils.makeImagePromise(ch, ImageUsage.CH_LOGO,
            channelLogo.getLayoutParams().width, channelLogo.getLayoutParams().height, false,
            Collections.emptyList(), Collections.emptyList(), false);

        channelLogoPromise.subscribeRecurring(imageCallback);
    }

    private void recycleImagePromise() {
        if (channelLogoPromise != null) {
            channelLogoPromise.cancel();
            channelLogoPromise.unsubscribe(imageCallback);
            channelLogoPromise = null;
        }
    }

    public boolean isVisible() {
        // The overlay counts as visible if either section is visible, even while the other one is
        // hidden.
        return topView.getVisibility() == View.VISIBLE || bottomView.getVisibility() == View.VISIBLE;
    }

    /**
     * With animation, the gradient fades from 0 to 1, the bottom section slides up from its own
     * height to 0, and the top section slides down from minus its height to 0.
     */
    public void showDetails(boolean animate) {
        if (animate)
            UIUtils.fullscreenAlphaAnimation(gradient, 0, 1, View.VISIBLE);
        else
            gradient.setVisibility(View.VISIBLE);

        showTitleSection(animate);
        showChannelSection(animate);
    }

    public void hideDetails(boolean animate, boolean full) {
        if (animate)
            UIUtils.fullscreenAlphaAnimation(gradient, 1, 0, View.GONE);
        else
            gradient.setVisibility(View.GONE);

        hideTitleSection(animate, full);
        hideChannelSection(animate, full);
    }

    public void showTitleSection(boolean animate) {
        if (animate)
            UIUtils.fullscreenTranslateAnimation(bottomView, bottomView.getHeight(), 0, View.VISIBLE);
        else {
            // clearAnimation stops any running slide, so an earlier animation cannot later set a
            // different visibility.
            bottomView.clearAnimation();
            bottomView.setVisibility(View.VISIBLE);
        }

        if (callbacks != null)
            callbacks.onTitleVisibilityChanged(true);
    }

    /**
     * A full hide slides the bottom section from its own height to the full-screen height, while a
     * partial hide slides it from 0 to its own height. Listeners are told right away, not when the
     * animation ends.
     */
    public void hideTitleSection(boolean animate, boolean full) {
        if (animate) {
            if (full) {
                UIUtils.fullscreenTranslateAnimation(bottomView, bottomView.getHeight(), LayoutUtils.getFullscreenHeight(), View.GONE);
            } else {
                UIUtils.fullscreenTranslateAnimation(bottomView, 0, bottomView.getHeight(), View.GONE);
            }
        } else {
            bottomView.clearAnimation();
            bottomView.setVisibility(View.GONE);
        }

        if (callbacks != null)
            callbacks.onTitleVisibilityChanged(false);
    }

    public void showChannelSection(boolean animate) {
        if (animate)
            UIUtils.fullscreenTranslateAnimation(topView, -topView.getHeight(), 0, View.VISIBLE);
        else {
            topView.clearAnimation();
            topView.setVisibility(View.VISIBLE);
        }
    }

    public void hideChannelSection(boolean animate, boolean full) {
        if (animate) {
            if (full) {
                // A full hide starts the top section at plus its height and moves it to minus its
                // height, while a partial hide starts it at 0.
                UIUtils.fullscreenTranslateAnimation(topView, topView.getHeight(), -topView.getHeight(), View.GONE);
            } else {
                UIUtils.fullscreenTranslateAnimation(topView, 0, -topView.getHeight(), View.GONE);
            }
        } else {
            topView.clearAnimation();
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, and holding only a weak reference, so a pending delayed message does not keep the
     * overlay alive. Using the main looper runs hideDetails on the UI thread whichever thread
     * posted the message.
     */
    private static class HideHandler extends Handler {

        private static final int MSG_HIDE = 1;

        private WeakReference<FullScreenDetails> wrFullScreenDetails;

        HideHandler(FullScreenDetails fullScreenDetails) {
            super(Looper.getMainLooper());
            wrFullScreenDetails = new WeakReference<>(fullScreenDetails);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    FullScreenDetails fullScreenDetails = wrFullScreenDetails.get();
                    if (fullScreenDetails != null)
                        fullScreenDetails.hideDetails(true, false);
                    break;
            }
        }
    }

    /**
     * Called from showTitleSection and hideTitleSection, including when they run through
     * showDetails(boolean), hideDetails or the auto-hide.
     */
    public interface Callbacks {
        void onTitleVisibilityChanged(boolean visible);
    }
}
