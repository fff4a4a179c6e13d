/*
 * Static helpers that read or delete the stored install id. The one-argument constructor picks the
 * shared-preferences manager, and the Local methods pass the local-preferences manager instead.
 * Each call builds a new instance around its manager and delegates to read or delete.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import jp.zenvanex.omotenashi.id.InstallIdManger;
import jp.zenvanex.omotenashi.id.LocalPreferencesInstallIdManager;
import jp.zenvanex.omotenashi.id.SharedPreferencesInstallIdManager;

public class InstallIdApi {

    protected Context context;
    protected InstallIdManger iim;

    public InstallIdApi(final Context context) {
        this(context, new SharedPreferencesInstallIdManager(context));
    }

    /**
     * Lets callers such as LocalInstallIdApi choose which store the instance reads and deletes.
     */
    public InstallIdApi(final Context context, final InstallIdManger iim) {
        this.context = context;
        this.iim = iim;
    }

    public static void deleteInstallId(final Context context) {
        final InstallIdApi api = new InstallIdApi(context);
        api.iim.delete();
    }

    public static void deleteInstallIdLocal(final Context context) {
        final InstallIdApi api = new InstallIdApi(context, new LocalPreferencesInstallIdManager(context));
        api.iim.delete();
    }

    public static String getInstallId(final Context context) {
        final InstallIdApi api = new InstallIdApi(context);
        // Reads the same store that ConversionApiRequest writes the returned INSTALL_ID into.
        return api.iim.read();
    }

    public static String getInstallIdLocal(final Context context) {
        final InstallIdApi api = new InstallIdApi(context, new LocalPreferencesInstallIdManager(context));
        return api.iim.read();
    }

}
