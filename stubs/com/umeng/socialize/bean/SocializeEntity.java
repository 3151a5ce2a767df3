/*
 * Plain stand-in for the Umeng share and sign-in service (not rebuilt), written for this
 * project from its callers: sign-in always completes, a share always reports its result.
 */
package com.umeng.socialize.bean;

/**
 * What a share was sent as, handed to the share's listener.
 */
public class SocializeEntity {
}
