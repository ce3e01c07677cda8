/*
 * Carries the data of one movie download and turns the results of its download and decode
 * runnables into manager states. It builds both runnables itself and gives each one a reference to
 * this task, through which they fetch the URL, file name, campaign and checksum setting.
 * handleDownloadState and handleDecodeState update the Campaign's status and call
 * MovieManager.handleState, which queues the next step. A failed download is retried with a
 * growing delay until the campaign's try count reaches 3. The current thread field is read and
 * written under a lock on the shared manager.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;

import java.net.URL;

class MovieTask implements
		MovieDownloadRunnable.TaskRunnableDownloadMethods,
		MovieDecodeRunnable.TaskRunnableDecodeMethods {
	
	/**
	 * Static, so one manager reference is shared by every task; the constructor and
	 * initializeDownloaderTask both set it.
	 */
	private static MovieManager sMovieManager;

	private URL mMovieURL;
	private String mFilename = null;
	private Campaign mCampaign = null;
	private SettingsApp mSettingApp = null;

	private Runnable mDownloadRunnable;
	private Runnable mDecodeRunnable;

	private Thread mCurrentThread;
	
	/** Constructeur */
	public MovieTask(Context context) {
		mDownloadRunnable = new MovieDownloadRunnable(this);
		mDecodeRunnable = new MovieDecodeRunnable(context, this);

		sMovieManager = MovieManager.getInstance();

	}
	
	public void initializeDownloaderTask(MovieManager movieManager) {
		sMovieManager = movieManager;
	}
	
	void handleState(int state) {
		sMovieManager.handleState(this, state);
	}

	/**
	 * @return the mCampaign
	 */
	public Campaign getCampaign() {
		return mCampaign;
	}

	/**
	 * @param campaign the campaign to set
	 */
	public void setCampaign(Campaign campaign) {
		this.mCampaign = campaign;
	}
	
	public void setSettingApp(SettingsApp settingsApp){
		this.mSettingApp = settingsApp;
	}

	@Override
	public void setDownloadThread(Thread currentThread) {
		setCurrentThread(currentThread);
	}

	@Override
	public void setMovieDecodeThread(Thread currentThread) {
		setCurrentThread(currentThread);
	}

	@Override
	public void handleDecodeState(int state) {
		int outState;
		switch (state) {
		// A completed decode completes the task, a checksum or storage error ends it without retry,
		// and any other value counts as decode started.
		case MovieDecodeRunnable.DECODE_STATE_COMPLETED:
			outState = MovieManager.TASK_COMPLETE;
			this.mCampaign.setStatus(Campaign.Status.SDOWNLOAD);
			break;

		case MovieDecodeRunnable.DECODE_ERROR_CHECKSUM:
			outState = MovieManager.DOWNLOAD_FAILED_NO_RETRY;
			this.mCampaign.setStatus(Campaign.Status.ECHECKSUM);
			break;

		case MovieDecodeRunnable.DECODE_ERROR_STORAGE:
			outState = MovieManager.DOWNLOAD_FAILED_NO_RETRY;
			this.mCampaign.setStatus(Campaign.Status.ESAVE);
			break;

		default:
			outState = MovieManager.DECODE_STARTED;
			break;
		}

		handleState(outState);
	}

	@Override
	public boolean getCheckSum() {
		return this.mSettingApp.getChecksumActive();
	}

	@Override
	public String getFilename() {
		return this.mFilename;
	}

	@Override
	public Campaign getCampaignEntity() {
		return this.mCampaign;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	@Override
	public void handleDownloadState(int state) {
		int outState;

		switch (state) {
		case MovieDownloadRunnable.HTTP_STATE_FAILED_RETRY:
			this.mCampaign.setStatus(Campaign.Status.EDOWNLOAD);
			this.mCampaign.incrementTry();
			// Retry policy: after the increment, a count of 3 or more ends the download with no
			// retry and sends an analytics event; a lower count waits and then asks for a retry.
			if (this.mCampaign.getTry() >= 3) {
				outState = MovieManager.DOWNLOAD_FAILED_NO_RETRY;
				new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR,
						Analytics.EventCategory.Error, "2503",
						new StringBuilder(MovieTask.class.getSimpleName()).append(" - ").append(this.mCampaign.getCampaignCode()).append(" - ")
									.append(this.mCampaign.getPlacementCode()).toString(),
						BridaNoManager.getInstance().getUserInfos().getAppName());
			} else {
				outState = MovieManager.DOWNLOAD_FAILED;
				try {
					// The delay is 2^(count-1) minutes: a count of 1 waits 60,000 ms and a count
					// of 2 waits 120,000 ms. The wait runs on the download thread that called
					// back, so it holds one of the pool's two threads for the whole delay.
					Thread.sleep((long) (Math.pow(2, (this.mCampaign.getTry() - 1)) * 60.0 * 1000));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;

		case MovieDownloadRunnable.HTTP_STATE_COMPLETED:
			outState = MovieManager.DOWNLOAD_COMPLETE;
			this.mCampaign.setStatus(Campaign.Status.DOWNLOAD);

			break;

		default:
			outState = MovieManager.DOWNLOAD_STARTED;
			break;
		}

		handleState(outState);
	}
	
	public Thread getCurrentThread() {
		// Locks on the manager object shared by all tasks, so the getter and setter use one
		// monitor.
		synchronized(getsMovieManager()) {
			return mCurrentThread;
		}
	}
	
	private void setCurrentThread(Thread thread) {
		synchronized(getsMovieManager()) {
			mCurrentThread = thread;
		}
	}
	
	/**
	 * Synchronized on this task, so reading the static field and locking on it are separate steps.
	 */
	private synchronized MovieManager getsMovieManager() {
		return sMovieManager;
	}


	@Override
	public URL getMovieURL() {
		return mMovieURL;
	}
	
	public void setMovieURL(URL url) {
		mMovieURL = url;
	}

	@Override
	public String getFileName() {
		return mFilename;
	}

	@Override
	public String getCampaing() {
		// Used only to label analytics events.
		return mCampaign.toString();
	}

	public Runnable getHTTPDownloadRunnable() {
		return mDownloadRunnable;
	}
	
	public Runnable getMovieDecodeRunnable() {
		return mDecodeRunnable;
	}
}
