/*
 * Gives subclasses a one-call short toast built on the host activity, so it works only while the
 * fragment is attached.
 */
package com.common.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base for the side-menu fragments; the Fragment counterpart of BaseBActivity.
 */
public abstract class BaseFragment extends Fragment {

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
