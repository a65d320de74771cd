/*
 * Sends message text as an SMS, through the default SmsManager, to the number fixed at
 * construction. The first send registers two receivers on the application context. The sent and
 * delivered PendingIntents then broadcast package-bound intents to them, and the receivers turn
 * the result codes into toasts through LastLimitActivity.instance. send casts its argument to
 * TextMessage, so messages should come from newMessage.
 */
package javax.microedition.io;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.melnoren.rpg.LastLimitActivity;
import com.melnoren.rpg.R;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends text messages to one number with SmsManager. The sent and delivered results are shown as
 * toasts.
 */
final class SmsConnection implements MessageConnection {

	private static final String ACTION_SENT = "com.melnoren.rpg.SMS_SENT";
	private static final String ACTION_DELIVERED = "com.melnoren.rpg.SMS_DELIVERED";

	/**
	 * Static, so the receivers are registered once per process, not once per connection; the shown
	 * code only ever sets it to true.
	 */
	private static boolean receiversRegistered = false;

	private final String number;

	SmsConnection(String number) {
		this.number = number;
	}

	@Override
	public TextMessage newMessage(int type) {
		// type is ignored; every message is a text message.
		return new SmsTextMessage();
	}

	@Override
	public void send(Message message) {
		Context context = LastLimitActivity.instance.getApplicationContext();
		registerReceivers(context);
		// The same request code and intent on every send means all sends share one PendingIntent
		// per action.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent delivered = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_DELIVERED).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		// A null service centre address selects the default one.
		SmsManager.getDefault().sendTextMessage(number, null, ((TextMessage)message).getPayloadText(), sent, delivered);
	}

	@Override
	public void close() {
	}

	private static synchronized void registerReceivers(Context context) {
		if (receiversRegistered) {
			return;
		}
		// Set before registering, so a second caller waiting on the class lock returns at once.
		receiversRegistered = true;
		BroadcastReceiver sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				int text;
				// Any code other than OK, no service or radio off shows the generic error text.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					text = R.string.sms_sent;
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					text = R.string.sms_no_service;
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					text = R.string.sms_no_net;
					break;
				default:
					text = R.string.sms_error;
				}
				LastLimitActivity.instance.showToast(c.getString(text));
			}
		};
		BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				LastLimitActivity.instance.showToast(c.getString(getResultCode() == Activity.RESULT_OK ? R.string.sms_delive : R.string.sms_not_delive));
			}
		};
		// From API 33, registration takes an export flag; RECEIVER_NOT_EXPORTED accepts broadcasts
		// from this app only.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SENT), Context.RECEIVER_NOT_EXPORTED);
			context.registerReceiver(deliveredReceiver, new IntentFilter(ACTION_DELIVERED), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SENT));
			context.registerReceiver(deliveredReceiver, new IntentFilter(ACTION_DELIVERED));
		}
	}

	/**
	 * Holds only the payload, which stays null until setPayloadText is called.
	 */
	private static final class SmsTextMessage implements TextMessage {
		private String payloadText;

		@Override
		public void setPayloadText(String text) {
			payloadText = text;
		}

		@Override
		public String getPayloadText() {
			return payloadText;
		}
	}
}
