/*
 * The run setting that points the app at the stand-in server: the app's URLs stay as written,
 * and Ion's request factory and Picasso's downloader send every request for an .example host to
 * the stand-in on 127.0.0.1 instead. The gateway itself answers with the stand-in's base URL. Used by the start
 * command and by the tests.
 */
package com.telrenor.hiprecision.standin;

import android.content.Context;
import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Paths;

/**
 * Rewrites only hosts ending in .example, swapping scheme and authority while keeping path and
 * query; both wrappers read the static base, so a later pointAppAt also retargets the Picasso
 * downloader that was set first.
 */
public class StandIn {
    private static StandInServer server;
    // where the .example hosts go; set by pointAppAt
    private static Uri base;

    /**
     * Starts the stand-in on the data in stubs/data (once per class loader) and returns it.
     */
    public static synchronized StandInServer start() throws IOException {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs", "data"));
        }
        return server;
    }

    public static void pointAppAt(Context context, StandInServer standIn) {
        pointAppAt(context, standIn.baseUrl());
    }

    /**
     * The same for any server on this machine, such as a test's server that answers with an error
     * page.
     */
    public static void pointAppAt(Context context, String baseUrl) {
        base = Uri.parse(baseUrl);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context) {
                @Override
                protected HttpURLConnection openConnection(Uri uri) throws IOException {
                    return super.openConnection(toStandIn(uri));
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso's singleton is set once per class loader; its downloader reads base.
        }
        Ion.Config config = Ion.getDefault(context).configure();
        final AsyncHttpRequestFactory factory = config.getAsyncHttpRequestFactory();
        config.setAsyncHttpRequestFactory(new AsyncHttpRequestFactory() {
            @Override
            public AsyncHttpRequest createAsyncHttpRequest(Uri uri, String method, Headers headers) {
                return factory.createAsyncHttpRequest(toStandIn(uri), method, headers);
            }
        });
    }

    private static Uri toStandIn(Uri uri) {
        if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
            return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
        }
        return uri;
    }
}
