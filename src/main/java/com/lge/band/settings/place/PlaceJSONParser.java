/*
 * Turns the JSON of a Places autocomplete answer into a list of string maps, one for each entry of
 * its "predictions" array, kept in the array's order.
 */
package com.lge.band.settings.place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the predictions of a Places autocomplete answer.
 */
public class PlaceJSONParser {

    /** One map a prediction, with its "description" and "place_id". */
    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        // getJSONArray throws JSONException when "predictions" is absent or not an array, so such
        // an answer fails instead of giving an empty list; an empty array gives an empty list.
        JSONArray predictions = jObject.getJSONArray("predictions");
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            HashMap<String, String> place = new HashMap<String, String>();
            // getString throws when a prediction lacks either key, which aborts the whole parse
            // rather than skipping that one entry.
            place.put("description", prediction.getString("description"));
            place.put("place_id", prediction.getString("place_id"));
            places.add(place);
        }
        return places;
    }
}
