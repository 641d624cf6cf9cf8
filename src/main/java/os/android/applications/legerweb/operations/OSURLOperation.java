/*
 * Each get or post call starts its own thread, so calls never wait on each other and their answers
 * can arrive in any order. Each call sends exactly one Message to the Handler given at
 * construction, which delivers it on that Handler's thread. get is post with no form.
 */
package os.android.applications.legerweb.operations;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL in the background, then sends the handler OSURLOPT_DID_SUCCEED with the body text,
 * or OSURLOPT_DID_ERROR with the Exception. post sends a form in the request's body, which keeps what
 * it holds (a password) out of the URL that servers and proxies log.
 */
public class OSURLOperation {
	public static final int OSURLOPT_DID_ERROR = 1;
	public static final int OSURLOPT_DID_SUCCEED = 2;

	private final Handler _handler;

	public OSURLOperation(Handler handler) {
		_handler = handler;
	}

	public void get(final String sUrl) {
		post(sUrl, null);
	}

	/** A POST of the URL-encoded form; a GET when the form is null. */
	public void post(final String sUrl, final String sForm) {
		new Thread(new Runnable() {
			public void run() {
				Message message;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(sUrl).openConnection();
					try {
						if (sForm != null) {
							connection.setDoOutput(true);
							// The form must already be URL-encoded; it is sent as UTF-8 bytes.
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							OutputStream out = connection.getOutputStream();
							out.write(sForm.getBytes("UTF-8"));
							out.close();
						}
						// Any status from 400 up is turned into the error result before the body
						// is read, e.g. a 404 gives the text "HTTP 404 " followed by the URL.
						if (connection.getResponseCode() >= 400) {
							throw new Exception("HTTP " + connection.getResponseCode() + " " + sUrl);
						}
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						// read returns -1 at the end of the stream; the loop also stops on 0.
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
				// Sent from the worker thread; the Handler's own looper runs the code that
				// receives it.
				_handler.sendMessage(message);
			}
		}).start();
	}
}
