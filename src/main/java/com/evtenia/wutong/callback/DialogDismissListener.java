/*
 * Callback that receives a page number when a dialog is dismissed.
 */
package com.evtenia.wutong.callback;

public interface DialogDismissListener {
    void onDialogDismiss(int curPage);
}
