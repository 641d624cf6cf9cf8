package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the push service's client (Google Cloud Messaging): no service is reached. A
 * registration answers an id computed from the application's package and the sender ids; a
 * delivered message tells its type in the "message_type" extra, and one without it is a plain
 * message.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	/** The client keeps no state, so each call may answer a new one. */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		StringBuilder key = new StringBuilder(mContext.getPackageName());
		for (String senderId : senderIds) {
			if (senderId == null || senderId.length() == 0) {
				throw new IOException("INVALID_SENDER");
			}
			key.append(':').append(senderId);
		}
		// The same package and sender ids always give the same id here, a name-based UUID of them;
		// the service's ids come from its servers.
		return "APA91" + UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8")).toString().replace("-", "");
	}

	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
