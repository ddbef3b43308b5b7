// Stand-in for okhttputils' OkHttpUtils, written from the app's calls
// (get().url(..).addHeader(..).build()). Requests run on OkHttp, which follows redirects.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {

    /**
     * Every request shares one default OkHttpClient. There is no counterpart to the library's
     * initClient for supplying another client.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {

        private final Request.Builder request = new Request.Builder();

        public GetBuilder url(String url) {
            request.url(url);
            return this;
        }

        public GetBuilder addHeader(String key, String value) {
            request.addHeader(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(client, request.build());
        }
    }
}
