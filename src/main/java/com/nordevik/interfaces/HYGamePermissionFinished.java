/*
 * A signal with no data that permission handling has ended.
 */
package com.nordevik.interfaces;

public interface HYGamePermissionFinished {
	void onPermissionFinished();
}
