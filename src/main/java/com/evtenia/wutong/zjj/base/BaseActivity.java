/*
 * Abstract activity base that runs three subclass hooks in a fixed order right after the
 * superclass onCreate: findViews, then registerEvents, then init. No layout is set here, so a
 * subclass must have its content view set before it looks up views.
 */
package com.evtenia.wutong.zjj.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evtenia.wutong.R;

public abstract class BaseActivity extends Activity {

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
        // Back finishes the activity with a right-push exit animation. It still returns the
        // superclass result, unlike BaseFragmentActivity, which returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            // Called right after finish so that the transition applies to this exit.
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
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
        // String.valueOf lets any object be shown; a null text is shown as "null".
        Toast.makeText(this, String.valueOf(text), duration).show();
    }

    protected void toastLong(Object text) {
        toast(text, Toast.LENGTH_LONG);
    }

    protected void toastShort(Object text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    protected BaseActivity getContext() {
        return this;
    }

    protected void startActivity(Class<?> classes) {
        startActivity(new Intent(this, classes));
    }
    protected void startActivityForResult(Class<?> classes,int requrestCode) {
        startActivityForResult(new Intent(this, classes),requrestCode);
    }


}
