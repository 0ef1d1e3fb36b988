/*
 * Builder-style helper that adds two interceptors to an OkHttp client builder. The application
 * interceptor forces cache-only requests while the checker reports no network. The network
 * interceptor rewrites Cache-Control on fresh successful GET answers, so the Cache keeps them for
 * the set time. Call apply, then the setters, then build once; build reads the settings at that
 * moment.
 */
package west.net.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets up the response cache of an OkHttp client: answers from the server are kept for the cache
 * time, and while the network checker reports no network, requests are answered from the cache
 * only. Use: {@code HttpSetup.apply(builder).cacheTime(30, MINUTES).networkChecker(c).build()}.
 * The client still needs a Cache for either to take effect.
 */
public class HttpSetup {

    /** Tells whether the device is online. */
    public interface NetworkChecker {
        boolean check();
    }

    private final OkHttpClient.Builder builder;
    /**
     * Stays zero until cacheTime is called, and zero leaves the server's headers untouched.
     */
    private long cacheSeconds;
    private NetworkChecker networkChecker;

    private HttpSetup(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    public static HttpSetup apply(OkHttpClient.Builder builder) {
        return new HttpSetup(builder);
    }

    /** How long a successful answer may be served from the cache. */
    public HttpSetup cacheTime(long time, TimeUnit unit) {
        // For example, 30 MINUTES gives 1800. Sub-second times truncate to 0 seconds, which turns
        // the rewrite off.
        this.cacheSeconds = unit.toSeconds(time);
        return this;
    }

    public HttpSetup networkChecker(NetworkChecker checker) {
        this.networkChecker = checker;
        return this;
    }

    /** Adds the cache interceptors to the builder and hands the builder back. */
    public OkHttpClient.Builder build() {
        // Copied into finals, so later setter calls on this helper don't change the interceptors
        // already added.
        final NetworkChecker checker = networkChecker;
        final long maxAge = cacheSeconds;
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The checker is called once per request, on whatever thread runs the call. With
                // FORCE_CACHE, a request that has no cached answer is not sent to the network.
                if (checker != null && !checker.check()) {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                }
                return chain.proceed(request);
            }
        });
        // A network interceptor sees only answers that actually came from the server, so answers
        // served from the cache are not rewritten again.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // For example, a 200 GET with maxAge 1800 leaves with "public, max-age=1800".
                // POSTs and error answers pass through unchanged.
                if (maxAge > 0 && response.isSuccessful() && "GET".equals(chain.request().method())) {
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .build();
                }
                return response;
            }
        });
        return builder;
    }
}
