// Stand-in for the RxHttp library (not served): GET requests on the app's OkHttp client.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public final class RxHttp {

    private static OkHttpClient client;
    private static String baseUrl = "";

    private RxHttp() {
    }

    public static void init(OkHttpClient okHttpClient, String url) {
        client = okHttpClient;
        baseUrl = url == null ? "" : url;
    }

    /** A GET of {@code url} relative to the base URL (an absolute URL is used as it is). */
    public static RxHttpNoBodyParam get(String url) {
        OkHttpClient c = client != null ? client : new OkHttpClient();
        return new RxHttpNoBodyParam(c, join(baseUrl, url));
    }

    private static String join(String base, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || base.isEmpty()) {
            return url;
        }
        String b = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return url.startsWith("/") ? b + url : b + "/" + url;
    }
}
