/*
 * Handles SMS broadcasts by decoding each PDU in the "pdus" extra and passing its body, sender and
 * timestamp to a listener. For each message the listener first gets the SmsMessage, then decides
 * whether to abort the broadcast, then receives the content, and its result decides whether this
 * receiver unregisters itself. A message that arrives as several PDUs yields one round of
 * callbacks per PDU.
 */
package com.ai.ipu.mobile.common.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;

/**
 * 短信接收器.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Receives every decoded message; it must not be null, since it is used without a check.
     */
    private OnSmsReceiveListener listener;

    public SmsReceiver(OnSmsReceiveListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent carries a "pdus" extra; an intent without extras fails here with
        // NullPointerException.
        Object messages[] = (Object[]) intent.getExtras().get("pdus");
        // Guards against a second unregisterReceiver call, which Android answers with
        // IllegalArgumentException.
        boolean unregistered = false;

        for (Object m : messages) {
            byte[] message = (byte[]) m;

            SmsMessage sms = SmsMessage.createFromPdu(message);
            String content = sms.getMessageBody();
            String sender = sms.getOriginatingAddress();
            long time = sms.getTimestampMillis();

            // Given before the other calls, so the listener can read fields of the current message
            // while deciding.
            listener.setSmsMessage(sms);

            //是否需要终止广播事件传播
            if (listener.isAbortBroadcast(content, sender, time)) {
                // abortBroadcast only has effect for an ordered broadcast; it stops lower-priority
                // receivers from getting the SMS.
                abortBroadcast();
            }

            //返回为true时, 取消注册接收器
            if (listener.onSmsReceive(content, sender, time) && !unregistered) {
                // Unregistering (once) does not end the loop, so the remaining PDUs are still
                // passed to the listener.
                context.unregisterReceiver(this);
                unregistered = true;
            }
        }
    }

}
