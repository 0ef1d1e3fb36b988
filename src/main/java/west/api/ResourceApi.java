package west.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import west.api.model.ResourceListResponse;

/** The scene store of the content server. */
public interface ResourceApi {

    /**
     * @param page from 1
     * @param type null for every kind; 4 for 3D scenes
     */
    @GET("api/resources")
    Call<ResourceListResponse> listResources(@Query("page") int page, @Query("type") Integer type);
}
