/*
 * Holds one navigation page: its id, an active flag, per-locale names and an ordered list of
 * stripes. The JSON constructor reads the nested "stripe" object of each entry and drops entries
 * that are missing, fail to parse, or are smart-highlight live stripes when the account lacks that
 * feature. The package constructor builds pages that NavItem creates for a lone stripe. Names and
 * stripes stay mutable through setters, which NavItem uses to retitle pages it shares.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPage {

    private static final String TAG = "NavigationPage";
    public final String id;
    private ArrayMap<String, String> names;
    private final int titleRes;
    private List<Stripe> stripes;
    public final boolean isActive;


    public NavigationPage(JSONObject jsonObject, ArrayMap<String, String> names, ItvSession session) throws JSONException {
        this.id = jsonObject.getString("id");
        // A page without an "active" field counts as active.
        this.isActive = jsonObject.optBoolean("active", true);
        this.titleRes = -1; //we always prefer the names attr
        // The page's own "names" array wins over the names passed in. NavItem still overwrites
        // them with setNames when it reuses this page from the map.
        if (jsonObject.optJSONArray("names") != null) {
            this.names = ConfigurationManager.getStringsForLocales(jsonObject.getJSONArray("names"));
        } else {
            this.names = names;
        }

        // Without a "stripes" array the list stays null, so callers must check for null;
        // NavItem.isValid treats that as invalid.
        JSONArray jsonArray = jsonObject.optJSONArray("stripes");
        if (jsonArray != null) {
            this.stripes = new ArrayList<Stripe>(jsonArray.length());
            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject jsonStripe = jsonArray.getJSONObject(index).optJSONObject("stripe");
                if (jsonStripe != null) {
                    final Stripe stripe = Stripe.parseStripe(jsonStripe, session);
                    if (stripe != null) {
                        if(VodStorefrontManager.isSmartHighlightLiveStripe(stripe)){
                            // The smart-highlight flag is read from ItvSession.getInstance(), not
                            // from the session passed in.
                            boolean hasSmartHighlightFeature = ItvSession.getInstance().getSessionData().hasSmartHighlights();
                            if(hasSmartHighlightFeature){
                                this.stripes.add(stripe);
                                ItvLog.i(TAG,"SmartHighlight Live: Add stripe ->"+stripe.getTitle());
                            }
                            else{
                                ItvLog.i(TAG,"SmartHighlight Live: Remove stripe ->"+stripe.getTitle()+" since smart highlight feature not added in account level");
                            }
                        }
                        else{
                            this.stripes.add(stripe);
                        }
                    }
                }
            }
        }
    }

    NavigationPage(String id, ArrayMap<String, String> names, int titleRes, List<Stripe> stripes) {
        this.isActive = true;
        this.id = id;
        this.names = names;
        this.titleRes = titleRes;
        this.stripes = stripes;
    }

    public List<Stripe> getStripes() {
        return stripes;
    }

    public void setStripes(List<Stripe> s){stripes = s;}

    /**
     * Return the title of this navigation page, not necessarily corresponding to NavItem name
     */
    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(names);
    }

    public void setNames(ArrayMap<String, String> names) {
        this.names = names;
    }

    /**
     * Forwards invalidation to each stripe's category; does nothing when stripes is null.
     */
    public void invalidateChildren() {
        if (getStripes() != null) {
            for (Stripe stripe : getStripes()) {
                stripe.category.invalidateChildren();
            }
        }
    }

}
