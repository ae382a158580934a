// Stand-in for AppLovin's AppLovinAd: a received ad, named by its size.
package com.applovin.sdk;

public interface AppLovinAd {
    AppLovinAdSize getSize();
}
