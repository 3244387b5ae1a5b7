package hu.welvirel.onlineradioapplication.model;

import java.util.Map;

/**
 * The get-dictionary response: {"dictionary": {"app-...": {"es": "..."}}}.
 */
public class DictionaryData {

    /**
     * Values are Object because each key maps to a nested map of language code to text.
     */
    private Map<String, Object> dictionary;

    public Map<String, Object> getDictionary() {
        return dictionary;
    }
}
