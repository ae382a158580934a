// Stand-in for Audience Network's Ad: what every ad object is to its listeners.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
