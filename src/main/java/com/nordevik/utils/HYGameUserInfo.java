/*
 * An unchanging account row, ordered newest login first.
 */
package com.nordevik.utils;

/**
 * One stored account. Sorting puts the most recent login first.
 */
public class HYGameUserInfo implements Comparable<HYGameUserInfo> {

	private final String username;
	private final String password;
	private final long loginTime;

	public HYGameUserInfo(String username, String password, long loginTime) {
		this.username = username;
		this.password = password;
		this.loginTime = loginTime;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public int compareTo(HYGameUserInfo other) {
		// The arguments are swapped, so times 100 and 200 sort as 200, 100.
		return Long.compare(other.loginTime, loginTime);
	}
}
