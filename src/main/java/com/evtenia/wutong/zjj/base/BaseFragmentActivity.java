/*
 * Uses the same hook order as BaseActivity, with findViews, registerEvents, then init after
 * super.onCreate, but on FragmentActivity so subclasses can host support fragments.
 */
package com.evtenia.wutong.zjj.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evtenia.wutong.R;

public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViews();

        registerEvents();

        init();
    }

    protected abstract void findViews();

    protected abstract void registerEvents();

    protected abstract void init();
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity with the right-push animation and returns false without
    	// calling the superclass, so the key goes no further. Other keys take the default path.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            return false;
        }
		return super.onKeyDown(keyCode, event);  
    }

    /**
     * show toast
     *
     * @param text
     * @param duration
     */
    protected void toast(Object text, int duration) {
        Toast.makeText(this, String.valueOf(text), duration).show();
    }

    protected void toastLong(Object text) {
        toast(text, Toast.LENGTH_LONG);
    }

    protected void toastShort(Object text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Returns this activity as a Context, which is handy inside listeners where this means the
     * listener.
     */
    public Context getContext() {
        return this;
    }


}
