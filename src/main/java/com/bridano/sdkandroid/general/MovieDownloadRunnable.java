/*
 * Downloads one movie over HTTP into a file in the app's private files directory, then reports a
 * single result code back to the task that owns it. The task passes itself in through the nested
 * interface, which supplies the URL, the file name and the campaign text used in analytics labels.
 * run() requests the URL, accepts only status 200 with type video/mp4, checks free space, and
 * streams the body to disk. Every failure path sends HTTP_STATE_FAILED_RETRY, often with an
 * analytics event. After the HTTP client is closed, it records its thread on the task and hands
 * over the state; the task decides whether to retry.
 */
package com.bridano.sdkandroid.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

class MovieDownloadRunnable implements Runnable {
    /**
     * An interface that defines methods that MovieTask implements. An instance of MovieTask passes itself to a MovieDownloadRunnable instance via this interface.
     */
    public interface TaskRunnableDownloadMethods {
        /**
         * Sets the MovieDownloadRunnable instance's Java Thread instance
         *
         * @param thread The current Thread
         */
        void setDownloadThread(Thread thread);

        /**
         * Defines the actions for each download state
         *
         * @param state The download state
         */
        void handleDownloadState(int state);

        /**
         * The address that run() requests; its string form builds the GET and appears in every log
         * and analytics label here.
         */
        URL getMovieURL();

        /**
         * Name given to openFileOutput, so it must be a plain file name inside the app's files
         * directory.
         */
        String getFileName();

        /**
         * Text appended to the analytics labels for save and space failures.
         */
        String getCampaing();
    }

    /**
     * Result codes handed to handleDownloadState; MovieTask maps COMPLETED to decoding and
     * FAILED_RETRY to a retry or a final failure.
     */
    public static final int HTTP_STATE_COMPLETED = 1;
    public static final int HTTP_STATE_FAILED_RETRY = 0;
    private final TaskRunnableDownloadMethods mMovieTask;

    public MovieDownloadRunnable(TaskRunnableDownloadMethods downloadTask) {
        mMovieTask = downloadTask;
    }

    @SuppressLint("WorldReadableFiles")
    @Override
    public void run() {
        // Starts as completed; only the branches below that assign HTTP_STATE_FAILED_RETRY change
        // it: a failed request, a bad status or type, too little space, or a file not saved.
        int state = HTTP_STATE_COMPLETED;
        // Lowers the pool thread's priority so a long download yields CPU to foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        // Concatenating with an empty string turns the URL into the text form HttpGet expects.
        HttpGet get = new HttpGet(mMovieTask.getMovieURL() + "");
        boolean error = true;
        try {
			/*
             * Requests the movie and checks the status and mime type of the response
			 */
            HttpResponse response = client.execute(get);

            final int statusCode = response.getStatusLine().getStatusCode();

            // Keeps only the type before any parameters, e.g. "video/mp4; charset=binary" becomes
            // "video/mp4". A response with no content type has the empty type, a bad type.
            String mediaType = response.getEntity() != null && response.getEntity().getContentType() != null ? response.getEntity().getContentType().getValue() : "";
            mediaType = mediaType.split(";")[0];
            mediaType = mediaType.trim();

            // The status is checked before the type, so a non-200 reply is reported as a
            // connection failure even if its type is also wrong.
            if (statusCode != HttpStatus.SC_OK) {
                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
                        Analytics.EventCategory.Error, "2501 : NSURLConnection failed",
                        new StringBuilder(MovieDownloadRunnable.class.getSimpleName()).append(" - ").append(mMovieTask.getMovieURL())
                                .append(" - ").append(statusCode).toString(),
                        BridaNoManager.getInstance().getUserInfos().getAppName());

                Logger.log(false, "com.bridano.sdkandroid", "Error " + statusCode + " while retrieving movie from " + mMovieTask.getMovieURL(), Logger.LOG_STATE.LOG_DEV);
            } else if (!mediaType.equals("video/mp4")) {
                Logger.log(false, "com.bridano.sdkandroid", "Error: Bad Mime Type, current one = " + mediaType + "; expected video/mp4", Logger.LOG_STATE.LOG_DEV);
                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
                        Analytics.EventCategory.Error, "1501 : Video not available",
                        new StringBuilder(MovieDownloadRunnable.class.getSimpleName()).append(" - ").append(mediaType)
                                .append(" - ").append(mMovieTask.getMovieURL()).toString(),
                        BridaNoManager.getInstance().getUserInfos().getAppName());
            } else {
                // Only this branch clears the flag; both failure branches above leave it set,
                // which routes them to the FAILED_RETRY assignment at the end of the outer if.
                error = false;
                Logger.log(false, "com.bridano.sdkandroid", "Success retrieving movie from " + mMovieTask.getMovieURL() + " with mime type = " + mediaType, Logger.LOG_STATE.LOG_DEV);
            }

