package com.bridano.sdkandroid.general;

import android.content.Context;

class MovieDecodeRunnable implements Runnable {

    // Constants that define the state of the decode
    public static final int DECODE_STATE_COMPLETED = 1;
    public static final int DECODE_ERROR_CHECKSUM = -2;
    public static final int DECODE_ERROR_STORAGE = -3;

    private final TaskRunnableDecodeMethods mMovieTask;
    private final Context mContext;

    /**
     * Interface that defines the methods that MovieDecodeRunnable uses to interact with its
     * controlling object. A Movie downloader must implement this interface and pass the object to
     * MovieDecodeRunnable.
     */
    public interface TaskRunnableDecodeMethods {

        /**
         * Sets the Thread that this instance is running on
         *
         * @param currentThread the current Thread
         */
        void setMovieDecodeThread(Thread currentThread);

        /**
         * Defines the actions for each state of the movie task.
         *
         * @param state The state being handled.
         */
        void handleDecodeState(int state);


        boolean getCheckSum();

        Campaign getCampaignEntity();

        String getFilename();
    }

    /**
     * This constructor creates an instance of MovieDecodeRunnable and stores in it a reference
     * to the movie task and the context.
     *
     * @param movieTask The stored movie task object
     */
    public MovieDecodeRunnable(Context context, TaskRunnableDecodeMethods movieTask) {
        mMovieTask = movieTask;
        mContext = context;
    }

    @Override
    public void run() {

        // Run the check at background priority
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        Campaign.Status statusDecode = Campaign.Status.ESAVE;
        if(mMovieTask.getCheckSum()) {
            statusDecode = ManageFile.saveMovieOnInternalStorage(mContext, mMovieTask.getCampaignEntity());
        }

        int state = DECODE_STATE_COMPLETED; // Tell the MovieTask the cycle is finished

        switch (statusDecode) {
            case ECHECKSUM :
                state = DECODE_ERROR_CHECKSUM;
                break;
            case ESAVE :
                state = DECODE_ERROR_STORAGE;
                break;
            case SDOWNLOAD:
                state = DECODE_STATE_COMPLETED;
                break;
        }

        mMovieTask.handleDecodeState(state);

        /*
         * Stores the current Thread in the movie task instance, so that the instance
         * can interrupt the Thread.
         */
        mMovieTask.setMovieDecodeThread(Thread.currentThread());
    }
}
