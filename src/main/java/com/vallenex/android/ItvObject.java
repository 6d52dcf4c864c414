/*
 * Wraps one back-office item's JSON object and reads each field from it on every call, so a getter
 * returns the JSON default (empty string, 0 or false) for a missing key. parse maps the "type"
 * field to a subclass, taking ASSET when the field is absent, and parseList applies parse to each
 * element of an array; the back-office client builds its results this way. Items are compared and
 * hashed by URI. They cross process boundaries as a parcel holding only the JSON text, which
 * CREATOR parses again so that the subclass is chosen anew.
 */
package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.backoffice.tv.ItvChannelObject;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.remotescheduler.SingleRecording;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item as the back office lists it, read from its JSON; {@link #parse} picks the kind.
 */
public class ItvObject implements CommonInfo, Genre, Playable, Parcelable {

    /**
     * Mutable backing store: setters write into it through put, and getters read it on every call,
     * so a change shows in later getter calls and in the parcel.
     */
    protected final JSONObject json;

    protected ItvObject(JSONObject json) {
        this.json = json;
    }

    public static ItvObject parse(JSONObject json) {
        // A missing type counts as ASSET; a string that is not an ItvObjectType constant makes
        // valueOf throw IllegalArgumentException.
        switch (ItvObjectType.valueOf(json.optString("type", "ASSET"))) {
            case TV_CHANNEL:
                return new ItvChannelObject(json);
            case TV_SCHEDULE:
                // Schedule entries are split by the smartHighlight flag; a missing flag gives a
                // plain TV asset.
                return json.optBoolean("smartHighlight") ? new ItvSmartHighlightObject(json) : new ItvTvAssetObject(json);
            case ASSET:
                return new ItvVodAssetObject(json);
            case SINGLE_RECORDING:
                return new SingleRecording(json);
            case APP_LIBRARY_ITEM:
                return new AppLibraryItem(json);
            default:
                // Any other type keeps the base class, which still answers all the common getters.
                return new ItvObject(json);
        }
    }

    /**
     * Keeps array order. A non-object element makes getJSONObject throw JSONException, so one bad
     * element fails the whole list.
     */
    public static List<CommonInfo> parseList(JSONArray array) throws JSONException {
        List<CommonInfo> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            items.add(parse(array.getJSONObject(i)));
        }
        return items;
    }

    @Override
    public ItvObjectType getType() {
        // Same default as parse, so an item built from JSON without a type reports ASSET.
        return ItvObjectType.valueOf(json.optString("type", "ASSET"));
    }

    @Override
    public String getUri() {
        return json.optString("uri");
    }

    @Override
    public int getAdult() {
        return json.optInt("adult");
    }

    @Override
    public boolean isRestricted() {
        return json.optBoolean("restricted");
    }

    @Override
    public String getTitle() {
        return json.optString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    @Override
    public String getContentId() {
        return json.optString("contentId");
    }

    @Override
    public String getDescription() {
        return json.optString("description");
    }

    @Override
    public String getRating() {
        return json.optString("rating");
    }

    @Override
    public boolean isTechnicallyPlayable() {
        // Defaults to true, so only an explicit false marks the item as not playable.
        return json.optBoolean("playable", true);
    }

    public String getYear() {
        return json.optString("year");
    }

    public String getImageUrl() {
        JSONArray images = getImages();
        // Takes the first image's URL whatever its usage; null when the images array is absent or
        // empty.
        return images == null || images.length() == 0 ? null : images.optJSONObject(0).optString("url");
    }

    /**
     * [{"url": ..., "usage": "POSTER", "tags": [...]}, ...]
     */
    public JSONArray getImages() {
        return json.optJSONArray("images");
    }

    public boolean isHd() {
        return json.optBoolean("hd");
    }

    @Override
    public long getPosition() {
        return json.optLong("position");
    }

    public long getDuration() {
        return json.optLong("duration");
    }

    /**
     * Seconds that a recording starts before its programme.
     */
    public int getPadIn() {
        return json.optInt("padIn");
    }

    /**
     * End of the programme (recordings, schedule entries), in milliseconds.
     */
    public long getEndTime() {
        return json.optLong("end");
    }

    public int getSeason() {
        return json.optInt("season");
    }

    public int getEpisode() {
        return json.optInt("episode");
    }

    @Override
    public List<String> getGenres() {
        List<String> genres = new ArrayList<>();
        JSONArray array = json.optJSONArray("genres");
        // A missing genres array yields an empty list, not null; each element is read with
        // optString, so it comes out in its string form.
        for (int i = 0; array != null && i < array.length(); i++) {
            genres.add(array.optString(i));
        }
        return genres;
    }

    public List<PlayableResource> getMultiplePlayableResources() {
        JSONArray streams = json.optJSONArray("streams");
        // Null here, not an empty list, when the item has no streams array.
        if (streams == null) {
            return null;
        }
        List<PlayableResource> resources = new ArrayList<>(streams.length());
        for (int i = 0; i < streams.length(); i++) {
            resources.add(new PlayableResource(streams.optJSONObject(i)));
        }
        return resources;
    }

    public PlayableResource getDefaultPlayableResource() {
        List<PlayableResource> resources = getMultiplePlayableResources();
        // The first stream is the default; a missing streams array and an empty one both give
        // null.
        return resources == null || resources.isEmpty() ? null : resources.get(0);
    }

    protected void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put declares the checked JSONException; rethrowing it unchecked lets
            // setters such as setTitle go without a throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the URI alone: items of different subclasses with the same URI are equal,
        // and all items without a uri key share the empty-string URI.
        return o instanceof ItvObject && getUri().equals(((ItvObject) o).getUri());
    }

    @Override
    public int hashCode() {
        return getUri().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text is written, not the Java class, so reading back depends on parse
        // picking the subclass from the type field again.
        dest.writeString(json.toString());
    }

    public static final Creator<ItvObject> CREATOR = new Creator<ItvObject>() {
        @Override
        public ItvObject createFromParcel(Parcel source) {
            try {
                // The JSONException is rethrown unchecked because createFromParcel cannot declare
                // it.
                return parse(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ItvObject[] newArray(int size) {
            return new ItvObject[size];
        }
    };
}
