/*
 * Callback that a pushed page calls on the page that opened it; the order list reloads when it is
 * called.
 */
package com.mitano.bida.cliu.wallpaperstore.bdinterface;

public interface IFragmentBackClose {
	void close();
}
