/*
 * A plain holder of one version's fields, set and read directly.
 */
package com.zenlanor.chengyu;

public class Version {
	public String version;
	public String download;
	public boolean required;
	public String created;
	public String info;
}
