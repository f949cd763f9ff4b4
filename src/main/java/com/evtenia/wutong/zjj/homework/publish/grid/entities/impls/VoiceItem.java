/*
 * Entry for a voice cell; the adapter shows audiolen as duration text and never reads its
 * filePath.
 */
package com.evtenia.wutong.zjj.homework.publish.grid.entities.impls;

import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;

public class VoiceItem extends PictureGridItem {
    public long audiolen;

    public VoiceItem(String filePath, long audiolen) {
        super(filePath);
        this.audiolen = audiolen;
    }

    public VoiceItem() {
    }
}
