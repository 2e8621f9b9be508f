/*
 * Calls View.postOnAnimation from a class marked for API level 16.
 */
package com.miviren.flower.photo;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)  
public class SDK16 {  
	public static void postOnAnimation(View view, Runnable r){  
		view.postOnAnimation(r);  
	}  
}
