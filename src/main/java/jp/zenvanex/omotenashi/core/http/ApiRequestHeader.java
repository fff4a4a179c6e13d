/*
 * Supplies header pairs that ApiExecutor copies onto each connection, plus retry count and event
 * date.
 */
package jp.zenvanex.omotenashi.core.http;

import java.util.Map;

public interface ApiRequestHeader {

	/**
	 * HTTPヘッダの内容を返す
	 * @return HTTPヘッダのKey-Valueセットを渡す
	 */
	Map<String, String> getParams();

	int getRetryCount();

    String getEventDate();

}
