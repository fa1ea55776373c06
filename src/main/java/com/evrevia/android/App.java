/*
 * Keeps process-wide state in static fields that any code reads and writes directly, and one App
 * instance created when the class loads that holds the user's nickname and user name.
 */
package com.evrevia.android;

/**
 * 全局数据：登录凭证、屏幕尺寸和当前用户。不是 Application（那是 app.ProApplication）。
 */
public class App {
	/** 登录凭证，null 表示未登录 */
	public static String AUTH;
	/** 屏幕宽度（像素） */
	public static int SCREEN_WIDTH;
	/** 屏幕高度（像素） */
	public static int SCREEN_HEIGHT;
	/** 字体缩放比例 */
	public static float FONT_SCALE;

	private static App app = new App();

	private String mNickName;
	private String mUserName;

	/**
	 * Private, so getApp() hands out the only instance.
	 */
	private App() {
	}

	public static App getApp() {
		return app;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
}
