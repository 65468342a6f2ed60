/*
 * Gallery subclass that adds nothing beyond the constructor used when the view is inflated from
 * layout XML.
 */
package com.obbera.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of brand logos, one selectable item per brand.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
