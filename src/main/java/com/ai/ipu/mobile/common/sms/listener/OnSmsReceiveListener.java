package com.ai.ipu.mobile.common.sms.listener;

import android.telephony.SmsMessage;

/**
 * What SmsReceiver hands each received message to.
 */
public interface OnSmsReceiveListener {

	/** The message, before the two calls below. */
	void setSmsMessage(SmsMessage sms);

	/** True stops the broadcast from reaching other receivers. */
	boolean isAbortBroadcast(String content, String sender, long time);

	/** True unregisters the receiver. */
	boolean onSmsReceive(String content, String sender, long time);
}
