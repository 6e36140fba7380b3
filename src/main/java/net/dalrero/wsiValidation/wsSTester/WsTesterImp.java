package net.dalrero.wsiValidation.wsSTester;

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
import net.dalrero.webservices.utils.impl.WebServiceClientImpl;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;
import net.dalrero.wsianalyzer.WsiAnalyzerExecutionImpl;
import net.dalrero.xmlparser.ReportParserImpl;

/**
 * This class implements the WS Tester methods
 *
 */
public class WsTesterImp implements WsTester {
	/**
	 * This method get the sample request (Input Message) for each WSDL Operation
	 * from the database and return the sample request as a Map 
	 */
	public Map getSampleRequest(int wsID, String operationName) throws SQLException, IOException, ClassNotFoundException 
	{   
	    Map inputMap = new HashMap();
	    DBConnectionImpl dbhandle = new DBConnectionImpl();
        Connection con = dbhandle.getConnection();
        PreparedStatement ps = con.prepareStatement("SELECT * FROM erepos_test WHERE service_id = ? AND operation=?");
        ps.setInt(1,wsID);
        ps.setString(2,operationName);
        ResultSet rset = ps.executeQuery();   
        while(rset.next()){
            InputStream is = rset.getBlob("sample_request").getBinaryStream();
            ObjectInputStream objinputstream = new ObjectInputStream(is);
            inputMap = (HashMap)objinputstream.readObject();
        }
        con.close();
		return inputMap;
	}
	
	/**
	 * This method will get all the WSDL operations for the given service ID
	 */
	public List getWSOperationsList(int wsID) throws SQLException 
	{
        List operationNameslist = new ArrayList();
        String operationName = null;
        DBConnectionImpl dbhandle = new DBConnectionImpl();
        Connection con = dbhandle.getConnection();
        Statement st = con.createStatement();
        ResultSet res = st.executeQuery("SELECT * FROM  erepos_test WHERE service_id="+wsID);
        while(res.next()) {
            //Collect the operations stored for the service ID

            operationName = res.getString("operation");
            operationNameslist.add(operationName);
        }      
        con.close();
		return operationNameslist;
	}
	/**
	 * This method will return the WSDL URL for the corresponding ID. This method will take one parameter 
	 * which is ID and will search the database and returns the WSDL Url for the corresponding ID.
	 */
	public String getWsdlURL(int wsID) throws SQLException {
        String wsdlURL = null;
        int id = 0;
        DBConnectionImpl dbhandle = new DBConnectionImpl();
        Connection con = dbhandle.getConnection();
        Statement st = con.createStatement();
        ResultSet res = st.executeQuery("SELECT * FROM  erepos_service WHERE service_id="+wsID);
        while(res.next()) {
            //Retrieve the WSDL URL of the service with the given ID

            wsdlURL = res.getString("service_url");
            id = res.getInt(1);
            System.out.println(id);
        }      
        con.close();
		return wsdlURL;
	}
	/**
	 * This method will take WSDL URL, WSDL Operation and sample request for 
	 * the WSDL operation and invokes that operation and returns the result.
	 */
	public String testWsOperation(String wsdlURL, String operationName, Map inputMap) 
	throws Exception {
        WebServiceClient wsClient = new WebServiceClientImpl(wsdlURL);
        String res = wsClient.invokeOperation(operationName, inputMap);
		return res;
	}
	/**
	 * This method will run analyzer and returns the result message as a 
	 * string
	 */
	public String runAnalyzer() 
	{   
	    String wsdlURL = null ;
	    String configPath = System.getenv("CATALINA_HOME")+"/webapps/Configuration.properties";
	    //Do Analyzer Test here and return message as a string
        WsiAnalyzerExecutionImpl wsiae = new WsiAnalyzerExecutionImpl();
        wsiae.executeAnalyzer(wsdlURL, configPath);
        ReportParserImpl rp = new ReportParserImpl();
        String summaryResult = rp.parseAnalyzerReportResult(configPath);
		return summaryResult;
	}
	
	/**
	 * This method will test the Input WSDL Operation of the service with the given ID:
	 * it invokes the operation with its stored sample request, runs the analyzer and
	 * returns the summary result
	 */
	public String testWsOperation(int wsID, String operationName) throws Exception{
		
		DBConnectionImpl dbobj = new DBConnectionImpl();
		Connection con = dbobj.getConnection();
		con.close();
		String wsdl = getWsdlURL(wsID);

    	Map inputMap = getSampleRequest(wsID,operationName);
	    WebServiceClient wsClient = new WebServiceClientImpl(wsdl);
	    String response = wsClient.invokeOperation(operationName, inputMap);
	    System.out.println(response); 
    
		
	    String configPath = System.getenv("CATALINA_HOME")+"/webapps/Configuration.properties";
	    WsiAnalyzerExecutionImpl wsiae = new WsiAnalyzerExecutionImpl();
	    wsiae.executeAnalyzer(wsdl, configPath);
	    ReportParserImpl rp = new ReportParserImpl();
	    String summaryResult = rp.parseAnalyzerReportResult(configPath);

		return summaryResult;
	}
	/**
	 * This method reads the stored operation and sample request for the given
	 * service ID and prints them. It always returns false.
	 */
	public Boolean testWebServiceOperation(int id) throws Exception{
		 
		
		Boolean result = false;
		DBConnectionImpl dbimpl = new DBConnectionImpl();
    	Connection con = dbimpl.getConnection();
    	Statement st = con.createStatement();	
    	
    	
    	String wsdl;
    	String operation = null ;
    	Map inputMap= new HashMap();
    	InputStream is;
    	
    	
    	ResultSet res = st.executeQuery("SELECT * FROM  erepos_test WHERE service_id="+id);
    	while(res.next()) {
    		//Read the operation and its sample request stored for the service ID
    		res.getInt("service_id");
    		operation = res.getString("operation");
    		is = res.getBlob("sample_request").getBinaryStream();
    	   	
    		ObjectInputStream objinputstream = new ObjectInputStream(is);
    		inputMap = (HashMap)objinputstream.readObject();
    		
    		
    		
    	}
    	con.close();
    	wsdl = dbimpl.getServiceURL(id);
    	System.out.println(id);
    	System.out.println(operation);

    	
		return result;

	
	}

	
	
}
