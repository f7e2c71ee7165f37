/*
 * Builds one HttpURLConnection per request. It reads the server's base URL from the app's manifest
 * meta-data through the tracker's Context and appends the path given at construction. Only the two
 * 15-second timeouts are set here.
 */
package com.ixmebex.tracking;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixmebex.tracking.sdk.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connection for one request: the tracking server's address, from the manifest
 * meta-data TRACKING_SERVER_URL, plus the request's path.
 */
public class ConnectionFactory {
    public final String path;

    public ConnectionFactory(String path) {
        this.path = path;
    }

    public HttpURLConnection openConnection() throws IOException {
        Context context = Tracker.getContext();
        String server;
        try {
            server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("TRACKING_SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is wrapped, so openConnection fails only with IOException.
            throw new IOException(e);
        }
        // Server and path are joined with no separator, so the meta-data value and the path
        // together must supply the slash between them.
        HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        return conn;
    }
}
