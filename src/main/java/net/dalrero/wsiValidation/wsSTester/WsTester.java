/*
 * Declares the web service tester contract, keyed by an integer service ID: looking up the WSDL
 * URL, stored operation names and sample request, invoking an operation, and running the analyzer.
 */
package net.dalrero.wsiValidation.wsSTester;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface WsTester {
	
	/**
	 * WsTesterImp returns null when no service row matches, which RunWsTester checks before
	 * testing.
	 */
	public String getWsdlURL(int wsID) throws SQLException;
	public List getWSOperationsList(int wsID) throws SQLException;
	/**
	 * WsTesterImp returns an empty map when no stored row matches the ID and operation.
	 */
	public Map getSampleRequest(int wsID,String operName) throws SQLException, IOException, ClassNotFoundException ;
	public String testWsOperation(int wsID, String operName) throws Exception;
	public String runAnalyzer();

}
