package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's IUiListener: the outcome of login().
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
