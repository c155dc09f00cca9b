// Stand-in for OkHttp3Downloader (Picasso's downloader on an OkHttp client; short name):
// fetches http(s) images through the okhttp3 stand-in.
package com.b.a;

import android.net.Uri;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike OkHttp3Downloader, which hands back a streamed Response, this reads each whole body into
 * a byte array.
 */
public class a_2 {
    private final OkHttpClient client;

    public a_2(final OkHttpClient client) {
        this.client = client;
    }

    /** The body of a GET of uri; a status of 300 or more, or no body, is an IOException. */
    public byte[] a(final Uri uri) throws IOException {
        final Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
        if (response.code() >= 300) {
            throw new IOException(response.code() + " for " + uri);
        }
        final ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("No body for " + uri);
        }
        return body.bytes();
    }
}
