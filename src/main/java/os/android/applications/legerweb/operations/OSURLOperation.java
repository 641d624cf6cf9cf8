package os.android.applications.legerweb.operations;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL in the background, then sends the handler OSURLOPT_DID_SUCCEED with the body text,
 * or OSURLOPT_DID_ERROR with the Exception.
 */
public class OSURLOperation {
	public static final int OSURLOPT_DID_ERROR = 1;
	public static final int OSURLOPT_DID_SUCCEED = 2;

	private final Handler _handler;

	public OSURLOperation(Handler handler) {
		_handler = handler;
	}

	public void get(final String sUrl) {
		new Thread(new Runnable() {
			public void run() {
				Message message;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(sUrl).openConnection();
					try {
						if (connection.getResponseCode() >= 400) {
							throw new Exception("HTTP " + connection.getResponseCode() + " " + sUrl);
						}
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							body.write(buffer, 0, n);
						}
						message = Message.obtain(_handler, OSURLOPT_DID_SUCCEED, body.toString("UTF-8"));
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					message = Message.obtain(_handler, OSURLOPT_DID_ERROR, e);
				}
				_handler.sendMessage(message);
			}
		}).start();
	}
}
