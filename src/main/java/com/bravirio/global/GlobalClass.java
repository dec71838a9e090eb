/*
 * Static network helpers for the app's screens and background tasks. isNetworkAvailable checks
 * connectivity. get and post send a request and pass the response stream to read, which turns it
 * into one string. The two report failure differently: get gives null and post gives "", and
 * callers test for those values.
 */
package com.bravirio.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GlobalClass {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, so this is true only for
        // a network that exists and is connected.
        return info != null && info.isConnected();
    }

    // Body of a GET request, or null when the server can't be reached
    public static String get(String url) {
        try {
            // HttpURLConnection throws from getInputStream on an error status, so a 4xx or 5xx
            // answer also ends in the catch and yields null.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            return read(con.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Body of the answer to a JSON POST, or "" when the server can't be reached
    public static String post(String url, JSONObject json) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(json.toString()));
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body is read whatever the status code, so an error page comes back as a normal
            // result.
            return read(httpResponse.getEntity().getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String read(InputStream inputStream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder s = new StringBuilder();
        // readLine strips line terminators and nothing re-adds them, so a multi-line body comes
        // back joined into one line; a JSON answer still parses the same.
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            s.append(line);
        }
        inputStream.close();
        return s.toString();
    }
}
