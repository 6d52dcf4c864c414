/*
 * Shows a filtered list of VOD, TV and app-library items as posters in a grid, all using one asset
 * layout. The adapter starts with an empty list. It computes a grid poster size once from the
 * stripe style and passes it to every view holder. Each holder picks a title, shows progress and,
 * for channels, a channel number, then requests the poster image. Given the image result, onImage
 * decides whether the poster stands alone, a text title is shown, or a TV program falls back to a
 * default panel with its channel logo or call sign. recycle cancels that logo request before the
 * holder is reused.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

public class VodFilteredListAdapter extends StripeItemAdapter {

    private static final String TAG = VodFilteredListAdapter.class.getSimpleName();

    /**
     * Grid poster size, computed once in the constructor from stripe type, item style and poster
     * scaling, and shared by every holder.
     */
    private final int mPosterWidth;
    private final int mPosterHeight;

    public VodFilteredListAdapter(Context context, Promise.Holder hopes, Stripe stripe, ManagerHolder managerHolder) {
        super(context, hopes, stripe, new ArrayList<CommonInfo>(), managerHolder);

        Size gridSize = AppUtils.getGridPosterSize(context, stripe.style.stripeType, stripe.style.itemStyle, stripe.style.posterScaling);
        mPosterWidth = gridSize.getWidth();
        mPosterHeight = gridSize.getHeight();
    }

    @Override
    public RecyclerAdapter.RecyclerVH createViewHolder(View v, int viewType) {
        return new AssetVH(v, mPosterHeight, mPosterWidth);
    }

    @Override
    public int getItemViewType(int position) {
        // All listed types share the asset layout. Any other type throws IllegalArgumentException,
        // so the data may hold only these types.
        CommonInfo obj = getItem(position);
        switch (obj.getType()) {
            case BUNDLE:
            case ASSET:
            case CATEGORY:
            case VOD_SERIES:
            case TV_SCHEDULE:
            case TV_CHANNEL:
            case SINGLE_RECORDING:
            case SEASON_RECORDING:
            case SINGLE_SCHEDULE:
            case SERIES_SCHEDULE:
            case APP_LIBRARY_ITEM:
                return R.layout.asset_item;
        }
        throw new IllegalArgumentException("Can't display item of type " + obj.getType());
    }

    @Override
    protected CommonInfo getItem(int position) {
        // Reads the base class's data set directly by position, with no wrapping.
        return mDataSet.get(position);
    }

    @Override
    protected List<CommonInfo> getData() {
        return mDataSet;
    }

    private class AssetVH extends RecyclerVH<CommonInfo> {
        private final TextView title;
        private final View tint;
        private final ProgressBar progressBar;
        private final TextView infoTitle;
        private final TextView infoAdditional;
        private final TextView infoMetadata;
        private final TextView channelNumber;
        /**
         * Pending channel-logo request of the default TV panel, kept so recycle can cancel it.
         */
        private Promise<ImagePromise.Result> liveFallBackChannelImagePromise;
        private LinearLayout mTvContentDefaultLayout;
        private TextView mTvContentDefaultTitle;
        private TextView mTvContentDefaultSubtitle;
        private TextView mTvContentDefaultCallSign;
        private ImageView mTvContentDefaultChannelImage;
        /**
         * True when the stripe's content type is CHANNELS; items are then cast to TvChannel.
         */
        private final boolean isChannelStripe;

        private AssetVH(final View v, int posterHeight, int posterWidth) {
            super(v, R.id.assets_item_poster);
            title = v.findViewById(R.id.assets_subcat_title);
            tint = v.findViewById(R.id.assets_item_tint);
            progressBar = v.findViewById(R.id.assets_progress_bar);
            infoTitle = v.findViewById(R.id.assets_title_below_the_poster);
            infoAdditional = v.findViewById(R.id.assets_additional_info_below_the_poster);
            infoMetadata = v.findViewById(R.id.assets_metadata_text);
            channelNumber = v.findViewById(R.id.channel_number);
            mTvContentDefaultLayout = v.findViewById(R.id.tv_content_default_layout);
            mTvContentDefaultTitle = v.findViewById(R.id.tv_content_default_title);
            mTvContentDefaultSubtitle = v.findViewById(R.id.tv_content_default_subtitle);
            mTvContentDefaultCallSign = v.findViewById(R.id.tv_content_default_callsign);
            mTvContentDefaultChannelImage = v.findViewById(R.id.tv_content_default_channel_image);

            isChannelStripe = stripe.contentType.equals(Stripe.ContentType.CHANNELS);
            // The unplayable tint starts hidden; only channel items set it again in presentItem.
            tint.setVisibility(View.GONE);
            // For channels, the whole item takes the poster size. The poster shrinks to a square
            // logo sized from the poster height on horizontal stripes and from the width
            // otherwise. Clearing bottomToTop anchors the logo to the parent's bottom.
            if (isChannelStripe) {
                UIUtils.setLayoutParams(v, posterHeight, posterWidth);
                int logoSize = stripe.style.isHorizontal() ?
                        UIUtils.getChannelLogoSize(posterHeight) : UIUtils.getChannelLogoSize(posterWidth);
                ConstraintLayout.LayoutParams params =
                        (ConstraintLayout.LayoutParams) poster.getLayoutParams();
                params.bottomToBottom = ConstraintSet.PARENT_ID;
                params.bottomToTop = ConstraintSet.UNSET;
                params.height = logoSize;
                params.width = logoSize;
                poster.setLayoutParams(params);
            } else {
                // Other items size only the poster.
                UIUtils.setLayoutParams(poster, posterHeight, posterWidth);
            }

            // Handles the channel logo of the default TV panel. A bitmap replaces the call sign
            // text; a missing bitmap or an error shows the call sign instead.
            liveFallBackChannelCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {

                @Override
                protected void onArrival(ImagePromise.Result result) {
                    if (result.bitmap != null) {
                        mTvContentDefaultChannelImage.setImageBitmap(result.bitmap);
                        mTvContentDefaultCallSign.setVisibility(View.GONE);
                        mTvContentDefaultChannelImage.setVisibility(View.VISIBLE);
                    }
                    onDefaultChannel(result);
                }

                @Override
                protected void onError(Exception e) {
                    onDefaultChannel(null);
                }

                // Shared by the success and error paths; a null result stands for a failed load.
                private void onDefaultChannel(ImagePromise.Result result) {
                    if (result == null || result.bitmap == null) {
                        mTvContentDefaultChannelImage.setVisibility(View.GONE);
                        mTvContentDefaultCallSign.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        /**
         * Assigned in the constructor. The same callback is subscribed to each logo request and
         * unsubscribed in recycle.
         */
        private final Promise.Callback<ImagePromise.Result> liveFallBackChannelCallback;

        @Override
        public void presentImage(CommonInfo obj, ImageUsage usage) {
            // App-library items load their image straight from their own URL. The holder is
            // recycled first, then the item is set and the poster reset to the initial drawable
            // before the new request is subscribed.
            if (obj instanceof AppLibraryItem) {
                recycle();
                this.item = obj;
                if (this.poster != null) {
                    this.poster.setImageDrawable(initial);
                }

                this.imagePromise = ImagePromise.forURL(((AppLibraryItem)obj).getImage().getUrl());
                this.imagePromise.subscribeRecurring(imageCallback);
            }
            else {
                // Other items go through the tagged image lookup. Posters are drawn as a stack
                // only on non-superhero stripes, for types that report isStackOfPosters.
                presentImage(obj, usage,
                        stripe.style.imageTagsMandatory, stripe.style.imageTagsOptional,
                        !stripe.style.isSuperhero() && obj.getType().isStackOfPosters());
            }
        }

        @Override
        public void presentItem(CommonInfo obj) {
            // Title precedence: restricted items show the restricted text, app-library items their
            // name for "eng", channel stripes the call sign, and anything else the item title.
            String title = isChannelStripe ?
                    ((TvChannel) obj).getCallSign() :
                    obj.getTitle();
            title = obj.isRestricted() ?
                    mRestricted :
                    obj instanceof AppLibraryItem ? ((AppLibraryItem)obj).getName("eng") : title;

            // The title starts hidden; onImage decides whether to show it, depending on whether a
            // real poster is available.
            this.title.setVisibility(View.INVISIBLE);
            this.title.setText(title);

            ImageUsage usage = UIUtils.getImageUsage(obj, stripe.style.isHorizontal());
            if (isChannelStripe) {
                channelNumber.setText(((TvChannel) obj).getChannelNumber());
                channelNumber.setVisibility(View.VISIBLE);
                // Channels get the default poster background and show the tint when the channel is
                // not technically playable.
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.default_poster_color));
                tint.setVisibility(obj.isTechnicallyPlayable() ? View.GONE : View.VISIBLE);
            }

            if (stripe.style.isProgressBarVisible()) {
                // The bar shows only when both the maximum and the position adjusted by
                // PadinPadoutHelper are positive. For example, a duration of 0 or an adjusted
                // position of 0 hides it.
                int duration = mInfoProvider.getMaxProgressValue(obj);
                int progress = mInfoProvider.getCurrentProgressValueM10(obj, -1L);
                int displayedProgress = PadinPadoutHelper.getPositionForProgress(obj, progress, duration, progress);
                if (duration > 0 && displayedProgress > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(duration);
                    progressBar.setProgress(displayedProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
            // The image request comes last, after the title text that onImage may later reveal has
            // been set.
            presentImage(obj, usage);
        }

        @Override
        protected void onImage(ImagePromise.Result result) {
            // The title is derived again here, with the same rules as in presentItem, so a text
            // fallback shows the right text.
            boolean restricted = item.isRestricted();
            String title = isChannelStripe ? ((TvChannel) item).getCallSign() : item.getTitle();
            title = restricted ? mRestricted : title;
            // A restricted item, a missing result or a default image means there is no real
            // poster. Unrestricted TV_SCHEDULE programs then get the default TV panel; anything
            // else gets a visible text title with a line limit and text size taken from the poster
            // scaling.
            if (restricted || result == null || result.isDefault) {
                if (item.getType().equals(ItvObjectType.TV_SCHEDULE) && item instanceof TvProgram && !item.isRestricted()) {
                    showDefaultTvView(item);
                } else {
                    this.title.setText(title);
                    this.title.setMaxLines(AppUtils.getMaxLinesIfNoPoster(itemView.getContext(),
                            stripe.style.itemStyle, stripe.style.posterScaling));
                    this.title.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, itemView.getContext()), itemView.getContext()));
                    this.title.setVisibility(View.VISIBLE);
                    mTvContentDefaultLayout.setVisibility(View.GONE);
                }
            } else {
                // A real poster is shown alone, so the title and the default panel are hidden.
                this.title.setText("");
                this.title.setVisibility(View.INVISIBLE);
                mTvContentDefaultLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the fallback panel for a program without a poster: text sized from the poster
         * scaling, program title and subtitle, and a square channel-logo area of the computed
         * size.
         */
        private void showDefaultTvView(CommonInfo item) {
            final Context context = itemView.getContext();
            mTvContentDefaultTitle.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, context), context));
            mTvContentDefaultSubtitle.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentSubTitleTextSize(stripe.style.posterScaling, context), context));
            mTvContentDefaultCallSign.setTextSize(LayoutUtils.pixelsToSp(LayoutUtils.getDefaultTvContentTitleTextSize(stripe.style.posterScaling, context), context));
            mTvContentDefaultTitle.setText(PlaybackUtils.getTitle(item));
            mTvContentDefaultSubtitle.setText(PlaybackUtils.getRegularStripeSubtitle(item, stripe.style.isHorizontal()));
            final int imageSize = LayoutUtils.getDefaultTvContentImageSize(stripe.style.posterScaling, context);
            mTvContentDefaultChannelImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageSize));
            mTvContentDefaultCallSign.setHeight(imageSize);
            // With no channel, neither a logo request nor a call sign is set, but the panel is
            // still shown.
            TvChannel channel = ((TvProgram) item).getChannel();
            if (channel != null) {
                Promise<ImagePromise.Result> fallBackImage = UIUtils.makeImagePromise(channel,
                        ImageUsage.CH_LOGO, imageSize, imageSize, true,
                        stripe.style.imageTagsMandatory, stripe.style.imageTagsOptional, false);
                // Stored so recycle can cancel it. It is subscribed with the shared callback,
                // which switches between the logo and the call sign.
                liveFallBackChannelImagePromise = fallBackImage;
                fallBackImage.subscribeRecurring(liveFallBackChannelCallback);
                mTvContentDefaultCallSign.setText(channel.getCallSign());
            }
            mTvContentDefaultLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void recycle() {
            // Cancels and unsubscribes the pending logo request, so a result meant for a previous
            // item cannot change the panel after the holder is reused.
            super.recycle();
            if (liveFallBackChannelImagePromise != null) {
                liveFallBackChannelImagePromise.cancel();
                liveFallBackChannelImagePromise.unsubscribe(liveFallBackChannelCallback);
                liveFallBackChannelImagePromise = null;
            }
        }
    }
}
