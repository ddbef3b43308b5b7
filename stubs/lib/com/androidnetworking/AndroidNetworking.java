// Stand-in for Fast Android Networking's AndroidNetworking, written from the app's calls
// (MyApp.initialize, TikTokDownloader.get, TwitterApiTask.head). Requests run on OkHttp.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(client, "GET", url);
    }

    public static ANRequest.Builder head(String url) {
        return new ANRequest.Builder(client, "HEAD", url);
    }
}
