/*
 * Checked exception for URL resolution failures, carrying an integer code that defaults to 0.
 */
package com.bilibili.player.drm;

public class UrlHandleException extends Exception {
	private int mCode = 0;

	public UrlHandleException() {
	}

	public UrlHandleException(String message) {
		super(message);
	}

	public UrlHandleException(String message, Throwable cause) {
		super(message, cause);
	}

	public UrlHandleException(Throwable cause) {
		super(cause);
	}

	public UrlHandleException(int code){
		mCode = code;
	}

	public UrlHandleException(int code, String message, Throwable cause){
		super(message, cause);
		mCode = code;
	}

	public int getCode(){
		return mCode;
	}

	/**
	 * Codes of zero or below mean abort, including the default left by every constructor that
	 * takes no code; only a positive code returns false.
	 */
	public boolean shouldAbort(){
		return mCode <= 0;
	}
}
