package com.evtenia.wutong.zjj.entities.results;

/**
 * Server reply to an upload request: the file id, upload URL, storage bucket, object key and
 * content type.
 */
public class FileUploadResult extends BaseResult {
    public String id;
    public String upload_url;
    public String bucket;
    public String object;
    public String ContentType;
}
