/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.bean;

/**
 * What a share was sent as: the service descriptor and the text.
 */
public class SocializeEntity {
	public final String descriptor;
	public final String content;

	public SocializeEntity(String descriptor, String content) {
		this.descriptor = descriptor;
		this.content = content;
	}
}
