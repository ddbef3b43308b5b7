// Stand-in for Fast Android Networking's request and its builder, written from the app's calls
// (setPriority, build, getAsJSONObject, getAsOkHttpResponse). The call runs on OkHttp's threads
// and the listener is called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final Request request;

    ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public static class Builder {

        private final OkHttpClient client;
        private final Request request;

        public Builder(OkHttpClient client, String method, String url) {
            this.client = client;
            this.request = new Request.Builder().url(url).method(method, null).build();
        }

        // OkHttp's dispatcher runs the calls; the priority is not used.
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, request);
        }
    }

    // A 2xx answer whose body is a JSON object goes to onResponse; anything else to onError.
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(e);
                mainHandler.post(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    final ANError error = new ANError(e);
                    mainHandler.post(() -> listener.onError(error));
                    return;
                }
                final ANError error = new ANError(body, code);
                if (!response.isSuccessful()) {
                    mainHandler.post(() -> listener.onError(error));
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(body);
                    mainHandler.post(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    mainHandler.post(() -> listener.onError(error));
                }
            }
        });
    }

    // Any HTTP answer goes to onResponse; only a failed connection goes to onError.
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final ANError error = new ANError(e);
                mainHandler.post(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                mainHandler.post(() -> listener.onResponse(response));
            }
        });
    }
}
