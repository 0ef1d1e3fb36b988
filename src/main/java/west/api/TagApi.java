/*
 * Retrofit service that fetches one tag from the content server, with the key placed in the
 * request path.
 */
package west.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import west.api.model.TagResponse;

/** Values the content server keeps by key, e.g. "114". */
public interface TagApi {

    @GET("api/tags/{key}")
    Call<TagResponse> getTag(@Path("key") String key);
}
