/*
 * Pairs a tracker event name with its URLs and renders them as a JSON object with event and urls
 * keys.
 */
package com.bridano.sdkandroid.general;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrackersModel implements Serializable {
    private String event;
    private String[] urls;

    public String getEvent() {
        return event;
    }

    public String[] getUrls() {
        return urls;
    }

    @Override
    public String toString(){
        JSONObject jsonFromObj = new JSONObject();
        String jsonReturn;

        try {
            jsonFromObj.put("event", event);

            JSONArray jsonArray = new JSONArray();
            if (urls != null){

                for(String url : urls){
                    jsonArray.put(url);
                }
            }

            jsonFromObj.put("urls", jsonArray);

            jsonReturn = jsonFromObj.toString();
        }
        catch (JSONException e){
            e.printStackTrace();
            jsonReturn = null;
        }

        return jsonReturn;
    }
}
