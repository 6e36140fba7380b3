package net.dalrero.webservices.utils;

import java.util.Map;

import net.dalrero.webservices.utils.impl.InputMetaDataObject;

/*
 * Interface for invoking an operation of a web service described by a WSDL.
 */
public interface WebServiceClient {

	//Sends the input map as the operation's request and returns the response envelope
	public String invokeOperation(String operationName, Map<InputMetaDataObject, Object> inputMap) throws Exception;
}
