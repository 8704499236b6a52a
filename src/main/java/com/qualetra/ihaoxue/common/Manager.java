/*
 * Plain static fields that any code reads and writes directly, with no locking and no saving, so
 * every value goes back to its initial one when the process restarts.
 */
package com.qualetra.ihaoxue.common;

import android.view.View;

import com.qualetra.ihaoxue.model.VideoOffLineDetail;

import java.util.ArrayList;

/**
 * State shared between the screens and the download service.
 */
public class Manager {
	/**
	 * Which screen a login or return leads to; 0 is logged out.
	 */
	public static int loginState = 0;
	/**
	 * The shop's current category; the literal "null" when none is open.
	 */
	public static String category_common = "null";
	public static String shop_tab_common;
	public static View.OnClickListener listenter;
	public static View shopBackButton;
	/**
	 * Starts null and stays so until some other code assigns a list.
	 */
	public static ArrayList<VideoOffLineDetail> offLineManagerDetails;
	public static boolean isOffliningBoolean;
}
