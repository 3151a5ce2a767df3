/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.exception;

/**
 * A failed sign-in; the stand-in's sign-in never fails, so nothing raises one.
 */
public abstract class SocializeException extends Exception {

	public abstract int getErrorCode();
}
