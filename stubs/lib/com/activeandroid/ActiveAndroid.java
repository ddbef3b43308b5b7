// Stand-in for ActiveAndroid's ActiveAndroid, written from the app's call (MyApp:
// ActiveAndroid.initialize(context)); it only keeps the context for Cache.getContext().
package com.activeandroid;

import android.content.Context;

public class ActiveAndroid {

    public static void initialize(Context context) {
        Cache.context = context;
    }
}