            if (!error) {
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    Logger.log(false, "com.bridano.sdkandroid", "Testing available space", Logger.LOG_STATE.LOG_DEV);
                    // Free bytes on the partition that holds the app's files directory, where
                    // openFileOutput writes.
                    long avail = BridaNoManager.getInstance().getActivity().getApplicationContext().getFilesDir().getFreeSpace();

                    // Requires twice the body size plus 1 KB, e.g. a 10,000,000-byte movie needs
                    // 20,001,024 free bytes. HttpEntity reports -1 when the length is unknown,
                    // which lowers the bar to 1,022 bytes.
                    if (avail >= entity.getContentLength() * 2 + 1024) {
                        OutputStream output = null;
                        // Copies in 512-byte chunks; read returns how many bytes were filled, and
                        // only that many are written.
                        byte data[] = new byte[512];
                        InputStream inputStream = entity.getContent();

                        try {
                            // On API 15 alone the file is created world-readable; every other
                            // level gets a private file.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                output = new BufferedOutputStream(BridaNoManager.getInstance().getActivity().getApplicationContext().openFileOutput(mMovieTask.getFileName(), Context.MODE_WORLD_READABLE));
                            } else {
                                output = new BufferedOutputStream(BridaNoManager.getInstance().getActivity().getApplicationContext().openFileOutput(mMovieTask.getFileName(), Context.MODE_PRIVATE));
                            }
                            int count;

                            // An IOException from read or write is not caught by the inner catch;
                            // the inner finally closes the streams first, then the outer catch
                            // aborts the request and marks failure.
                            while ((count = inputStream.read(data, 0, data.length)) != -1) {
                                output.write(data, 0, count);
                            }
                        } catch (FileNotFoundException e) {
                            // No file was written, so the download has failed.
                            state = HTTP_STATE_FAILED_RETRY;
                            new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
                                    Analytics.EventCategory.Error, "3503 : Video file save failed",
                                    new StringBuilder(MovieDownloadRunnable.class.getSimpleName()).append(" - ").append(mMovieTask.getCampaing()).toString(),
                                    BridaNoManager.getInstance().getUserInfos().getAppName());
                        } finally {
                            // Cleanup runs only when the file was opened; closing the buffered
                            // stream flushes its last bytes to disk.
                            if (output != null) {
                                try {
                                    output.close();
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    entity.consumeContent();
                                } catch (IOException e) {
                                    // The last bytes may not have reached the file.
                                    state = HTTP_STATE_FAILED_RETRY;
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Too little space: nothing is written and the task is told to retry.
                        state = HTTP_STATE_FAILED_RETRY;
                        new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
                                Analytics.EventCategory.Error, "1504 : Memory warning",
                                new StringBuilder(MovieDownloadRunnable.class.getSimpleName()).append(" - ")
                                        .append(BridaNoManager.getInstance().getGameId()).append(" - ")
                                        .append(Build.MODEL).append(" - ").append(Build.VERSION.SDK_INT).append(" - ").append(BridaNoManager.getInstance().getSdkVersion())
                                        .append(" - ").append(mMovieTask.getCampaing()).toString(),
                                BridaNoManager.getInstance().getUserInfos().getAppName());
                    }
                }
            } else {
                // Reached for a bad status or a bad type, which have already been logged above.
                state = HTTP_STATE_FAILED_RETRY;
            }
        } catch (IOException e) {
            // Aborting releases the connection so the client can be closed below.
            get.abort();
            state = HTTP_STATE_FAILED_RETRY;
            Logger.log(false, "com.bridano.sdkandroid", "Error while retrieving movie from " + mMovieTask.getMovieURL(), Logger.LOG_STATE.LOG_DEV);
        } catch (IllegalStateException e) {
            get.abort();
            state = HTTP_STATE_FAILED_RETRY;
            Logger.log(false, "com.bridano.sdkandroid", "Error while retrieving movie from " + mMovieTask.getMovieURL() + " illegalstateexception", Logger.LOG_STATE.LOG_DEV);
        } finally {
            // Runs on every path, so each run builds and closes its own client; a retry gets a
            // fresh one.
            client.close();
        }


        // The thread is recorded only after the work ends, just before the state is handed over on
        // this same thread.
        mMovieTask.setDownloadThread(Thread.currentThread());
        mMovieTask.handleDownloadState(state);
    }
}
