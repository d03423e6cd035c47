// Stand-in for the RxHttp library (not served): a GET with query parameters, answered through OkHttp and Gson.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Collects query parameters in insertion order, then asClass runs one GET on the io scheduler,
 * failing with IOException on a non-2xx status or a null Gson result, else emitting the parsed
 * body.
 */
public class RxHttpNoBodyParam {

    private final OkHttpClient client;
    private final String url;
    private final Map<String, Object> query = new LinkedHashMap<>();

    RxHttpNoBodyParam(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    /** Adds a query parameter. */
    public RxHttpNoBodyParam add(String key, Object value) {
        query.put(key, value);
        return this;
    }

    /** Runs the GET on the io scheduler and emits the body parsed with Gson. */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> execute(type)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> type) throws IOException {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message()
                        + " for " + request.url());
            }
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            T result = new Gson().fromJson(text, type);
            if (result == null) {
                throw new IOException("empty body for " + request.url());
            }
            return result;
        }
    }
}
