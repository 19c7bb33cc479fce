/*
 * Contract for running a NetworkTask, passing along a closability flag.
 */
package com.dorrefen.engine.net;

public interface IRunNetworkTask {
	public void runNetworkTask(NetworkTask pNetworkTask, boolean isClosable);
}
