package com.ginkgo.mix;

public class MixConfig {
    /** Turns on the slots' logging and marks ad requests as from a test device. */
    public static boolean DEBUG = false;
}
