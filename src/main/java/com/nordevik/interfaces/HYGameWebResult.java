package com.nordevik.interfaces;

/**
 * The server's answer to one request, or null when the server could not be reached.
 */
public interface HYGameWebResult {
	void result(String res);
}
