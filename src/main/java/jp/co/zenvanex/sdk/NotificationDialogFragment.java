package jp.co.zenvanex.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The notification popup of CyPushNotificationDialogActivity: icon, title and message; the
 * positive button opens the app as a tap on the notification does, the negative one closes it.
 * Either ends the activity.
 */
public class NotificationDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Reads the default icon id, icon URL, title, message and launch bundle that the host
		// activity put in.
		final Bundle args = getArguments();
		// Only the buttons close it; Back presses the negative one (CyPushRelativeLayout).
		setCancelable(false);
		final View view = inflater.inflate(CyPushCore.getResourceId("jp_co_zenvanex_sdk_notification_popup", "layout"), container, false);
		final ImageView icon = (ImageView) view.findViewById(popupId("icon"));
		// The default icon shows until the thumbnail arrives, and stays if it never does.
		icon.setImageResource(args.getInt("dialog_default_icon_id"));
		final String iconUrl = args.getString("dialog_icon_url");
		// The push's thumbnail, loaded off the main thread, takes the default icon's place.
		if (iconUrl != null)
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						final InputStream in = new URL(iconUrl).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						// An image that does not decode leaves the default icon.
						if (bitmap != null)
							icon.post(new Runnable() {

								@Override
								public void run() {
									icon.setImageBitmap(bitmap);
								}
							});
					} catch (final IOException e) {
						ErrorReporter.report(e);
					}
				}
			}).start();
		((TextView) view.findViewById(popupId("title"))).setText(args.getString("dialog_title"));
		((TextView) view.findViewById(popupId("message"))).setText(args.getString("dialog_message"));
		view.findViewById(popupId("button_positive")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Starts the app through AppLauncherActivity with the notification's own extras,
				// as a tap would.
				startActivity(NotificationBundleFactory.createLaunchIntent(getActivity(), args.getBundle("dialog_launch_extra_bundle")));
				close();
			}
		});
		view.findViewById(popupId("button_negative")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				close();
			}
		});
		return view;
	}

	private void close() {
		dismiss();
		// The dialog is all the activity shows, so closing one ends the other.
		getActivity().finish();
	}

	private static int popupId(final String name) {
		// Every view id of the popup layout carries this prefix.
		return CyPushCore.getResourceId("jp_co_zenvanex_sdk_notification_popup_" + name, "id");
	}
}
