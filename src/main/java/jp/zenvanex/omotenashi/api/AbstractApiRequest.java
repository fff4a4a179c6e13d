/*
 * Base class for server API requests. The constructor loads the default config and the server URL.
 * A subclass fills the protected request field in buildRequest, usually starting from
 * buildBasicParams. doSend or doSendWaitConversion wraps this object in an ApiTask, registers it
 * as the response callback and starts the task. isSync decides whether the caller blocks until the
 * task ends.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.zenvanex.omotenashi.common.ApiTask;
import jp.zenvanex.omotenashi.common.ApiTaskWaitConversion;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;
import jp.zenvanex.omotenashi.util.OmoteServerUrl;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractApiRequest implements ApiTask.ResponseCallback {
  protected HttpRequestBase request;

  protected Config config;
  // retry flag handed to ApiTask
  protected boolean retryFlg = true;
  protected Context context;

  /**
   * Static and reassigned by every constructor, so all instances share the URL from the most
   * recent construction.
   */
  protected static String SERVER_URL;

  /**
   * The basic parameter pair added first to every list that buildBasicParams returns.
   */
  protected static final String AUTH_KEY = "ID";
  protected static final String AUTH_VALUE = "YOUR_AUTH_VALUE";

  public AbstractApiRequest(Context context) {
    this.context = context;
    this.config = ConfigManager.getDefaultConfig(context);
    SERVER_URL = OmoteServerUrl.getUrl(context);
  }

  public HttpRequestBase GetRequest() {
    return this.request;
  }

  /**
   * Returns a new list on each call, so subclasses may append to it freely.
   */
  public List<NameValuePair> buildBasicParams() {

    List<NameValuePair> params = new ArrayList<NameValuePair>();

    params.add(new BasicNameValuePair(AUTH_KEY, AUTH_VALUE));

    return params;
  }

  public abstract void buildRequest();

  /**
   * post to omotenashi server
   */
  public void doSend(){
	  // Exceptions from creating or running the task are logged and never reach the caller.
	  try {
		  // タスク生成
		  ApiTask task = new ApiTask(context, retryFlg);
		  doSendImpl(task);
	  } catch (Exception e) {
		  e.printStackTrace();
		  OmoteLog.w("omote_sdk", e.getMessage());
	  }
  }

  /**
   * コンバージョン用
   */
  public void doSendWaitConversion(){
      // Same as doSend except that the task is an ApiTaskWaitConversion.
      try {
    	  // タスク生成
          ApiTask task = new ApiTaskWaitConversion(context, retryFlg);
          doSendImpl(task);
      } catch (Exception e) {
          e.printStackTrace();
          OmoteLog.w("omote_sdk", e.getMessage());
      }
  }

  /**
   * Subclasses return true to make doSendImpl block on get() until the task finishes.
   */
  protected boolean isSync() {
	  return false;
  }

  private void doSendImpl(ApiTask task) throws InterruptedException, ExecutionException {
	  task.setResponseCallback(this);

	  // From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
	  // is chosen to let requests run in parallel.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		  if (this.isSync()) {
			  // In the blocking case, interruption or a task failure surfaces here as an exception
			  // and is caught in doSend.
			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this).get();
		  } else {
			  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		  }
	  } else {
		  if (this.isSync()) {
			  task.execute(this).get();
		  } else {
			  task.execute(this);
		  }
	  }
  }

  @Override
  public void onRequestError(Exception e) {
    String message = e.getMessage();
    // Falls back to toString because getMessage can be null.
    OmoteLog.e("omote_sdk", message == null ? e.toString() : message);
  }

  @Override
  public void onRequestSuccess(String contents) {
    OmoteLog.i("omote_sdk", contents);
  }

}
