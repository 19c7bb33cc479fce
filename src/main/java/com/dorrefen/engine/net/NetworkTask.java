/*
 * Network job whose pre and post hooks do nothing unless overridden.
 */
package com.dorrefen.engine.net;

public abstract class NetworkTask {

	public void onPreExecute() {
	}

	public void onPostExecute() {
	}

	public abstract void doNetwork() throws NetworkException, NetworkClientCommand;
}
