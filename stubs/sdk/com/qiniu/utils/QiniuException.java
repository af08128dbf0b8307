// Stand-in for the old qiniu upload client (not served): a failed upload, with the HTTP status
// (or -1 when no answer came) and the reason.
package com.qiniu.utils;

public class QiniuException extends Exception {

	public final int code;

	public QiniuException(int code, String reason, Throwable cause) {
		super(reason, cause);
		this.code = code;
	}
}
