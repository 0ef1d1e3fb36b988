package retrofit2.http;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.parcelable.Post;

/** The topic section of the content server. */
public interface PostApi {

    /**
     * @param count at most this many posts, newest first
     * @param type  the topic, e.g. "3"
     */
    @GET("api/posts")
    Call<List<Post>> listPosts(@Query("count") int count, @Query("type") String type);
}
