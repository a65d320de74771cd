package com.welvoto.support;

/**
 * Callback with one argument.
 */
public interface DelegateData<T> {
	void execute(T data);
}
