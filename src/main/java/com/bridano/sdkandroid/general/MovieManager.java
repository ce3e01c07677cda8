/*
 * Owns the movie pipeline for the process: a singleton built in the static initializer runs
 * download work and decode work on two separate thread pools. startDownload fills a MovieTask,
 * links it to the manager, and queues its download runnable. Tasks then call handleState from pool
 * threads; that method reacts to each state by queueing the next step or posting the state to the
 * main thread. A failed download is resubmitted as the same runnable, and a finished download
 * moves to the decode pool. Because both work queues are unbounded, each pool runs at most its
 * core number of threads.
 */
package com.bridano.sdkandroid.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MovieManager {
    public static final int DOWNLOAD_COMPLETE = 2;
    public static final int DOWNLOAD_STARTED = 1;
    public static final int DECODE_STARTED = 3;
    public static final int TASK_COMPLETE = 4;
    public static final int DOWNLOAD_FAILED = -2;
    public static final int DOWNLOAD_FAILED_NO_RETRY = -1;
    /**
     * Two downloads at once; the maximum of four is never reached, since an executor with an
     * unbounded queue adds threads only up to the core size.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final int MAXIMUM_POOL_SIZE = 4;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    /**
     * Fixes the decode pool size to the processor count at class load.
     */
    private static int NUMBER_OF_CORES;
    private static MovieManager sInstance;

    static {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;
        NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
        sInstance = new MovieManager();
    }

    /**
     * startDownload reuses a task from here when one is present, otherwise it builds a new one.
     */
    private final Queue<MovieTask> mMovieTaskWorkQueue;
    private final ThreadPoolExecutor mDownloadThreadPool;
    private final ThreadPoolExecutor mDecodeThreadPool;
    private Handler mHandler;

    private MovieManager() {
        final BlockingQueue<Runnable> downloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        final BlockingQueue<Runnable> decodeWorkQueue = new LinkedBlockingQueue<Runnable>();
        mMovieTaskWorkQueue = new LinkedBlockingQueue<MovieTask>();
        mDownloadThreadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, downloadWorkQueue);
        mDecodeThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, decodeWorkQueue);
        // Built here so any pool thread can post to the main thread through it.
        mHandler = new MyHandler();
    }

    public static MovieManager getInstance() {
        return sInstance;
    }

    /**
     * Returns the task at once; the download runs later on a pool thread. If movieURL is
     * malformed, the exception is printed and the task keeps whatever URL it already held.
     */
    public static MovieTask startDownload(Context context, String movieURL, String filename, Campaign campaign, SettingsApp settingsApp) {
        MovieTask downloadTask = sInstance.mMovieTaskWorkQueue.poll();
        if (null == downloadTask) {
            downloadTask = new MovieTask(context);
        }

        try {
            downloadTask.setMovieURL(new URL(movieURL));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        downloadTask.setFilename(filename);
        downloadTask.setCampaign(campaign);
        downloadTask.setSettingApp(settingsApp);

        // Links the task to this manager before its runnable is queued, so the runnable's
        // callbacks reach handleState.
        downloadTask.initializeDownloaderTask(sInstance);
        sInstance.mDownloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());
        return downloadTask;
    }

    @SuppressLint("HandlerLeak")
    public void handleState(MovieTask downloadTask, int state) {
        switch (state) {
            case DOWNLOAD_FAILED:
                /*
                 * Restarts the download of movie
				 */
                mDownloadThreadPool.execute(downloadTask.getHTTPDownloadRunnable());
                break;
            case DOWNLOAD_COMPLETE:
				/*
				 * Start verification of movie
				 */
                Logger.log(false, "com.bridano.sdkandroid", "[MovieManager] Checking video checksum. Proceding...", Logger.LOG_STATE.LOG_DEV);
                // Decoding runs on its own pool, so checksum work does not hold up a download
                // thread.
                mDecodeThreadPool.execute(downloadTask.getMovieDecodeRunnable());
                break;
            case TASK_COMPLETE:
				/*
				 * Task complete
				 */
                Logger.log(false, "com.bridano.sdkandroid", "[MovieManager] Task complete", Logger.LOG_STATE.LOG_DEV);
                // The message carries the state as its what field and the task as its obj field.
                mHandler.obtainMessage(state, downloadTask).sendToTarget();
                // Called on the decode thread that finished, not on the main thread.
                BridaNoManager.getInstance().getBridaNoCallBack().bridaNoCampaignsUpdate();
                break;

            default:
			/*
             * Movie tasks is not complete, pass the current state back to the
			 * main thread
			 */
                mHandler.obtainMessage(state, downloadTask).sendToTarget();
                break;
        }
    }

    private static class MyHandler extends Handler {
        public MyHandler() {
            // Bound to the main looper, so messages sent from pool threads are delivered on the
            // main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message inputMessage) {
            super.handleMessage(inputMessage);
        }
    }
}
