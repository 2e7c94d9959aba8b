/*
 * Holds the status, unread alert count and push-channel mismatch flag of a count response, with
 * plain getters and setters. The field names match the JSON keys shown below.
 */
package com.welledor.alerter.object;

public class Count {
	/*
	 * {"status":1,"UnreadAlertCount":1,"PushChannelMismatch":false}
	 */
	int status;
	int UnreadAlertCount;
	boolean PushChannelMismatch;

	public int getUnreadAlertCount() {
		return UnreadAlertCount;
	}

	public void setUnreadAlertCount(int unreadAlertCount) {
		UnreadAlertCount = unreadAlertCount;
	}

	public boolean isPushChannelMismatch() {
		return PushChannelMismatch;
	}

	public void setPushChannelMismatch(boolean pushChannelMismatch) {
		PushChannelMismatch = pushChannelMismatch;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
