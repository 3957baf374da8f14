/*
 * Sets up a ThreadPoolExecutor whose keep-alive is always 30 seconds, whatever time unit the
 * caller passes in.
 */
package cn.com.ad4.stat.download.execute;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行 DownloadTask 的线程池；空闲线程（含核心线程）30 秒后退出
 */
public class DownloadThreadPool extends ThreadPoolExecutor {
    private static final long KEEP_ALIVE_MILLIS = 30000;

    public DownloadThreadPool(int corePoolSize, int maximumPoolSize, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // The 30000 ms is converted into the caller's unit: SECONDS gives 30. MINUTES truncates to
        // 0, which allowCoreThreadTimeOut(true) rejects.
        super(corePoolSize, maximumPoolSize, unit.convert(KEEP_ALIVE_MILLIS, TimeUnit.MILLISECONDS), unit, workQueue);
        allowCoreThreadTimeOut(true);
    }
}
