/*
 * Downloads a file by HTTP GET for the update library. The body streams into a temp file named
 * after the target path plus the reported content length, and that file then replaces the target.
 * Progress goes to the library about once a second. Any exception ends in sendDownloadError, and
 * the connection is disconnected whether the download succeeds or fails.
 */
package cn.telvenia.zdstob.update;

import cn.telvenia.zdstob.log.LoggerProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.lzh.framework.updatepluginlib.base.DownloadWorker;

public class FileDownloader extends DownloadWorker {
  private HttpURLConnection connection;
  private long totalLength;
  private File targetFile;
  private File tempFile;

  private void buildTempFile() {
    // For example, a target of /x/app.apk with length 1048576 gives /x/app.apk_1048576, and an
    // unknown length of -1 gives /x/app.apk_-1.
    tempFile = new File(String.format("%s_%s", targetFile.getAbsolutePath(), totalLength));
  }

  private void restoreTarget() {
    // The old target is deleted first so that renameTo can move the temp file into its place.
    targetFile.delete();
    LoggerProvider.getLogger().debug("original path:"+targetFile.getAbsolutePath()+",name:"+targetFile.getName());
    tempFile.renameTo(targetFile);
    LoggerProvider.getLogger().debug("bak path:"+tempFile.getAbsolutePath());
    sendDownloadComplete(targetFile);
  }

  @Override
  protected void download(String url, File target) throws Exception {
    this.targetFile = target;

    try {
      URL uri = new URL(url);
      connection = (HttpURLConnection) uri.openConnection();
      connection.setConnectTimeout(10 * 1000);
      connection.setReadTimeout(10 * 1000);
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Charset", "UTF-8");
      connection.connect();

      // getContentLength returns an int, and it is -1 when the server sends no length.
      totalLength = connection.getContentLength();
      System.out.println("file length---->" + totalLength);

      InputStream in = new BufferedInputStream(connection.getInputStream());

      // Needs totalLength for the name, so it must come after getContentLength.
      buildTempFile();

      OutputStream out = new FileOutputStream(tempFile);
      byte[] bytes = new byte[2048];
      long lastTick = System.currentTimeMillis();
      int downloadedSize = 0;
      int len;
      while ((len = in.read(bytes)) != -1) {
        downloadedSize += len;
        out.write(bytes, 0, len);
        // Progress is throttled: a report goes out only when more than 1000 ms have passed since
        // the last one, so a fast download may send none.
        if (System.currentTimeMillis() - lastTick > 1000) {
          sendDownloadProgress(downloadedSize, totalLength);
          lastTick = System.currentTimeMillis();
        }
      }

      in.close();
      out.close();

      restoreTarget();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      sendDownloadError(e);
    } catch (IOException e) {
      e.printStackTrace();
      sendDownloadError(e);
    } catch (Exception e) {
      e.printStackTrace();
      sendDownloadError(e);
    } finally {
      // Runs on success and on failure alike, releasing the connection and clearing the field for
      // the next download.
      if (connection != null) {
        connection.disconnect();
      }
      connection = null;
    }
  }

}
