/*
 * A Spinner subclass whose three constructors only pass their arguments to Spinner, so it behaves
 * as a plain Spinner and can be inflated from layouts.
 */
package com.obbera.roaming;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MSpinner extends Spinner
{
    public MSpinner(Context context) {
          super(context);
    }
    public MSpinner(Context context, AttributeSet attrs, int defStyle)
    {
          super(context, attrs, defStyle);
    }
    public MSpinner(Context context, AttributeSet attrs)
    {
          super(context, attrs);
    }
}
