/*
 * Provides one SharedPreferences-backed store for SDK values. Its main use is a device ID that is
 * created once and then reused across launches.
 */
package com.eldedex.ksdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eldedex.ksdk.KvGames;

import java.util.UUID;

public class KData {
    private static KData instance;
    private SharedPreferences preferences;

    /**
     * Creation pulls its context from KvGames, so that context must be set before the first call.
     */
    public static KData getInstance() {
        if (instance == null) {
            synchronized (KData.class) {
                if (instance == null) {
                    instance = new KData(KvGames.getInstance().getContext());
                }
            }
        }
        return instance;
    }


    /**
     * Values live in the private preferences file "KvGames".
     */
    private KData(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("KvGames", Context.MODE_PRIVATE);
    }

    public void save(String key, String config) {


    }

    public String getDevicedId() {

        if (preferences == null) {
            throw new RuntimeException("SharedPreferences is not init");
        }
        // A UUID is generated only when no non-empty ID is stored. Later calls return the same
        // value.
        if (TextUtils.isEmpty(preferences.getString("deviced_id", ""))) {
            String deviced_id = UUID.randomUUID().toString();
            // commit writes synchronously, so the read below sees the new ID.
            preferences.edit().putString("deviced_id", deviced_id).commit();
        }
        return preferences.getString("deviced_id", "");
    }
}
