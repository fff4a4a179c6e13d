/*
 * Subclass of InstallIdApi whose one-argument constructor uses the local-preferences store.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.InstallIdManger;
import jp.zenvanex.omotenashi.id.LocalPreferencesInstallIdManager;

public class LocalInstallIdApi extends InstallIdApi {
    public LocalInstallIdApi(final Context context) {
        this(context, new LocalPreferencesInstallIdManager(context));
    }

    public LocalInstallIdApi(final Context context, final InstallIdManger iim) {
        super(context, iim);
    }

    /**
     *SDKで発行したInstall IDを取得する。
     * @param context アプリケーションのコンテキスト
     * @return InstallID
     */
    public static String getInstallId(final Context context) {
        // Static, so it hides rather than overrides InstallIdApi.getInstallId: the class named in
        // the call decides which store is read.
        final LocalInstallIdApi api = new LocalInstallIdApi(context);
        return api.iim.read();
    }
}
