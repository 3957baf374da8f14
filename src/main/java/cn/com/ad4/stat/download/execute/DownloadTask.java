/*
 * Downloads one URL into the DownloadInfo file on the thread that calls run. It resumes from the
 * file's current length with an HTTP Range request. Each time the whole percent changes it saves
 * the record and broadcasts a copy; at the end it saves and broadcasts the final status. pause and
 * cancel set flags that the copy loop checks before every read.
 */
package cn.com.ad4.stat.download.execute;

import android.content.Context;
import android.content.Intent;

import cn.com.ad4.stat.download.DownloadRecord;
import cn.com.ad4.stat.download.bean.DownloadInfo;
import cn.com.ad4.stat.download.db.DownloadDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 DownloadInfo 的本地文件，支持断点续传、暂停、取消；
 * 每前进一个百分点把进度存库并以 info 的 action 广播（extra "download_extra"）。
 */
public class DownloadTask implements Runnable {
    private final Context context;
    private final DownloadInfo info;
    private final DownloadDao dao;
    private final DownloadRecord record;
    /**
     * Volatile because pause and cancel are called from other threads while run is looping.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;

    public DownloadTask(Context context, DownloadInfo info, DownloadDao dao) {
        this.context = context;
        this.info = info;
        this.dao = dao;
        DownloadRecord saved = dao.load(info.getId());
        // A saved record keeps its total size, which lets download recognise a file that is
        // already complete; its finished size and status are reset below.
        record = saved != null ? saved : new DownloadRecord(info.getId(), info.getUrl(), info.getFile().getAbsolutePath());
        // 以临时文件的实际长度为准，上次的状态不妨碍再次开始
        File file = info.getFile();
        record.setFinishedSize(file.exists() ? file.length() : 0);
        record.setStatus(DownloadRecord.STATUS_WAITING);
    }

    public int getStatus() {
        return record.getStatus();
    }

    public DownloadRecord getRecord() {
        return record;
    }

    /** 暂停正在进行的下载；之后再 execute 会续传 */
    public void pause() {
        paused = true;
    }

    /** 停止下载并丢弃已下载的部分 */
    public void cancel() {
        cancelled = true;
    }

    public void broadcast(Intent intent) {
        // 重新开始时 DownloadService 会换一个 action，之后的进度都发往它
        if (intent.getAction() != null) {
            info.setAction(intent.getAction());
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void run() {
        paused = false;
        cancelled = false;
        record.setStatus(DownloadRecord.STATUS_DOWNLOADING);
        try {
            download();
            // Cancel deletes the partial file and saves a zeroed, waiting record, then returns
            // without a broadcast.
            if (cancelled) {
                info.getFile().delete();
                record.setFinishedSize(0);
                record.setStatus(DownloadRecord.STATUS_WAITING);
                dao.save(record);
                return;
            }
            // A paused download goes back to waiting, so a later run resumes it.
            record.setStatus(paused ? DownloadRecord.STATUS_WAITING : DownloadRecord.STATUS_COMPLETE);
        } catch (IOException e) {
            record.setStatus(DownloadRecord.STATUS_FAILED);
        }
        dao.save(record);
        broadcastRecord();
    }

    private void download() throws IOException {
        File file = info.getFile();
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                // For example, a file with 400 bytes already on disk sends bytes=400-.
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // A 416 reply with the file as long as the saved total means nothing is left to fetch;
            // run then marks the task complete.
            if (code == 416 && done > 0 && done == record.getTotalSize()) {
                return;// 上次已完整下载
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 reply carries the whole body, so counting restarts and the file is opened
                // to overwrite rather than append.
                done = 0;// 服务器不支持续传，从头下载
            }
            long length = connection.getContentLength();
            record.setFinishedSize(done);
            // getContentLength returns -1 when the length is unknown, giving a total of 0.
            // Otherwise, for example, 400 bytes done plus 600 remaining gives 1000.
            record.setTotalSize(length > 0 ? done + length : 0);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int percent = percent();
                int n;
                // The flags are checked before each read, so pause or cancel takes effect within
                // one 8192-byte buffer.
                while (!paused && !cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    record.setFinishedSize(done);
                    // With a total of 1,000,000 bytes, 8192 bytes is 0 percent and 16384 is 1
                    // percent, so the second buffer triggers a save and a broadcast.
                    if (percent() != percent) {
                        percent = percent();
                        dao.save(record);
                        broadcastRecord();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!paused && !cancelled) {
                // An unknown total becomes the number of bytes received. A known total that was
                // not reached throws, and run then marks the task failed.
                if (record.getTotalSize() == 0) {
                    record.setTotalSize(done);
                } else if (done < record.getTotalSize()) {
                    throw new IOException("incomplete download");
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private int percent() {
        long total = record.getTotalSize();
        // The product is computed as a long before dividing, so large files do not overflow; the
        // result is 0 while the total is unknown.
        return total > 0 ? (int) (record.getFinishedSize() * 100 / total) : 0;
    }

    private void broadcastRecord() {
        Intent intent = new Intent(info.getAction());
        // Sends a copy, so receivers never see the record change under them.
        intent.putExtra("download_extra", new DownloadRecord(record));
        broadcast(intent);
    }
}
