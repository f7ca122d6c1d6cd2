/*
 * Stand-in for the publisher SDK's provider type: the SDK loads each listed provider at app start.
 */
package com.ms.sdk.base.router.facade.template;

import android.content.Context;

public interface IProvider {
    void load(Context context);
}
