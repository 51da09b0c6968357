/*
 * Keeps one process-wide map from file name to bitmap, shared by all loaders that enable memory
 * caching.
 */
package com.zaltador.square2.components.imgloader;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

public class ImgMenmoryCache {
	public static final String TAG = "ImgMenmoryCache";
	private static final boolean DEBUG = false;
	
	public final int MaxObjectSize = 64;

	private static ImgMenmoryCache mmCache;
	private WeakHashMap<String, Bitmap> cache;

	private ImgMenmoryCache() {
		cache = new WeakHashMap<String, Bitmap>(MaxObjectSize);
	}

	public static ImgMenmoryCache getInstance() {
		if (null == mmCache) {
			mmCache = new ImgMenmoryCache();
		}
		return mmCache;
	}

	public void insert(String key, Bitmap img) {
		if ( !cache.containsKey(key) ) {
			// Reaching MaxObjectSize empties the whole map instead of evicting one entry: the 65th
			// distinct key finds 64 entries, clears them and is stored alone. An existing key is
			// never overwritten.
			if ( cache.size() == MaxObjectSize) {
				removeAll();
			}
			cache.put(key, img);
		}
	}
	
	public Bitmap get(String key){
		if(cache.containsKey(key)){
			return cache.get(key);
		}
		return null;
	}
	
	public boolean exits(String key){
		return cache.containsKey(key);
	}
	
	public void removeAll(){
		cache.clear();
	}
}
