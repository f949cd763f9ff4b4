package com.evtenia.wutong.util;

/**
 * 头像异步加载器。各列表只创建它备用，图片实际由universal-image-loader加载，
 * 所以这里没有任何方法。
 */
public class AsyncBitmapLoader {
}
