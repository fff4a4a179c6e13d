/*
 * Bridges a push-notification library to a Unity game. Unity calls the public methods, which hand
 * their work to the current activity's UI thread, and the library calls back through the
 * ICyPushNotificationsCallback methods. init registers this object as that callback, and both init
 * and focus process a launch intent. Launch callbacks pack their fields into an XML string rooted
 * at cypush and send it to the CyPush game object. The push-launch callback also forwards to
 * OmotenashiCocos2dx, and the account and enabled-state callbacks go only to OmotenashiCocos2dx.
 */
package jp.co.zenvanex.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.zenvanex.sdk.AppLauncherActivity;
import jp.co.zenvanex.sdk.CyPushAPI;
import jp.co.zenvanex.sdk.ICyPushNotificationsCallback;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CyPushBridgeUnityPlugin implements ICyPushNotificationsCallback {

  /**
   * Unity game object that receives both launch callbacks; the scene must contain an object with
   * this name that defines the two methods below.
   */
  private static final String SEND_GAME_OBJECT = "CyPush";
  private static final String CALLBACK_METHOD_LAUNCH_PUSH = "CallbackOnLaunchFromPushNotification";
  private static final String CALLBACK_METHOD_LAUNCH_LOCAL = "CallbackOnLaunchFromLocalNotification";

  /**
   * Each map entry becomes one child element whose name is the key and whose text is the value, so
   * keys must be valid XML names. Children follow HashMap iteration order, not insertion order.
   * For {id=a, message=m}, the output holds <cypush> with <id>a</id> and <message>m</message> in
   * some order, so the receiver must look fields up by element name. Returns null if any parser or
   * transformer step fails.
   */
  private String createXmlDocument(Map<String, String> callbackMap) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    DocumentBuilder documentBuilder;
    try {
      documentBuilder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      return null;
    }

    // ルート要素 cypush
    Document document = documentBuilder.newDocument();
    Element root = document.createElement("cypush");
    document.appendChild(root);

    // 子要素
    for (Map.Entry<String, String> entry : callbackMap.entrySet()) {
      Element child = document.createElement(entry.getKey());
      child.appendChild(document.createTextNode(entry.getValue()));
      root.appendChild(child);
    }

    StringWriter sw = new StringWriter();
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer transformer;

    try {
      transformer = tf.newTransformer();
    } catch (TransformerConfigurationException e) {
      return null;
    }

    try {
      transformer.transform(new DOMSource(document), new StreamResult(sw));
    } catch (TransformerException e) {
      return null;
    }
    return sw.toString();
  }

  final void processIntent(Activity activity) {
    Intent launchIntent = AppLauncherActivity.intentLaunchBy();
    // The recorded launch intent is used once and then cleared, so later focus calls fall back to
    // the activity's current intent.
    if (launchIntent != null) {
      // an intent recorded at launch takes precedence over the activity's own
      CyPushAPI.processIntent(launchIntent);
      AppLauncherActivity.setIntentLaunchBy(null); // invalidate
    }else {
      CyPushAPI.processIntent(activity.getIntent());
    }
  }

  public void cancelAllLocalNotification() {
    Activity currentActivity = UnityPlayer.currentActivity;
    // runOnUiThread runs the action at once when already on the UI thread and otherwise queues it,
    // so the cancel may happen after this method returns.
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CyPushAPI.cancelAllLocalNotification();
      }
    });
  }

  public void cancelLocalNotification(final String label) {
    Activity currentActivity = UnityPlayer.currentActivity;
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CyPushAPI.cancelLocalNotification(label);
      }
    });
  }

  /**
   * Meant to be called again whenever the app regains focus, so that an intent that arrived after
   * init is also processed on the UI thread.
   */
  public void focus() {
    final Activity activity = UnityPlayer.currentActivity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        processIntent(activity);
      }
    });
  }

  public void init() {
    final Activity activity = UnityPlayer.currentActivity;
    final Context context = activity.getApplicationContext();
    // Order inside the runnable: the shared context is set, then this object is registered as the
    // callback, then notifications are set up, and only then is the intent processed.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        OmotenashiCocos2dx.setSharedContext(context);
        CyPushAPI.initialize(context, CyPushBridgeUnityPlugin.this);
        CyPushAPI.setupNotifications(activity.getIntent());
        processIntent(activity);
      }
    });
  }

  @Override
  public void onLaunchFromLocalNotification(String scheduleId, String label, Date scheduled, String message) {
    // The pattern has no zone designator and formats in the device's default time zone, so Unity
    // receives local wall-clock time.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    String scheduledStr = sdf.format(scheduled);
    Map<String, String> callbackMap = new HashMap<>();
    callbackMap.put("scheduleId", scheduleId);
    callbackMap.put("label", label);
    callbackMap.put("scheduled", scheduledStr);
    callbackMap.put("message", message);
    // Unlike the other callbacks, this one is not posted to the UI thread and has no try block; a
    // null from createXmlDocument is passed on as the message argument.
    UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_LAUNCH_LOCAL, createXmlDocument(callbackMap));
  }

  @Override
  public void onLaunchFromPushNotification(String id, String message, JSONObject extra) {
    // Forwarded before and outside the try, so the Omotenashi side is notified even if building or
    // sending the Unity message fails.
    OmotenashiCocos2dx.sendLaunchFromNotification(id, message, extra);
    try {
      // A missing extra payload becomes an empty extra element rather than a null text node.
      String jsonString = extra == null ? "" : extra.toString(); // JSON文字列
      jsonString = jsonString == null ? "" : jsonString;
      Map<String, String> callbackMap = new HashMap<>();
      callbackMap.put("id", id);
      callbackMap.put("message", message);
      callbackMap.put("extra", jsonString);
      UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_LAUNCH_PUSH, createXmlDocument(callbackMap));
    } catch(Throwable tr) {
      tr.printStackTrace();
    }
  }

  @Override
  public void onSaveAccount(final String registrationId) {
    Activity currentActivity = UnityPlayer.currentActivity;
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        OmotenashiCocos2dx.sendUidAndToken(registrationId);
      }
    });
  }

  @Override
  public void onSetNotificationsEnabled(final boolean enabled) {
    Activity currentActivity = UnityPlayer.currentActivity;
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        OmotenashiCocos2dx.sendIsEnablePush(enabled);
      }
    });
  }

  public void scheduleLocalNotification(final String text, final long dateTime, final String label, final int notificationId) {
    Activity currentActivity = UnityPlayer.currentActivity;
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // dateTime is taken as seconds and multiplied into the milliseconds Date expects; for
        // example, 60 becomes Date(60000), one minute after the epoch.
        CyPushAPI.scheduleLocalNotification(text, new Date(dateTime * 1000), label, notificationId);
      }
    });
  }
}
