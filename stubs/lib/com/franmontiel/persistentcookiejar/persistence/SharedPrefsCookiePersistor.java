// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor, written from the app's call
// (new SharedPrefsCookiePersistor(context)). Each cookie is kept as its Set-Cookie text
// (Cookie.toString) under "name|domain|path" and read back with Cookie.parse.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Each cookie is stored as its Set-Cookie text under "name|domain|path". The library instead
 * stores an encoded serialized cookie under a key built from the scheme, domain, path and name.
 */
public class SharedPrefsCookiePersistor implements CookiePersistor {

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        sharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (String key : sharedPreferences.getAll().keySet()) {
            String[] parts = key.split("\\|", -1);
            HttpUrl url = HttpUrl.get("https://" + parts[1] + parts[2]);
            cookies.add(Cookie.parse(url, sharedPreferences.getString(key, "")));
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(cookie.name() + "|" + cookie.domain() + "|" + cookie.path(), cookie.toString());
        }
        editor.apply();
    }
}
