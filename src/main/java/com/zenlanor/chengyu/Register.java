package com.zenlanor.chengyu;

import java.io.Serializable;

/**
 * The scores the server returns on register and profile.
 */
public class Register implements Serializable {
	private static final long serialVersionUID = 1L;
	public int integral;
	public int onlineIntegral;
	public int offlineIntegral;
	public int liveIntegral;
}
