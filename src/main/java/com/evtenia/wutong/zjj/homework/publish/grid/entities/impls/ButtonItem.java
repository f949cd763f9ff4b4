/*
 * Marker entry that is shown as the add-button cell; the adapter never reads its path.
 */
package com.evtenia.wutong.zjj.homework.publish.grid.entities.impls;

import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;

public class ButtonItem extends PictureGridItem {
    public ButtonItem(String filePath) {
        super(filePath);
    }

    public ButtonItem() {
    }
}
