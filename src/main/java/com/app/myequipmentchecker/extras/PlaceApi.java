package com.app.myequipmentchecker.extras;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks a place-autocomplete web service for the places matching the typed text. The service's
 * address is the system property placesUrl, else its public address.
 */
public class PlaceApi {
    private static final String TAG = "PlaceApi";
    private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    /**
     * Returns the description of each prediction the service gives for input; a failed call gives
     * an empty list.
     */
    public ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<>();
        try {
            HttpUrl url = HttpUrl.parse(System.getProperty("placesUrl", PLACES_URL)).newBuilder()
                    .addQueryParameter("input", input)
                    .build();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            JSONArray predictions = new JSONObject(response.body().string()).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                resultList.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            Log.e(TAG, "autocomplete failed", e);
            resultList.clear();
        }
        return resultList;
    }
}
