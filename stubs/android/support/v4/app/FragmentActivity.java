/*
 * Stand-in for the support library's FragmentActivity (android.support.v4.app), which is not served
 * with onResumeFragments: an Activity whose fragments are the framework's; onResumeFragments runs
 * once they have resumed.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    /**
     * Empty; the library's resumes its fragments.
     */
    protected void onResumeFragments() {
    }
}
