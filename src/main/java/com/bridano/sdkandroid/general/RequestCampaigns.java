package com.bridano.sdkandroid.general;

/**
 * Has only getters, so fields stay at 0 or null until something else fills them.
 */
class RequestCampaigns {
	private int code;
	private Data data;
	private String error;
	private int ttl;

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the ttl
	 */
	public int getTtl() {
		return ttl;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @return the data
	 */
	public Data getData() {
		return data;
	}
}
