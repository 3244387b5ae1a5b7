package hu.welvirel.onlineradioapplication.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Reads server JSON into model classes (JSON keys are the field names). Keys the model does
 * not have are ignored; numbers inside a Map stay Long when they are whole.
 */
public class JSONParser {

    /**
     * One shared instance is enough because a built Gson is thread-safe, so readValue may run on
     * any thread.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * Returns null, without throwing, for null, blank or malformed input.
     */
    public <T> T readValue(String json, Class<T> type) {
        // Because of trim(), whitespace-only input counts as blank.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
