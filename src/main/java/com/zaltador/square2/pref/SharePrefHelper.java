package com.zaltador.square2.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * There is only one helper instance, but each getInstance call repoints the static sharePref.
 * Every holder then reads and writes the file named in the latest call.
 */
public class SharePrefHelper extends PrefConst {
    private static SharePrefHelper instance = null;

    private static HashMap<String, SharedPreferences> instanceMap = new HashMap<String, SharedPreferences>();

    private static SharedPreferences sharePref = null;
    
    private static String KeyName;

    private SharePrefHelper(Context ct, String name) {
        if (instanceMap == null) {
            instanceMap = new HashMap<String, SharedPreferences>();
        }
    }

    public static SharePrefHelper getInstance(Context ct) {
        return getInstance(ct, PREFERENCE_NAME);
    }

    public static SharePrefHelper getInstance(Context ct, String name) {

        if (instance == null) {
            instance = new SharePrefHelper(ct, name);
        }

        KeyName = name;
        // Each file's SharedPreferences is fetched from the Context once and then reused from the
        // map.
        if (instanceMap.containsKey(name)) {
            sharePref = instanceMap.get(name);
        } else {
            sharePref = ct.getSharedPreferences(KeyName, Context.MODE_PRIVATE);
            instanceMap.put(name, sharePref);
        }

        return instance;
    }

    public boolean readData(String key, boolean defValue) {
    	// A missing key returns defValue. A key stored with another type makes getBoolean throw
    	// ClassCastException.
    	boolean isExit = sharePref.contains(key);
    	if(isExit) {
    		return sharePref.getBoolean(key, defValue);
    	} else {
    		return defValue;
    	}
    }

    public int readData(String key, int defValue) {
    	boolean isExit = sharePref.contains(key);
    	if(isExit) {
    		return sharePref.getInt(key, defValue);
    	} else {
    		return defValue;
    	}	
    }

    public String readData(String key, String defValue) {
    	boolean isExit = sharePref.contains(key);
    	if(isExit) {
    		return sharePref.getString(key, defValue);
    	} else {
    		return defValue;
    	}
    }

    public boolean writeData(String key, int value) {
        // commit writes synchronously on the calling thread and returns false if the write failed.
        return sharePref.edit().putInt(key, value).commit();
    }

    public boolean writeData(String key, boolean value) {
        return sharePref.edit().putBoolean(key, value).commit();
    }

    public boolean writeData(String key, String value) {
        return sharePref.edit().putString(key, value).commit();
    }
    
    /**
     * A null value throws NullPointerException when it is unboxed for putLong.
     */
    public boolean writeData(String key, Long value) {
    	return sharePref.edit().putLong(key,value).commit();
    }
    
    public void clear() {
    	// Removes every key in the file currently selected, including the access token.
    	sharePref.edit().clear().commit();
    }
}
