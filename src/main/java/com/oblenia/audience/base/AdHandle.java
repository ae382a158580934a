/*
 * Minimal lifecycle every ad slot shares: releasing resources and reporting readiness.
 */
package com.oblenia.audience.base;

public interface AdHandle {

    void destroy();

    boolean isLoaded();

}
