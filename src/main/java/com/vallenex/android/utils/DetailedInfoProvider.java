package com.vallenex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.ItvObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.R;

import java.util.List;

/**
 * Builds the texts shown for an item.
 */
public class DetailedInfoProvider {
    private final Context context;

    public DetailedInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * "S2 E5 Title" for an episode, the title alone otherwise.
     */
    public static String getSeasonEpisodeFullTitle(Context context, CommonInfo item) {
        ItvObject object = (ItvObject) item;
        if (object.getSeason() <= 0) {
            return item.getTitle();
        }
        return context.getString(R.string.season_episode_title, object.getSeason(), object.getEpisode(), item.getTitle());
    }

    /**
     * The first genres, at most max, comma-separated.
     */
    public String getGenres(Genre genre, int max) {
        List<String> genres = genre.getGenres();
        return TextUtils.join(", ", genres.subList(0, Math.min(max, genres.size())));
    }

    public String getTitleAndYear(CommonInfo item) {
        String year = item instanceof ItvObject ? ((ItvObject) item).getYear() : "";
        return TextUtils.isEmpty(year) ? item.getTitle() : item.getTitle() + " (" + year + ")";
    }

    public String getSuperheroSubtitle(CommonInfo item) {
        return item instanceof Genre ? getGenres((Genre) item, 3) : "";
    }

    public boolean isHd(CommonInfo item) {
        return item instanceof ItvObject && ((ItvObject) item).isHd();
    }

    /**
     * The length of the item in seconds: a programme's air time, else its duration.
     */
    public int getMaxProgressValue(CommonInfo item) {
        if (item instanceof ItvTvAssetObject) {
            ItvTvAssetObject programme = (ItvTvAssetObject) item;
            return (int) ((programme.getEndTime() - programme.getStartTime()) / 1000);
        }
        return item instanceof ItvObject ? (int) ((ItvObject) item).getDuration() : 0;
    }

    /**
     * How far the item is, in seconds, at the given time (-1 for now): the time on air for a
     * programme, else the position watched.
     */
    public int getCurrentProgressValueM10(CommonInfo item, long timeMillis) {
        if (item instanceof ItvTvAssetObject) {
            long now = timeMillis < 0 ? System.currentTimeMillis() : timeMillis;
            long progress = (now - ((ItvTvAssetObject) item).getStartTime()) / 1000;
            return (int) Math.max(0, Math.min(progress, getMaxProgressValue(item)));
        }
        return item instanceof ItvObject ? (int) ((ItvObject) item).getPosition() : 0;
    }
}
