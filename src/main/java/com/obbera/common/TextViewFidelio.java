/*
 * A TextView that sets the typeface from Fonts.getHelvetica in each of its three constructors, so
 * it gets that font whether inflated from XML, with a style, or created in code.
 */
package com.obbera.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFidelio extends TextView {

	
	
	public TextViewFidelio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTypeface(Fonts.getHelvetica(context));

	}

	public TextViewFidelio(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(Fonts.getHelvetica(context));

	}

	public TextViewFidelio(Context context) {
		super(context);
		this.setTypeface(Fonts.getHelvetica(context));

	}

}
