/*
 * Gson target for one tag lookup; data or value stays null when the JSON lacks it.
 */
package west.api.model;

/** A tag value by key: {"data":{"key":"114","value":"B"}}. */
public class TagResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
