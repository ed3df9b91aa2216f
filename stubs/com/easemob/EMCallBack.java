/*
 * Stand-in for the EaseMob chat SDK (not served): the callback of its asynchronous calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
