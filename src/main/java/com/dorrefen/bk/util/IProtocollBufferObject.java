package com.dorrefen.bk.util;

import com.google.protobuf.GeneratedMessage;

/**
 * Interface to support protocol buffers within a model class
 */
public interface IProtocollBufferObject
{
	
	/**
	 * Method to convert from protocol buffers to a standard model class
	 */
	public void convertFromProtoBuf(GeneratedMessage pb);
	
	/**
	 * Method to convert from model class to protocol buffers
	 */
	public GeneratedMessage convertToProtoBuf();

}
