/*
 * Stand-in for the publisher SDK's application holder; the SDK sets it at app start.
 */
package com.ms.sdk.base.utils;

import android.app.Application;

public class ApplicationCache {
    public static Application application;

    public static Application get() {
        return application;
    }
}
