/*
 * Downloads a list of media addresses one after another into the loops directory, and names each
 * file from its address. Progress counts finished items rather than percent. The first failure
 * cancels the task and ends the batch, so the listener gets onDone(false). If every item succeeds,
 * the listener gets onDone(true).
 */
package com.qualano.alessio.topwallpapers.download;

import android.content.Context;
import android.os.AsyncTask;

import com.qualano.alessio.topwallpapers.LoopStorage;
import com.qualano.alessio.topwallpapers.util.WallpaperHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class ImageBatchDownloader extends AsyncTask<List<String>, Integer, Void> {

  private final Context context;
  private BatchListener listener;

  public interface BatchListener {
    void onProgress(int progress);
    void onDone(boolean success);
  }

  public ImageBatchDownloader(Context context, BatchListener listener) {
    this.context = context;
    this.listener = listener;
  }

  @Override
  protected Void doInBackground(List<String>... lists) {
    List<String> addresses = lists[0];
    for (int i = 0; i < addresses.size(); i++) {

      String address = addresses.get(i);

      // The file name is built from the dot-separated parts: "abc.jpg" stays "abc.jpg", while
      // "abc.gif" becomes "abc.mp4" and is fetched through toVideoUrl instead of buildImgurUrl.
      String[] split = address.split("\\.");
      String fileName;
      String finalUrl;

      if (address.endsWith("gif") || address.endsWith("mp4")) {
        fileName = split[0] + ".mp4";
        finalUrl = WallpaperHelper.toVideoUrl(address);
      }
      else {
        fileName = split[0] + "." + split[1];
        finalUrl = WallpaperHelper.buildImgurUrl(address);
      }
      File file = new File(LoopStorage.getLoopsDir(context), fileName);
      try {
        download(finalUrl, file);
      }
      catch (IOException e) {
        cancel(true);
      }
      // Checked after every item, so a failed download or an outside cancel stops the batch before
      // that item counts as done.
      if (isCancelled())
        return null;
      // Publishes how many items are finished, for example 3 after the third file.
      publishProgress(i + 1);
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
    URL url = new URL(address);
    // This connection is opened only to read the length; openStream then opens a second connection
    // to read the body.
    int contentLength = url.openConnection().getContentLength();

    DataInputStream is = new DataInputStream(url.openStream());
    if (contentLength < 0) {
      // No length given (chunked transfer): the body is copied to its end.
      WallpaperHelper.copyStream(is, file);
      return;
    }
    // The whole body is held in memory at its declared size, and readFully throws an EOFException
    // if the stream ends early, which doInBackground turns into a cancel.
    byte[] data = new byte[contentLength];
    try {
      is.readFully(data);
    } finally {
      is.close();
    }

    // The file is written only after the input is fully read and closed.
    DataOutputStream os = new DataOutputStream(new FileOutputStream(file));
    try {
      os.write(data);
      os.flush();
    } finally {
      os.close();
    }
  }
}
