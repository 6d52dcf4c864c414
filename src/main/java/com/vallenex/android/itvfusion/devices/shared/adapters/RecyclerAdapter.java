/*
 * A base list adapter that uses each view type as the layout resource to inflate. It binds each
 * position through its holder's presentItem and stops a holder's image load when the holder is
 * recycled. All holders route clicks to the single item listener. Each holder loads its poster
 * through an image promise, using a callback tied to hopes.getFragile(). replaceAll edits the
 * caller's list in place.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list adapter whose view type is the layout to inflate; its holders load posters through
 * image promises tied to the screen.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.RecyclerVH> {

    // This is the caller's list, kept and mutated directly, so replaceAll needs it to be
    // modifiable.
    protected List<T> mDataSet;
    protected final Promise.Holder hopes;
    protected final DetailedInfoProvider mInfoProvider;
    protected final String mRestricted;
    private Functions.Consumer<T> onItemClick;

    protected RecyclerAdapter(Context context, Promise.Holder hopes, List<T> data) {
        this.hopes = hopes;
        this.mDataSet = data;
        this.mInfoProvider = new DetailedInfoProvider(context);
        // The restricted-content label is read once for subclasses to reuse.
        this.mRestricted = context.getString(R.string.restricted_content);
    }

    public void setOnItemClickListener(Functions.Consumer<T> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public abstract RecyclerVH createViewHolder(View v, int viewType);

    @Override
    public RecyclerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is inflated as a layout id, so subclasses must return a layout resource from
        // getItemViewType.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerVH holder, int position) {
        holder.presentItem(getItem(position));
    }

    @Override
    public void onViewRecycled(RecyclerVH holder) {
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    protected T getItem(int position) {
        return mDataSet.get(position);
    }

    protected List<T> getData() {
        return mDataSet;
    }

    // Clears, then copies. data must not be mDataSet itself, or clearing would also empty the
    // source and the adapter would end up empty. notifyDataSetChanged then redraws every row.
    public void replaceAll(List<T> data) {
        mDataSet.clear();
        mDataSet.addAll(data);
        notifyDataSetChanged();
    }

    public abstract class RecyclerVH<V> extends RecyclerView.ViewHolder {
        public final ImageView poster;
        public V item;
        protected final Drawable initial;
        protected Promise<ImagePromise.Result> imagePromise;
        protected final Promise.Callback<ImagePromise.Result> imageCallback;

        public RecyclerVH(View v, int posterViewId) {
            super(v);
            poster = v.findViewById(posterViewId);
            // The layout's original drawable is captured once and restored as the placeholder
            // before each load.
            initial = poster != null ? poster.getDrawable() : null;
            v.setOnClickListener(view -> {
                // item stays null until presentImage sets it, so clicks before the first image
                // request are ignored.
                if (onItemClick != null && item != null) {
                    onItemClick.accept((T) item);
                }
            });
            // One callback per holder is reused across loads, so recycle can unsubscribe it by
            // identity.
            imageCallback = new Promise.UICallback<ImagePromise.Result>(hopes.getFragile()) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    // A bitmap is preferred over a drawable; with neither, the placeholder stays.
                    // onImage is called in every case.
                    if (poster != null && result.bitmap != null) {
                        poster.setImageBitmap(result.bitmap);
                    } else if (poster != null && result.drawable != null) {
                        poster.setImageDrawable(result.drawable);
                    }
                    onImage(result);
                }

                @Override
                protected void onError(Exception e) {
                    // Failures reach onImage as null.
                    onImage(null);
                }
            };
        }

        public abstract void presentItem(V obj);

        public void presentImage(V obj, ImageUsage usage) {
            // No mandatory or optional tags, and no stacked posters.
            presentImage(obj, usage, Collections.emptyList(), Collections.emptyList(), false);
        }

        public void presentImage(V obj, ImageUsage usage, Collection<String> mandatoryTags, Collection<String> optionalTags, boolean stackOfPosters) {
            // Cancelling the previous load first stops an earlier item's image from landing on
            // this item's poster.
            recycle();
            item = obj;
            if (poster != null) {
                poster.setImageDrawable(initial);
            }
            // Layout widths such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are clamped to 0 below;
            // for example, -1 becomes 0.
            int width = poster != null ? poster.getLayoutParams().width : 0;
            int height = poster != null ? poster.getLayoutParams().height : 0;
            imagePromise = UIUtils.makeImagePromise((CommonInfo) obj, usage, Math.max(width, 0), Math.max(height, 0), true,
                    mandatoryTags, optionalTags, stackOfPosters);
            // The callback stays subscribed until recycle unsubscribes it.
            imagePromise.subscribeRecurring(imageCallback);
        }

        /**
         * Called with the image that arrived, or null when it failed.
         */
        protected void onImage(ImagePromise.Result result) {
        }

        protected void recycle() {
            if (imagePromise != null) {
                // The promise is cancelled, then unsubscribed. Setting it to null means a second
                // recycle does nothing.
                imagePromise.cancel();
                imagePromise.unsubscribe(imageCallback);
                imagePromise = null;
            }
        }
    }
}
