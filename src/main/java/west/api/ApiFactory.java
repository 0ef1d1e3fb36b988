/*
 * Builds Retrofit service proxies for the content server from one shared, lazily made Retrofit
 * instance. Each getter goes through getRetrofit, which reads the base URL setting on every call
 * and rebuilds the instance when the setting has changed, so a new property value takes effect on
 * the next service made here.
 */
package west.api;

import java.net.InetAddress;
import java.net.UnknownHostException;

import make.BaseApplication;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.PostApi;

/**
 * Makes the services of the content server. They share one Retrofit on the app's http client
 * (BaseApplication.buildHttpClient, with its cache). The server's address is a setting: the
 * system property {@value #BASE_URL_PROPERTY}, by default this machine
 * ({@value #DEFAULT_BASE_URL}, where stubs/contentserver answers).
 */
public class ApiFactory {

    public static final String BASE_URL_PROPERTY = "content.server.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    /**
     * Both fields are read and written only inside the synchronized getRetrofit.
     */
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    /** The scene store: pages of scenes, all kinds or one type. */
    public static ResourceApi getResourceApi() {
        // A new proxy on each call, built on the current Retrofit.
        return getRetrofit().create(ResourceApi.class);
    }

    public static TagApi getTagApi() {
        return getRetrofit().create(TagApi.class);
    }

    /** The topic section. */
    public static PostApi getPostApi() {
        return getRetrofit().create(PostApi.class);
    }

    /**
     * For error reports: the address the host resolves to here, or why it does not resolve.
     */
    public static String resolveIp(String host) {
        try {
            // The name may be looked up over the network, so the call can block.
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            // Failure comes back as text holding the exception's message instead of as an
            // exception.
            return "unresolved (" + e.getMessage() + ")";
        }
    }

    /** The base URL setting, ending in "/". */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Retrofit rejects a base URL whose path does not end in a slash, so one is added when it
        // is missing.
        return url.endsWith("/") ? url : url + "/";
    }

    /** Made again when the base URL setting has changed since the last call. */
    private static synchronized Retrofit getRetrofit() {
        String baseUrl = getBaseUrl();
        // Compared with the URL the cached instance was built for.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(BaseApplication.buildHttpClient(true))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
