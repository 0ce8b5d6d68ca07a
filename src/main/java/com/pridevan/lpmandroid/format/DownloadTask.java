/*
 * Downloads on the AsyncTask worker thread, where params[0] is the URL and params[1] the path of
 * the file to write. Bytes are copied in 1 KB reads, and a whole percentage is published each time
 * it changes. The result is true once the file is flushed and closed, and false after any
 * exception.
 */
package com.pridevan.lpmandroid.format;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        return download(params);
    }

    private Boolean download(String... params) {
        boolean downloaded;
        InputStream input = null;
        OutputStream output = null;

        try {
            URL url = new URL(params[0]); // The URL to download
            URLConnection conection = url.openConnection();
            conection.connect();
            int fileLength = conection.getContentLength(); // Used to compute the download percentage

            // Downloading data
            input = new BufferedInputStream(url.openStream(), 8192);
            String outFile = params[1];
            output = new FileOutputStream(outFile); // Streams to save the file
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            int prevProgress = -1;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Publishing the progress....
                int progress = (int) (total * 100 / fileLength);
                if (progress != prevProgress) {
                    publishProgress(progress);
                    prevProgress = progress;
                }
                output.write(data, 0, count); // Writing data to file
            }
            // Flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            // Success is set only after both streams close, so a failing flush or close returns
            // false.
            downloaded = true;
        } catch (Exception e) {
            // Any failure, including a malformed URL or a missing second parameter, yields false.
            // Bytes already written stay in the file.
            downloaded = false;
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
        return downloaded;
    }

    /**
     * Skips streams that were never opened and swallows IOException, so the repeated close in
     * finally can't change the result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
