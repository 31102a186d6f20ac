/*
 * Fetches a JSON array over HTTP GET on a background thread, using the URL passed as the first
 * execute argument. doInBackground opens the connection and sends a fixed User-Agent. Only on
 * status 200 does it read the whole body through convertInputStreamToString and parse it with
 * JSONArray. Any other status, or a caught exception, leaves the result null, and onPostExecute
 * does nothing with it.
 */
package com.veltafen.cardiag.db.mysql;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class GetHttpTask extends AsyncTask<String, Void, JSONArray> {

    private final String USER_AGENT = "Mozilla/5.0";
    public FragmentActivity activity;

    public GetHttpTask() {
    }

    /**
     * Keeps the given activity in the public field, so code that runs later can reach it.
     */
    public GetHttpTask(FragmentActivity activity) {
        this.activity = activity;
    }
    @Override
    protected JSONArray doInBackground(String... params) {
        JSONArray jarray = null;
        try {
            URL url = new URL(params[0]);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(false);
            httpConnection.setRequestProperty("User-Agent", USER_AGENT);
            httpConnection.setRequestMethod("GET");
            // getResponseCode sends the request and blocks until the status line arrives; a 404 or
            // 500 skips parsing, so the task returns null.
            int code = httpConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The body is buffered into one string before parsing, so JSONArray sees the
                // complete text; a body that is not a JSON array throws JSONException and the
                // result stays null.
                String response = convertInputStreamToString(new BufferedInputStream(httpConnection.getInputStream()));

                jarray = new JSONArray(response);
            }
            httpConnection.disconnect();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null for a non-200 status or any caught exception, otherwise the parsed array.
        return jarray;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    protected void onProgressUpdate(Void... values) {
    }

    /**
     * Decodes the stream as UTF-8 and appends at most 4096 chars per read until read returns -1 at
     * end of stream; for example, reads of 4096, 4096 and 1808 chars build a 10000-char string.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException{
        char[] buffer = new char[4096];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(inputStream, "UTF8");
        int read;
        do {
            read = in.read(buffer, 0, buffer.length);
            // A read of 0 appends nothing and the loop goes on, because only -1 ends it.
            if (read>0) {
                out.append(buffer, 0, read);
            }
        } while (read>=0);
        return out.toString();
    }

    @Override
    protected void onPostExecute(JSONArray response) {

    }

}
