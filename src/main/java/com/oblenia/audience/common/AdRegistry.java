/*
 * Process-wide map from call id to ad handle, reached through a lazily created, synchronized
 * singleton; takeAd removes the entry, so each stored ad is handed out once.
 */
package com.oblenia.audience.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.oblenia.audience.base.AdHandle;

public class AdRegistry {
    public static AdRegistry instance;
    public Map<String, AdHandle> ads = new ConcurrentHashMap<>();

    public static synchronized AdRegistry getInstance() {
        if (instance == null) instance = new AdRegistry();
        return instance;
    }

    /**
     * ConcurrentHashMap rejects null, so a null callId here or in putAd, or a null adHandle,
     * throws NullPointerException.
     */
    public AdHandle takeAd(String callId) {
        return ads.remove(callId);
    }

    public void putAd(String callId, AdHandle adHandle) {
        ads.put(callId, adHandle);
    }
}
