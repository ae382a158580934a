/*
 * Downloads the category JSON from a URL into a fixed file in the app's private files directory,
 * on a background thread. It reports percent progress and a success flag to a listener. The body
 * is streamed in 1 KB chunks, and it is saved only when the server answers 200. Any exception is
 * wrapped as an IOException and makes doInBackground cancel the task, so the listener receives
 * onDone(false) instead of onDone(true).
 */
package com.qualano.alessio.topwallpapers.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonDownloader extends AsyncTask<String, Integer, Void> {

  private final Context context;
  private JsonDownloadListener listener;

  /**
   * Both this task and WallpaperCategory use this method, so the file written here is the file
   * that is later parsed.
   */
  public static File getDataFile(Context context) {
    return new File(context.getFilesDir(), "data3Kd.json");
  }

  public JsonDownloader(Context context, JsonDownloadListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public interface JsonDownloadListener {
    void onProgress(Integer progress);
    void onDone(boolean success);
  }

  @Override
  protected Void doInBackground(String... strings) {
    String url = strings[0];
    File file = getDataFile(context);
    try {
      download(url, file);
    }
    catch (IOException e) {
      // Cancelling routes completion to onCancelled, which reports failure.
      cancel(true);
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    listener.onDone(true);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    listener.onProgress(values[0]);
  }

  @Override
  protected void onCancelled(Void result) {
    listener.onDone(false);
  }

  private void download(String address, File file) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    HttpURLConnection connection = null;
    try {
      URL url = new URL(address);
      connection = (HttpURLConnection) url.openConnection();
      connection.connect();

      // expect HTTP 200 OK, so we don't mistakenly save error report
      // instead of the file
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);

      // A value of -1 means the length is unknown; in that case the copy still runs, but no
      // progress is sent.
      long contentLength = connection.getContentLength();

      is = connection.getInputStream();
      os = new FileOutputStream(file);

      byte[] data = new byte[1024];
      long loaded = 0;
      int count;
      while ((count = is.read(data)) != -1) {
        // Tested before each write, so cancelling the task ends the copy after at most one more
        // read.
        if (isCancelled()) {
          is.close();
          return;
        }
        loaded += count;
        // The percentage comes from bytes so far over the total: 300 of 1200 gives 25.
        if (contentLength > 0)
          publishProgress((int) (loaded * 100 / contentLength));
        os.write(data, 0, count);
      }
    } catch (Exception e) {
      // download errors reach doInBackground, which cancels, so the listener gets onDone(false)
      throw new IOException(e);
    } finally {
      // The output is closed before the input, and errors from closing are swallowed so the
      // original failure is the one that reaches doInBackground.
      try {
        if (os != null)
          os.close();
        if (is != null)
          is.close();
      } catch (IOException ignored) {
      }

      if (connection != null)
        connection.disconnect();
    }
  }
}
