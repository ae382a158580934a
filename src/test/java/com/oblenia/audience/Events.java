/*
 * Records every AdLoadListener callback as one string in log, in call order, so a test can compare
 * a whole sequence with one list equality; ids are concatenated as given, so a null id appears as
 * null.
 */
package com.oblenia.audience;

import com.ginkgo.mix.AdLoadListener;
import com.oblenia.audience.base.AdHandle;

import java.util.ArrayList;
import java.util.List;

/** Records what a slot reports, one line per event. */
public class Events implements AdLoadListener {
    public final List<String> log = new ArrayList<>();

    @Override
    public void onAdLoaded(AdHandle ad, String id, boolean cached) {
        log.add("loaded " + id + " " + cached);
    }

    @Override
    public void onAdFailedToLoad(String id, int code) {
        log.add("failed " + id + " " + code);
    }

    @Override
    public void onAdShown(String id) {
        log.add("shown " + id);
    }

    @Override
    public void onAdClosed(String id) {
        log.add("closed " + id);
    }

    @Override
    public void onAdClicked(String id) {
        log.add("clicked " + id);
    }
}
