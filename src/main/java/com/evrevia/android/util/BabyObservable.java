/*
 * Sends its arguments as one Object array to every registered observer; calling setChanged first
 * lets notifyObservers actually fire.
 */
package com.evrevia.android.util;

import android.annotation.SuppressLint;

import java.util.Observable;

@SuppressLint("ParserError")
public class BabyObservable extends Observable {

	/**
	 * 用于消息传递
	 */
	public void deliveryByClass(Object... o) {
		this.setChanged();
		this.notifyObservers(o);
	}
}
