/*
 * Stand-in for the support library's DialogFragment (android.support.v4.app), which is not served:
 * the framework's DialogFragment under the support name.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
