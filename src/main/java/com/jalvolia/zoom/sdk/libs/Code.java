package com.jalvolia.zoom.sdk.libs;

import android.content.Context;
import android.view.View;

/** The circular activity indicator's view. */
public class Code extends View {
    public Code(Context context) {
        super(context);
    }
}
