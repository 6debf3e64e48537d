/*
 * Turns a raw web service response into an object of the requested type: it cuts out the text from
 * the first "{" up to the last "</", parses that as JSON and maps its "ipark_out" member with
 * Gson.
 */
package com.welreria.library.api.util;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welreria.library.utils.Log;

public class WebServiceResponseTransformer implements Transformer {
  private static String TAG = "IntegraApiClient";

  @Override
  public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
    Gson gson = new GsonBuilder().create();
    try {
      String str  = new String(data);
      Log.d(TAG, "RESPONSE: " + str);
      int posStart = str.indexOf("{");
      int posEnd = str.lastIndexOf("</");
      // If either marker is missing its index is -1 and substring throws; like any runtime failure
      // here it is logged and rethrown.
      String json = str.substring(posStart, posEnd);

      JsonParser parser = new JsonParser();
      JsonElement jsonElement = parser.parse(json);
      JsonObject changedJSON = jsonElement.getAsJsonObject().getAsJsonObject("ipark_out");
      T entity = gson.fromJson(changedJSON, type);

      Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();
      Log.d(TAG, "JSON RESPONSE: " + gsonPretty.toJson(changedJSON));

      return entity;
    } catch (RuntimeException re) {
      Log.e(TAG, android.util.Log.getStackTraceString(re));
      throw re;
    }
  }
}
