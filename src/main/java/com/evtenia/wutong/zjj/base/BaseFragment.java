/*
 * Abstract support-library fragment base that runs its hooks at fixed lifecycle points. findViews
 * and registerEvents run once the view exists, and init runs later in onActivityCreated.
 * onCreateView stays abstract, so each subclass inflates and returns its own view.
 */
package com.evtenia.wutong.zjj.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        registerEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public abstract void findViews();

    public abstract void registerEvents();

    public abstract void init();

    /**
     * Searches inside getView(), so it works only from the moment onCreateView returns a view
     * until that view is destroyed. Outside that window getView() is null.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }
    
    public Activity getContext() {
    	return getActivity();
    }

    /**
     * show toast
     *
     * @param text
     * @param duration
     */
    protected void toast(Object text, int duration) {
        // Uses the host activity as the context, so call this only while the fragment is attached.
        Toast.makeText(getActivity(), String.valueOf(text), duration).show();
    }

    protected void toastLong(Object text) {
        toast(text, Toast.LENGTH_LONG);
    }

    protected void toastShort(Object text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    protected void startActivity(Class<?> classes) {
        startActivity(new Intent(getActivity(), classes));
    }
    
    

}
