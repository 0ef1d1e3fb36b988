/*
 * OkHttp interceptor that stamps every outgoing request with the app's package name, its version
 * code and the device language. The package name and version are read once, at construction. The
 * language is read again for each request.
 */
package west.net.http;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the content server which app and version asks and in which language, on every request.
 */
public class AppInterceptor implements Interceptor {

    private final String packageName;
    private final String versionCode;

    public AppInterceptor(Context context) {
        packageName = context.getPackageName();
        String version = "0";
        try {
            // The version stays "0" when the package manager can't find the app's own package.
            version = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any value the caller set under these names, so a caller's own
        // Accept-Language is overwritten. The locale is read per request, so a language change
        // takes effect without rebuilding the client.
        Request request = chain.request().newBuilder()
                .header("X-App-Package", packageName)
                .header("X-App-Version", versionCode)
                .header("Accept-Language", Locale.getDefault().getLanguage())
                .build();
        return chain.proceed(request);
    }
}
