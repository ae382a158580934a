package com.ginkgo.utils;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("Mix", message);
    }
}
