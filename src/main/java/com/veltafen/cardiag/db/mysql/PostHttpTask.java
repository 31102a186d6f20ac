/*
 * Sends a JSON POST on a background thread to the URL passed as the first execute argument. The
 * constructor turns a string map into postData, and doInBackground writes it as a UTF-8 body with
 * a JSON content type. On status 200 the response is read to its end and then discarded. The task
 * always returns null, and any exception is caught and printed.
 */
package com.veltafen.cardiag.db.mysql;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class PostHttpTask extends AsyncTask<String, Void, Void> {

    JSONObject postData;

    public PostHttpTask(Map<String, String> params) {
        // A null map leaves postData null, so the request still goes out as a POST but carries no
        // body.
        if (params !=null){
        postData = new JSONObject(params);
    }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {

            URL url  = new URL(params[0]);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoInput(true);
            // Needed before getOutputStream can be used to write the body.
            httpConnection.setDoOutput(true);
            httpConnection.setRequestProperty("Content-Type", "application/json");
            httpConnection.setRequestMethod("POST");
            if (postData!=null){
                OutputStreamWriter writer = new OutputStreamWriter(httpConnection.getOutputStream(), "UTF8");
                writer.write(postData.toString());
                writer.flush();
            }
            int code = httpConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The returned string is not kept; this call only consumes the response body.
                convertInputStreamToString(new BufferedInputStream(httpConnection.getInputStream()));
            }
            httpConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    /**
     * The same chunked UTF-8 reader as in GetHttpTask: it appends up to 4096 chars per read until
     * read returns -1.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException{
        char[] buffer = new char[4096];
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(inputStream, "UTF8");
        int read;
        do {
            read = in.read(buffer, 0, buffer.length);
            if (read>0) {
                out.append(buffer, 0, read);
            }
        } while (read>=0);
        return out.toString();
    }

    protected void onPostExecute(Double result) {


    }
}
