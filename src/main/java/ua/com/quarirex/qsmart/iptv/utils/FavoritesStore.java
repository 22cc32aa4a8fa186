/*
 * Persists a set of favorite strings as Gson JSON under the "favorite" key of the given
 * SharedPreferences, and reads it back.
 */
package ua.com.quarirex.qsmart.iptv.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

public class FavoritesStore {

    public static void saveFavorites(SharedPreferences p, HashSet<String> ss) {
        SharedPreferences.Editor prefsEditor = p.edit();
        String json;
        // A null set is stored as an empty string, which loadFavorites turns back into null; an
        // empty set is stored as "[]" and loads as an empty set.
        if (ss != null) {
            Gson gson = new Gson();
            json = gson.toJson(ss);
        } else
            json = "";
        prefsEditor.putString("favorite", json);
        // commit() writes synchronously, so the value is saved when this returns.
        prefsEditor.commit();
    }

    public static HashSet<String> loadFavorites(SharedPreferences p) {
        String json = p.getString("favorite", "");
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<HashSet<String>>() {
        }.getType());
    }
}
