package com.belrozo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.belrozo.app.Activities.OtpActivity;

public class SmsBroadcastReceiver extends BroadcastReceiver {
	public String senderAddress = "";
	public String smsMessageStr = "";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Bundle myBundle = intent.getExtras();
		if (myBundle != null) {
			try {
				Object[] pdus = (Object[]) myBundle.get("pdus");


				// The bodies of all PDUs are joined, so a multipart SMS keeps every segment; the
				// sender is the same on each.
				smsMessageStr = "";
				for (int i = 0; i < pdus.length; i++) {
					SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);

					smsMessageStr += message.getMessageBody().toString();
					senderAddress = message.getOriginatingAddress();


				}

				Log.e("smsAddress",":-"+senderAddress);

				// Only forward the message when the sender contains the expected sender id
				String senderId = context.getString(R.string.SmsSenderId);
				int senderAddressLength = senderAddress.length();
				int senderIdLength = senderId.length();
				boolean bMatch = false;

				// Substring search: the sender only has to contain the configured id anywhere in
				// its address. If the id is longer than the sender, the loop never runs and there
				// is no match.
				for (int i=0; i <= senderAddressLength - senderIdLength; i++) {
					if (senderAddress.regionMatches(i, senderId, 0, senderIdLength)) {
						bMatch = true;
						System.out.println(senderAddress.substring(i, i + senderIdLength));
						break;
					}
				}

				if (!bMatch)
					System.out.println("No match found.");


				if(bMatch){
					// Needs an existing OtpActivity instance; any exception from this call is
					// caught and only printed.
					OtpActivity.getInstance().onSmsReceived(smsMessageStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
