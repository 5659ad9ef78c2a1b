/*
 * Turns a JSON reply from the news server into a ServerResponse with Gson, whether it arrives as a
 * string or as a stream. The constructor builds the Gson instance once with two registered
 * deserializers. Dates are converted by APIConstants.getDateFromString, and Countries values are
 * built from a flat JSON object, so every Date and Countries field in the response passes through
 * them.
 */
package com.weltadex.news.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Countries;
import com.weltadex.news.model.ServerResponse;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses server response containing articles in JSON format. Uses Gson library
 * to do the parsing.
 */
public class NewsParser {

  private final Gson gson;

  public NewsParser() {
    gson = createGson();
  }

  /**
   * For data structure see model classes ({@link ServerResponse}...)
   */
  public ServerResponse parseJSON(String jsonResponse) throws JsonParseException {
    return gson.fromJson(jsonResponse, ServerResponse.class);
  }

  /**
   * Read failures on the stream arrive wrapped in a JsonParseException subtype, which NewsClient
   * tells apart from syntax errors through getCause.
   */
  public ServerResponse parseJSON(InputStreamReader jsonResponse) throws JsonParseException {
    return gson.fromJson(jsonResponse, ServerResponse.class);
  }

  /**
   * Creates custom Gson parser with adapters for dates and countries.
   */
  private Gson createGson() {
    final GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(Date.class, new DateGsonAdapter());
    builder.registerTypeAdapter(Countries.class, new CountriesGsonAdapter());
    return builder.create();
  }

  private static final class CountriesGsonAdapter implements JsonDeserializer<Countries> {

    @Override
    public Countries deserialize(final JsonElement jsonElement, final Type type,
      final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
      // Expects a JSON object. Each value is read with getAsString, so numbers and booleans become
      // their text, while a nested object as a value makes Gson throw.
      final JsonObject jObj = jsonElement.getAsJsonObject();

      final Map<String, String> map = new HashMap<>();

      for (Map.Entry<String, JsonElement> entry : jObj.entrySet()) {
        map.put(entry.getKey(), entry.getValue().getAsString());
      }

      Countries countries = new Countries();
      countries.setMap(map);
      return countries;
    }

  }

  private static final class DateGsonAdapter implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(final JsonElement jsonElement, final Type type,
            final JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
      // Converts the value's text; how the string is parsed, and what an unparseable one yields,
      // is decided by APIConstants.
      return APIConstants.getDateFromString(jsonElement.getAsString());
    }
  }

}
