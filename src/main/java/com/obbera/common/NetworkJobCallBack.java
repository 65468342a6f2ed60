/*
 * Callbacks through which a network task reports start, success with the response body, and
 * failure, plus back-press handling.
 */
package com.obbera.common;

/**
 * Receives the progress of a WSTask request.
 */
public interface NetworkJobCallBack {

	void onBackPressed();

	void networkCallStarted();

	void networkCallFinished(String response);

	void networkCallFailed();
}
