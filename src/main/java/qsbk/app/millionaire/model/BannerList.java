/*
 * Builds a list of Banner objects from a JSON array, parsing each element with
 * Banner.parseJsonToBanner.
 */
package qsbk.app.millionaire.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerList {
    public ArrayList<Banner> banners;

    public void parseJsonToHomeBanner(JSONArray array) {
        // banners is created even when the array is null or empty, so callers get an empty list
        // rather than null. Later calls append to the same list instead of replacing it.
        if (banners == null) {
            banners = new ArrayList<Banner>();
        }
        if (array == null || array.length() == 0)
            return;
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Banner banner = new Banner();
                banner.parseJsonToBanner(object);
                banners.add(banner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * equals and hashCode keep Object identity.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

}
