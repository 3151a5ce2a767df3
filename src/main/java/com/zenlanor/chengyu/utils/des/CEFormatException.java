/*
 * An IOException subtype whose only addition is a message constructor.
 */
package com.zenlanor.chengyu.utils.des;

import java.io.IOException;

public class CEFormatException extends IOException {

	public CEFormatException(String msg) { super(msg); }
}
