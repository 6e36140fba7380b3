/*
 * Serves a web service tester from database tables. getWsdlURL reads a service's URL from
 * erepos_service, while getWSOperationsList and getSampleRequest read operation names and
 * Java-serialized input maps from erepos_test. invokeOperation then sends such a map to an
 * operation through WebServiceClientImpl. Each database method opens its own DBConnectionImpl
 * connection and closes it after reading, so the methods share no state; only the service ID ties
 * their calls together. runAnalyzer and getTestTable run the WS-I analyzer against a
 * Configuration.properties path under CATALINA_HOME and return or print the parsed report summary.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrero.webservices.utils.WebServiceClient;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;
import net.dalrero.webservices.utils.impl.WebServiceClientImpl;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;
import net.dalrero.wsianalyzer.WsiAnalyzerExecutionImpl;
import net.dalrero.xmlparser.ReportParserImpl;

public class WsTesterImp implements WsTester {
	
	public Map getSampleRequest(String wsID, String operationName) throws SQLException, IOException,
			ClassNotFoundException {
		Map inputMap = new HashMap();
		DBConnectionImpl dbhandle = new DBConnectionImpl();
		Connection con = dbhandle.getConnection();
		PreparedStatement ps = con.prepareStatement("SELECT * FROM erepos_test WHERE service_id = ? AND operation=?");
		ps.setString(1, wsID);
		ps.setString(2, operationName);
		ResultSet rset = ps.executeQuery();
		// If several rows match the service and operation, each blob is deserialized in turn and
		// the last one wins; with no rows the empty HashMap from above is returned.
		while (rset.next()) {
			InputStream is = rset.getBlob("sample_request").getBinaryStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			// The stored object must be a HashMap, or the cast throws ClassCastException.
			inputMap = (HashMap)ois.readObject();
		}
		con.close();
		return inputMap;

	}
	
	
	public List getWSOperationsList(String wsID) throws SQLException {
		List operationNameslist = new ArrayList();
		String operationName = null;
		DBConnectionImpl dbhandle = new DBConnectionImpl();
		Connection con = dbhandle.getConnection();
		PreparedStatement ps = con.prepareStatement("SELECT * FROM  erepos_test WHERE service_id=?");
		ps.setString(1, wsID);
		ResultSet res = ps.executeQuery();
		// Adds one entry per erepos_test row, so an operation stored in several rows appears
		// several times; no rows yields an empty list.
		while (res.next()) {
			operationName = res.getString("operation");
			operationNameslist.add(operationName);
		}
		con.close();
		return operationNameslist;
	}


	public String getWsStatus() {
		return null;
	}


	public String getWsdlURL(String wsID) throws SQLException {
		
			String wsdlURL = null;
			DBConnectionImpl dbhandle = new DBConnectionImpl();
			Connection con = dbhandle.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT * FROM  erepos_service WHERE service_id=?");
			ps.setString(1, wsID);
			ResultSet res = ps.executeQuery();
			// When several rows match, the last service_url read is kept.
			while (res.next()) {
				wsdlURL = res.getString("service_url");
			}
			con.close();
			// A missing service, or a null service_url column, returns this message text in place
			// of a URL.
			if (wsdlURL == null) {
				wsdlURL = "For the provided service ID, No service found. Please provide the valid ID";
				return wsdlURL;
			} else
			return wsdlURL;
		
	}


	
	/**
	 * Builds a new client for the WSDL on every call and returns the operation's response as text.
	 */
	public String invokeOperation(String wsdlURL, String operationName, Map inputMap)  throws Exception {
		WebServiceClient wsClient = new WebServiceClientImpl(
		wsdlURL);
		String res = wsClient.invokeOperation(operationName,
				inputMap);
		
		return res;
	}
	
	
	public String runAnalyzer(){
		
		// Uses the same Configuration.properties path that DBConnectionImpl.getConnection reads,
		// built from the CATALINA_HOME environment variable.
		String wsdlURL= null; String configPath = System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties";
				
		//Executing the Analyzer at the run time. Wsdl location is provided
		WsiAnalyzerExecutionImpl wsiae= new WsiAnalyzerExecutionImpl();
		wsiae.executeAnalyzer(wsdlURL, configPath);
		
		//Calling the report parser class.
		ReportParserImpl rp= new ReportParserImpl();
		String summaryResult = rp.parseAnalyzerReportResult(configPath);
		
		return summaryResult;
	}
	
	public  void getTestTable() throws Exception
	{
		
		DBConnectionImpl dbobj= new DBConnectionImpl();
		Connection con = dbobj.getConnection();
		Statement st = con.createStatement();
        String operation=null;
        Map <InputMetaDataObject, Object>inputMap= new HashMap<InputMetaDataObject, Object>();
        	String url1="http://api.bioinfo.no/wsdl/ELMMatcher.wsdl";
        	// getServiceID inserts the URL into erepos_service if it is absent, so this lookup can
        	// add a row.
        	int wsID = dbobj.getServiceID(url1);
		ResultSet res= st.executeQuery("SELECT * FROM  erepos_test WHERE service_id="+wsID);
        // Only the operation and input map of the last matching row survive the loop and feed the
        // single invocation below; with no rows, operation stays null and the map stays empty.
        while(res.next()){
         int serviceid= res.getInt("service_id");
         operation= res.getString("operation");
         InputStream  is = res.getBlob("sample_request").getBinaryStream();
         ObjectInputStream ois = new ObjectInputStream(is);
         inputMap= (HashMap)ois.readObject();
        }
        con.close();
		
        String wsdl="http://api.bioinfo.no/wsdl/ELMMatcher.wsdl";
        WebServiceClient wsClient= new WebServiceClientImpl(wsdl);
        String response=wsClient.invokeOperation(operation, inputMap);
        
        System.out.println(response);
        
		String configPath = System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties";

		//Executing the Analyzer at the run time. Wsdl location is provided
		WsiAnalyzerExecutionImpl wsiae= new WsiAnalyzerExecutionImpl();
		// The analyzer runs first so that the report parser below has its results to summarize.
		wsiae.executeAnalyzer(wsdl, configPath);
		
		//Calling the report parser class.
		ReportParserImpl rp= new ReportParserImpl();
		String summaryResult = rp.parseAnalyzerReportResult(configPath);
		System.out.println("--------------------------------------------------");
		System.out.println(summaryResult);
}
	/**
	 * Runs getTestTable directly as a standalone check.
	 */
	public static void main (String[] args) throws Exception
	{
		WsTesterImp obj= new WsTesterImp();
		obj.getTestTable();
		
}
}
