package com.welvoto.support;

/**
 * Callback without arguments.
 */
public interface Delegate {
	void execute();
}
