package net.dalrero.wsiValidation.dbConnection;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.dalrero.webservices.utils.impl.InputMetaDataObject;

/*
 * Class has the different functionalities which interacts with the database.
 * 1. Gets connection with database 
 * 2. Updates the database with the sample requests values
 * 3. Updates the database with the results after testing the Web Service
 */

public class DBConnectionImpl {

	// method for getting the corresponding wsdl url through it's id.
	// connection for selecting wsdlURL from the DB.
	public String getServiceURL(int serviceID) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException, SQLException,
			FileNotFoundException, IOException {
		String wsdlURL = null;
		Connection con = getConnection();
		Statement st = con.createStatement();
		ResultSet res = st
				.executeQuery("SELECT * FROM  erepos_service WHERE service_id="
						+ serviceID);
		while (res.next()) {
			wsdlURL = res.getString("service_url");
		}
		con.close();
		if (wsdlURL == null) {
			wsdlURL = "For the provided service ID, No service found. Please provide the valid ID";
			return wsdlURL;
		} else
			return wsdlURL;
	}

	// method for getting wsid of the corresponding wsdl url, registering the url if it is not stored yet
	
	public int getServiceID(String inputUrl) {

		int wsdlID = 0;
		Connection con = getConnection();
		try {
			PreparedStatement query = con.prepareStatement("SELECT  service_id FROM  erepos_service WHERE service_url=?");
			query.setString(1, inputUrl);
			ResultSet res = query.executeQuery();
			while (res.next()) {
				wsdlID = res.getInt("service_id");
			}
			// if no such service found, inserted to the table at the background
			if (wsdlID == 0) {
				String sql = "INSERT INTO erepos_service(service_url) VALUES(?)";
				PreparedStatement pstmt = con.prepareStatement(sql);
				pstmt.setString(1, inputUrl);
				int changedRows = pstmt.executeUpdate();

				if (changedRows > 0) {
					ResultSet reset = query.executeQuery();
					while (reset.next()) {
						wsdlID = reset.getInt("service_id");
					}
				} else
					wsdlID = 0;

			}
			con.close();

		}catch (Exception e){
			throw new RuntimeException(e);
		}finally {

			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return wsdlID;
	}
	
	
	//method for submitting the results of analyzer. Store the results in the repository
	public String submitAnalyzerResults(String service_id)
	 throws InstantiationException, IllegalAccessException,
    ClassNotFoundException, SQLException, FileNotFoundException, IOException {
	Connection con = getConnection();
	
	PreparedStatement ps = con.prepareStatement(
            "INSERT erepos_test(service_id,type,locality,sample_request,test_package,operation) VALUES("
                    + "?"+ ","+ "'VALIDATION'"+ ","+ "'SERVER'"+ ","+ "'null'"+ ","+ "'null'"+ ","+ "'null'"+")");
	ps.setString(1, service_id);
	ps.executeUpdate();
	con.close();
    System.out.println("1 row affected");
    
    String message=null;
	return message;

	}
	
	public void getWholeTable(String ser_id, String oper_Name) throws InstantiationException, IllegalAccessException,
    ClassNotFoundException, SQLException, FileNotFoundException, IOException {
		
		Connection con = getConnection();
		
		PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) AS rowcount FROM erepos_test WHERE service_id = ? AND operation=?");
		ps.setString(1, ser_id);
		ps.setString(2, oper_Name);
		ResultSet r = ps.executeQuery();
			r.next();
			int count = r.getInt("rowcount") ;
			r.close() ;
			con.close();
			System.out.println("MyTable has " + count + " row(s).") ;
	}
    //method for setting the map key & value for each operation and setting it in the database
	public String setOperationData(int Id, String operationName,
			Map<InputMetaDataObject, Object> inputMap)  throws InstantiationException,
			 IllegalAccessException, ClassNotFoundException,
			SQLException {
		String message=null;
try(Connection con = getConnection()){
		
		//  Converting the inputparameter map into byte array
        ByteArrayOutputStream bostream = new ByteArrayOutputStream() ;
        ObjectOutputStream serialize = new ObjectOutputStream(bostream);
        serialize.writeObject(inputMap);
        byte [] serializedInputMap = bostream.toByteArray();
        serialize.flush();
        serialize.close();
        
        PreparedStatement pstat = con.prepareStatement("SELECT COUNT(*) AS rowcount FROM erepos_test WHERE service_id = ? AND operation=?");
				pstat.setInt(1, Id);
				pstat.setString(2, operationName);
				ResultSet r = pstat.executeQuery() ;
				r.next();
				int count = r.getInt("rowcount") ;
				r.close();
				 System.out.println(count);
			//if there is already a record for this service and operation, it is updated.	 
			if (count>0){
				//Stored the serialized input map in the existing record of erepos_test
			PreparedStatement ps = con.prepareStatement("UPDATE erepos_test SET sample_request = ? WHERE service_id = ? AND operation=?");
			ps.setObject(1, serializedInputMap);
			ps.setInt(2, Id);
			ps.setString(3, operationName);
			ps.executeUpdate();
			message="The record in the Database has been updated";
			}
			else{
				
				//otherwise a new record is inserted
			    String sql = "INSERT INTO erepos_test(service_id,type,locality,sample_request,test_package,operation) VALUES(?,?,?,?,?,?)";
			    PreparedStatement pstmt = con.prepareStatement(sql);
			    pstmt.setInt(1, Id);
			    pstmt.setString(2,"VALIDATION");
			    pstmt.setString(3, "SERVER");
			    pstmt.setObject(4,serializedInputMap);
			    pstmt.setString(5, "TESTING");
			    pstmt.setString(6,operationName);
			    int changedRows  = pstmt.executeUpdate();
			    System.out.println(changedRows);
		        if(changedRows>0)
		        {
		        	message="The record in the Database has been inserted";
		        }
		        else
		        	message="Even insertion didn't take place";
		        
		       }//end else
		}//end try
				
		catch(Exception e){
			
			message="Exception "+e;
					
			}

	return message;
	}

	
	public String submitTestResults(int serviceID, String operationName, String result, String comments)
	{
		String message=null;
		int testid = getTestID(serviceID, operationName);
		if(testid!=-1){
		try(Connection con = getConnection()){
			
			int count=0;
			PreparedStatement pstat = con.prepareStatement("SELECT COUNT(*) AS rowcount FROM erepos_testresults WHERE test_id = ?");
					pstat.setInt(1, testid);
					ResultSet r = pstat.executeQuery() ;
					r.next();
					count = r.getInt("rowcount") ;
					r.close();
					 System.out.println(count);
				//if there are already results for this test, they are updated.	 
				if (count>0){
					PreparedStatement pstatment = con.prepareStatement("UPDATE erepos_testresults SET testtime=?, result=? , comments=? WHERE test_id = ?");
					java.sql.Timestamp sqlTimeStamp = new java.sql.Timestamp(new java.util.Date().getTime());
					pstatment.setTimestamp(1, sqlTimeStamp);
					pstatment.setString(2, result);
					pstatment.setString(3, comments);
					pstatment.setInt(4, testid);
					pstatment.executeUpdate();
					message="The results from the test has been submitted to the database. ";
					}
					else{
						
						//create a sql date object so we can use it in our INSERT statement
					    String sql = "INSERT INTO erepos_testresults(test_id,testtime,result,comments) VALUES(?,?,?,?)";
					    PreparedStatement pstmt = con.prepareStatement(sql);
					    pstmt.setInt(1, testid);
					    
					    java.sql.Timestamp sqlTimeStamp = new java.sql.Timestamp(new java.util.Date().getTime());
					    pstmt.setTimestamp(2,sqlTimeStamp);
					    pstmt.setString(3, result);
					    pstmt.setString(4, comments);
					    int changedRows  = pstmt.executeUpdate();
					    
					    System.out.println(changedRows);
					    if (changedRows>0)
				        	message="The analysis results have been submitted to the database in the result table";
				        else
				        	message="Even insertion didn't take place";
					   
				        
				       }//end else
				}//end try
						
				catch(Exception e){
					
					message="Exception "+e;
							
					}
		}
		else
			message="No test found in the database against this service & operation. Please make sure that there is a test before submitting the results";

		return message;
	}
	
