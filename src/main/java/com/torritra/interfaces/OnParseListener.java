package com.torritra.interfaces;

/**
 * Told by MagAppZineApp.parseFeed, on the UI thread, that a parse of the publication feed ended,
 * whether or not it succeeded; the caller of parseFeed hands it in.
 */
public interface OnParseListener {

	/** The feed parse ended; what it stored can be read from the app. */
	public void onParseComplete();
}
