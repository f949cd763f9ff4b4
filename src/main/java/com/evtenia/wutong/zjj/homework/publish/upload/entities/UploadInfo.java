/*
 * Serializable record of one queued file with public fields and no logic; whatever fills or reads
 * it works on the fields directly.
 */
package com.evtenia.wutong.zjj.homework.publish.upload.entities;

import java.io.Serializable;

/**
 * One queued upload. id is the server's file id once a slot is given; usage is "remindimg" or
 * "remindaudio"; isCompleted is 1 when the bytes are up.
 */
public class UploadInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String filePath;
    public String usage;
    public long byteCount;
    public long totalSize;
    public int isCompleted;
}
