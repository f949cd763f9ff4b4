/*
 * Entry shown as a picture cell; the adapter decodes its filePath as a local file.
 */
package com.evtenia.wutong.zjj.homework.publish.grid.entities.impls;

import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;

public class ImageItem extends PictureGridItem {
    public ImageItem(String filePath) {
        super(filePath);
    }

    public ImageItem() {
    }
}
