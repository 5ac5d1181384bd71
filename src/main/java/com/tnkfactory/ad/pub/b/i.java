/*
 * Final subclass that adds nothing beyond passing a Context to c_2's constructor.
 */
package com.tnkfactory.ad.pub.b;

import android.content.Context;

public final class i extends c_2 {
    public i(Context context) {
        super(context);
    }
}
