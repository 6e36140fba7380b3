import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/*
 * Interface class providing the following Publics methods to the Web Service Tester.  
 */

public interface WsTester {	
	
	
	/*getWsdlURL : Parameter 			: Web Service ID
	 *		       Functionality 		: Get the wsdl url of the service with the provided service id
	 *  	 	   Returns				: WSDL URL
	 */
	public  String getWsdlURL(String wsID) throws SQLException ;
	
	
	/* getWSOperationsList: Parameter 	: Web Service ID
	 * 						 Functionality : Get the list of operations associated with a ws
	 * 						 Returns 		: List of operations
	 */
	public List getWSOperationsList(String wsID) throws SQLException;
	
	  /* getSampleRequest: Parameter 	: serviceID, operationName
	 * 						 Functionality : Get sample inputrequest from database
	 * 						 Returns 		: Map of input parameters from sample request
	 */
	public Map getSampleRequest(String serviceID, String operationName) throws SQLException, IOException,
	ClassNotFoundException ;
	
	
	public String invokeOperation(String wsdlURL, String operationName, Map inputMap ) throws Exception ;
	
	
	//Status String gets the status of the web service, on getting from the getWSStatus() method
	public String getWsStatus() ;
		//Method for runtime invocation of the analyzer.
	public String runAnalyzer();

}//End of the Interface class.