	public int getTestID(int serviceID, String operationName)
		{
		int testID=-1;
		try (Connection con = getConnection())
		{
           PreparedStatement ps =con.prepareStatement("SELECT test_id FROM erepos_test WHERE service_id = ? AND operation=?");
           ps.setInt(1, serviceID);
           ps.setString(2, operationName);
           ResultSet rset = ps.executeQuery();
           while(rset.next()){
           testID = rset.getInt("test_id");
            	  }

           return testID;
		}
		catch(Exception e)
		{
			testID=-1;
		}
		return testID;

		}
		

		
	//gets the operation names against the service id provided
public List getWsOperations(String serviceID) throws InstantiationException, IllegalAccessException,
ClassNotFoundException, SQLException, FileNotFoundException, IOException {
List operationNameslist = new ArrayList();
String operationName = null;
Connection con = getConnection();
PreparedStatement ps = con.prepareStatement("SELECT * FROM  erepos_test WHERE service_id=?");
ps.setString(1, serviceID);
ResultSet res = ps.executeQuery();
while (res.next()) {
	operationName = res.getString("operation");
	operationNameslist.add(operationName);
}
con.close();
if (operationName == null) {
	operationName = "For the provided service ID, No service found. Please provide the valid ID";
	return operationNameslist;
} else
return operationNameslist;
}


//gets the stored sample requests against the operation name provided
	public List getSampleRequest(String operationName)
	{
		List list= new ArrayList();;
		try(Connection con = getConnection()){
		       //Retrieving the sample requests from the database
		     PreparedStatement ps =con.prepareStatement("SELECT sample_request FROM erepos_test WHERE operation = ?");
		     ps.setString(1, operationName);
		     ResultSet rset = ps.executeQuery();
		     while(rset.next()){
		     list.add(new ObjectInputStream(rset.getBinaryStream("sample_request")).readObject());
		     }

			}
			catch(Exception e)
			{
				 throw new RuntimeException(e);
			}
	
		
		return list;
		
		}
		
	
				
	
	// Generic method for establishing connection with any DB. 
	public Connection getConnection() {
		Connection con = null;
		try {
			// Constructing the configuration file path internally, so
			// passing of the parameters to the constructor is not required.
			String configPath = System.getenv("CATALINA_HOME")
					+ "/webapps/Configuration.properties";

			Properties properties = new Properties();
			try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
			String url = properties.getProperty("dbURL");
			String dbName = properties.getProperty("dbName");
			String driverName = properties.getProperty("driverName");
			String userName = properties.getProperty("userName");
			String password = properties.getProperty("password");
			Class.forName(driverName).newInstance();
			// Creating connection with database. Eg.
			// "jdbc:mysql://127.0.0.1:3306" is a mySQL DB url.
			con = DriverManager.getConnection(url + dbName, userName, password);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return con;
	}
	
  public static void main ( String [] args) throws FileNotFoundException, InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException, IOException {
	
	 DBConnectionImpl obj= new DBConnectionImpl();
  String  message =obj.getServiceURL(4);
	System.out.println(message);
	
	
  }
}
