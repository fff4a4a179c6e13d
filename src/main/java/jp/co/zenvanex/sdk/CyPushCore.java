package jp.co.zenvanex.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's state for the process: the application context and the settings of
 * res/xml/cypush_config.xml. Events go to the CyPush server named there by ServerUrl: a POST to
 * ServerUrl + event name with the data as its JSON body.
 */
public final class CyPushCore {
	/**
	 * Set only after the config has been read.
	 */
	public static final AtomicBoolean initialized = new AtomicBoolean(false);

	private static final CyPushCore instance = new CyPushCore();

	private Context context;
	private Map<String, String> config;

	public static CyPushCore getInstance() {
		return instance;
	}

	public void initialize(final Context context) {
		// The application context, so no activity is held for the process's life.
		this.context = context.getApplicationContext();
		// The context must be set before this line, as getResourceId reads it.
		config = ConfigXmlParser.parse(this.context, getResourceId("cypush_config", "xml"));
		initialized.set(true);
	}

	Context getContext() {
		return context;
	}

	/**
	 * Needs initialize first; a missing key gives null.
	 */
	String getConfig(final String key) {
		return config.get(key);
	}

	public static int getResourceId(final String name, final String type) {
		final Context context = instance.context;
		// Gives 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Tells the server a message has arrived, whether it is shown or not.
	 */
	public void recordMessage(final String message) {
		sendEvent("message", new org.json.JSONObject(Collections.singletonMap("message", message)));
	}

	/**
	 * Sent on a worker thread; a failure is reported and the event dropped.
	 */
	public void sendEvent(final String event, final org.json.JSONObject data) {
		// Nothing goes between ServerUrl and the event name, so ServerUrl must end where the name
		// follows. A missing ServerUrl makes a malformed URL, which is reported.
		final String url = getConfig("ServerUrl") + event;
		// One thread per event; there is no retry.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Makes the request a POST.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					final OutputStream out = connection.getOutputStream();
					out.write(data.toString().getBytes("UTF-8"));
					out.close();
					// Only a status of 200 counts as success; the response body is not read.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						ErrorReporter.report(event + ": HTTP " + connection.getResponseCode());
					connection.disconnect();
				} catch (final IOException e) {
					ErrorReporter.report(e);
				}
			}
		}).start();
	}
}
