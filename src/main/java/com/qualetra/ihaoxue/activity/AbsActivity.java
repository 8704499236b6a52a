/*
 * Hooks for wiring views, a handler and listeners, and for parsing a response string into a list
 * or a map.
 */
package com.qualetra.ihaoxue.activity;

import java.util.ArrayList;
import java.util.Map;

public interface AbsActivity
{
	abstract void initFindView();

	abstract void initHandler();

	abstract void initListener();

	abstract ArrayList<? extends Object> getList(String result);

	abstract Map<String, ? extends Object> getMap(String result);
}
