/*
 * Stand-in for the publisher SDK's Gson factory.
 */
package com.ms.sdk.base.gson.custom;

import com.google.gson.Gson;

public class MSGson {
    public static Gson newGson() {
        return new Gson();
    }
}
