/*
 * Downloads a file over HTTP into update.apk at the root of external storage, replacing any
 * earlier copy, and returns that file. The dialog's maximum is the reported content length and its
 * progress is the running byte total, so a 2500-byte file reports 1024, 2048 and then 2500.
 */
package com.ralsanix;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

    /**
     * 下载 url 的文件到外部存储，pd 显示文件大小和已下载的字节数
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Only the connect step has a timeout here; no read timeout is set.
        conn.setConnectTimeout(5000);
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total);
        }
        fos.close();
        is.close();
        return file;
    }
}
