/*
 * Base grid entry that holds a file path; the subclass decides which kind of cell it gets.
 */
package com.evtenia.wutong.zjj.homework.publish.grid.entities;

public class PictureGridItem {


    public String filePath;

    public PictureGridItem(String filePath) {
        this.filePath = filePath;
    }

    public PictureGridItem() {}
}
