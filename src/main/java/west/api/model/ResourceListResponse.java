/*
 * Gson target for one page of the store, filled by reflection into private fields, so it needs no
 * setters; a field missing from the JSON stays null, or 0 for pageCount.
 */
package west.api.model;

import java.util.List;

import retrofit2.http.parcelable.Resource;

/** One page of the store: {"data":{"pageCount":N,"list":[...]}}. */
public class ResourceListResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int pageCount;
        private List<Resource> list;

        /** Pages of the whole (filtered) list; pages are numbered from 1. */
        public int getPageCount() {
            return pageCount;
        }

        public List<Resource> getList() {
            return list;
        }
    }
}
