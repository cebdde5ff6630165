/*
 * Public entry point that forwards multipart uploads with extra form fields to the inherited
 * uploader.
 */
package com.rd.net;

import com.rd.http.NameValuePair;

import java.util.List;

public final class FormUploader extends ApiClient {
    public static String uploadWithParams(String url, List<NameValuePair> files, NameValuePair... params) {
        return uploadFilesWithParams(url, files, params);
    }
}
