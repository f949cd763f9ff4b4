package com.evtenia.wutong.zjj.entities.results;

/**
 * Server reply that adds an upload token to the base status fields.
 */
public class FileUploadTokenResult extends BaseResult {
    public String token;
}
