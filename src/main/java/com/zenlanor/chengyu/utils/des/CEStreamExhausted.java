/*
 * An IOException subtype with only a no-argument constructor, carrying no message.
 */
package com.zenlanor.chengyu.utils.des;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
	
	public CEStreamExhausted() {}
}
