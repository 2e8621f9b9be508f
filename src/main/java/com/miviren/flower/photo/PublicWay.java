/*
 * Static values shared across the app: a number preset to 9 and an Activity list.
 */
package com.miviren.flower.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static int num = 9;

	public static List<Activity> activityList = new ArrayList<Activity>();

}
