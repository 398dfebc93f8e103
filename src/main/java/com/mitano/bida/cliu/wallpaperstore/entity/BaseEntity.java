/*
 * Common reply envelope filled by Gson: a code, a message string, and a data payload whose type
 * each subclass fixes.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

public class BaseEntity<T> {
	private String code;
	private String msgstr;
	private T data;

	public String getCode() {
		return code;
	}

	public String getMsgstr() {
		return msgstr;
	}

	public T getData() {
		return data;
	}
}
