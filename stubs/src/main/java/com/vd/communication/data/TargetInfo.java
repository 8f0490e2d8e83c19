// Stand-in for the server protocol's target info: how the client treats the target's file.
package com.vd.communication.data;

import java.util.Map;

public class TargetInfo {

	private final boolean oneOff;
	private final boolean doNotWrite;
	private final boolean text;
	private final long cacheTime;
	private final Map<String, String> requestParams;

	/** cacheTime: until when (milliseconds) the server keeps the target's content. */
	public TargetInfo(boolean oneOff, boolean doNotWrite, boolean text, long cacheTime, Map<String, String> requestParams) {
		this.oneOff = oneOff;
		this.doNotWrite = doNotWrite;
		this.text = text;
		this.cacheTime = cacheTime;
		this.requestParams = requestParams;
	}

	public boolean isOneOff() {
		return this.oneOff;
	}

	public boolean isDoNotWrite() {
		return this.doNotWrite;
	}

	public boolean isText() {
		return this.text;
	}

	public long getCacheTime() {
		return this.cacheTime;
	}

	public Map<String, String> getRequestParams() {
		return this.requestParams;
	}
}
