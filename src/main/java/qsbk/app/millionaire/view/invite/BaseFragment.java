/*
 * Reports page start and end to PageTracker on resume and pause, using each subclass's runtime
 * simple class name.
 */
package qsbk.app.millionaire.view.invite;

import android.support.v4.app.Fragment;

import qsbk.app.millionaire.utils.stat.PageTracker;

public class BaseFragment extends Fragment {

    protected String TAG= getClass().getSimpleName();

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd(TAG);
    }
}
