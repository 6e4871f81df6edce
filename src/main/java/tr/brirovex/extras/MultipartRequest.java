/*
 * Form parts collect in one builder as they are added and are all sent when execute is called.
 * execute uses OkHttp's blocking call on the calling thread, so it has to run off the Android main
 * thread.
 */
package tr.brirovex.extras;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A multipart form POST of text fields and files; execute returns the body, or null when the
 * request fails.
 */
public class MultipartRequest {
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public MultipartRequest(Context context) {
    }

    public void addString(String name, String value) {
        body.addFormDataPart(name, value);
    }

    public void addFile(String name, String path, String fileName) {
        // The file is read only when the body is written during execute, so a missing path fails
        // there and yields null.
        body.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), new File(path)));
    }

    public String execute(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            // Any status outside 200 to 299 returns null, the same as an exception, so callers
            // cannot tell the two apart.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
