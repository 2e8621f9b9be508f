package com.miviren.flower.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the title bar.
 */
public class SearchView extends EditText {

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
