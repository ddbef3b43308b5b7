// Stand-in for ActiveAndroid's Cache, written from the app's call (VideoAllData: Cache.getContext()).
package com.activeandroid;

import android.content.Context;

public class Cache {

    static Context context;

    public static Context getContext() {
        return context;
    }
}
