package net.dalrero.xmlparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import net.dalrero.wsiValidation.beans.FailureDetailBean;
import net.dalrero.wsiValidation.beans.FailureMessageBean;

import org.apache.xmlbeans.XmlException;
import org.wsI.testing.x2004.x07.report.Artifact;
import org.wsI.testing.x2004.x07.report.FailureDetail;
import org.wsI.testing.x2004.x07.report.ReportDocument;

/**
 * This class implements the parsing methods and parse the WsiAnalyzer report file
 *
 */
public class ReportParserImpl implements ReportParser {
	String configPath = System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties";
	/**
	 * This method will take one parameter which is the path of the configuration file of the
	 * servlet. This method will get the analyzer report file path from configuration file 
	 * and then parse the warning from the analyzer report file and return list of the warning
	 * messages as an object of FailureDetailBean.
	 */
	public FailureDetailBean[] parseAnalyzerReportWarnings(String configPath){
		
		FailureDetailBean[] warningBean = new FailureDetailBean[1];
		warningBean[0]= new FailureDetailBean() ;
		warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		try{
	    	Properties properties = new Properties();
	    	try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
		    String reportFile = properties.getProperty("analyzer_Input_ReportFile");
		    ReportDocument reportDoc = ReportDocument.Factory.parse(new File(reportFile));
			String queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "//wsi:artifact[@type='description']";
			Artifact description = (Artifact)(reportDoc.selectPath(queryExpression)[0]);
			queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "$this//wsi:failureDetail";
			FailureDetail[] failures = (FailureDetail[])description.selectPath(queryExpression);
			warningBean = new FailureDetailBean[failures.length];
			System.out.println(warningBean.length);
			for (int l=0;l<failures.length;l++)
			{
				warningBean[l] = new FailureDetailBean();
				warningBean[l].setFailureDetail(failures[l].toString());
			}
		}
		catch(XmlException e){
			warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		}
		catch(IOException e){
			warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		}
		catch(ClassCastException e){
			warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		}
		
		return warningBean;
		
	}
	/**
	 * This method will take one parameter which is the path of the configuration file of the 
	 * servlet. This method will get the analyzer report file path from configuration file and 
	 * get the contents of the report file and parse the errors from the analyzer report file 
	 * and will return array of error messages as an object FailureMessageBean.
	 */
	public FailureMessageBean[] parseAnalyzerReportErrors(String configPath) {
	
		FailureMessageBean[] fbean = new FailureMessageBean[1];
		fbean[0]= new FailureMessageBean() ;
		fbean[0].setFailureMessage("There are errors in the WSDL file");
		Object[] messages;
		try{
			Properties properties = new Properties();
	    	try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
		    String reportFile = properties.getProperty("analyzer_Input_ReportFile");
			ReportDocument reportDoc = ReportDocument.Factory.parse(new File(reportFile));
			String queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "//wsi:artifact[@type='description']";
			Artifact description = (Artifact)(reportDoc.selectPath( queryExpression)[0]);
			queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "$this//wsi:failureMessage";
			messages = description.selectPath(queryExpression);
			fbean = new FailureMessageBean[messages.length];
			for (int l=0;l<messages.length;l++)
			{   
				fbean[l] = new FailureMessageBean();
				fbean[l].setFailureMessage(messages[l].toString());	

			}
		}
		catch(XmlException e){
			fbean[0].setFailureMessage(e.getMessage());
		}
		catch(IOException e){
			fbean[0].setFailureMessage(e.getMessage());
		}
		catch(ClassCastException e){
			fbean[0].setFailureMessage("There are no failures messages found");
		}

		return fbean;
	}
	 /**
	  * This method will parse summary result from the analyzer report file and return as a string
	  */
    public String parseAnalyzerReportResult(String configPath){
    	
    	String summaryResult = null;
    	try{
    		Properties properties = new Properties();
    		try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
    		String reportFile = properties.getProperty("analyzer_Input_ReportFile");
    		ReportDocument reportDoc = ReportDocument.Factory.parse(new File(reportFile));
    		summaryResult = reportDoc.getReport().getSummary().getResult().toString();
    	}
    	catch(NullPointerException e){
    		summaryResult = "Summary Results not found";
    	}
    	catch(FileNotFoundException e){
    		summaryResult = "Summary Results not found";
    	}
    	catch(IOException e){
    		summaryResult = "Summary Results not found";
    	}
    	catch(XmlException e){
    		summaryResult = "Summary Results not found";
    	}
    	return summaryResult;
    	
    }
    /**
     * This method will return result of summary result and return the value as an integer
     */
    public int getAnalyzerReportResult(String configPath){
    
    	String summaryResult = null;
    	int result=1;
    	try{
    		Properties properties = new Properties();
    		try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
    		String reportFile = properties.getProperty("analyzer_Input_ReportFile");
    		ReportDocument reportDoc = ReportDocument.Factory.parse(new File(reportFile));
    		summaryResult = reportDoc.getReport().getSummary().getResult().toString();
    		if("passed".equals(summaryResult)){
    			result = 0;
    		}
    		else{
    		    result = 1;	
    		}
    	}
    	catch(NullPointerException e){
    		result = 1;
    	}
    	catch(FileNotFoundException e){
    		result = 1;
    	}
    	catch(IOException e){
    		result = 1;
    	}
    	catch(XmlException e){
    		 result = 1;
    	}
    

    	return result;
    }
  /**
   * This method will take one parameter which is the path of the configuration 
   * file of the servlet. This method will get the report file path from 
   * the configuration file and parse the message errors from the report file and return
   * the list of messages as an object of FailueMessageBean
   */
	public FailureMessageBean[] parseMonitorReportErrors(String configPath) {
		Properties properties = new Properties();

		FailureMessageBean[] fbean = new FailureMessageBean[1];
		fbean[0]= new FailureMessageBean() ;
		fbean[0].setFailureMessage("There are errors in the WSDL file");
		Object[] messages;
		try{
	    try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
	    String reportFile = properties.getProperty("analyzer_Input_ReportFile");
		ReportDocument reportDoc = ReportDocument.Factory.parse(new File(reportFile));
		String queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "//wsi:artifact[@type='message']";
		Artifact message = (Artifact)(reportDoc.selectPath( queryExpression)[0]);
		queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "$this//wsi:failureMessage";
		messages = message.selectPath(queryExpression);
		fbean = new FailureMessageBean[messages.length];
		for (int l=0;l<messages.length;l++)
		{
			fbean[l] = new FailureMessageBean();
			fbean[l].setFailureMessage(messages[l].toString());
		}
		}
		catch(XmlException e){
			fbean[0].setFailureMessage(e.getMessage());
		}
		catch(IOException e){
			fbean[0].setFailureMessage(e.getMessage());
		}
		catch(ClassCastException e){
			fbean[0].setFailureMessage("There are no warnings found in the WSDL file.");
		}
		catch(ArrayIndexOutOfBoundsException e){
			fbean = new FailureMessageBean[0];
		}
	
		return fbean;
	}
	/**
	 * This method will take one parameter which is the path of the configuration file of 
	 * the servlet. This method will get the path of the report file from configuration file 
	 * and by using that will parse the warning and return it as an object of FailureDetailBean
	 */
	public FailureDetailBean[] parseMonitorReportWarnings(String configPath) {
		FailureDetailBean[] warningBean = new FailureDetailBean[1];
		warningBean[0]= new FailureDetailBean() ;
		warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		Properties properties = new Properties();
		try{
		try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
		String reportFile = properties.getProperty("analyzer_Input_ReportFile");
		ReportDocument reportDoc = ReportDocument.Factory.parse(new File(reportFile));
		String queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "//wsi:artifact[@type='message']";
		Artifact message = (Artifact)(reportDoc.selectPath(queryExpression)[0]);
		queryExpression = "declare namespace wsi='http://www.ws-i.org/testing/2004/07/report/';" + "$this//wsi:failureDetail";
		FailureDetail[] failures = (FailureDetail[])message.selectPath(queryExpression);
		warningBean = new FailureDetailBean[failures.length];
		for (int l=0;l<failures.length;l++)
		{
			warningBean[l] = new FailureDetailBean();
			warningBean[l].setFailureDetail(failures[l].toString());
		}
		}
		catch(XmlException e){
			warningBean[0].setFailureDetail(e.getMessage());
		}
		catch(IOException e){
			warningBean[0].setFailureDetail(e.getMessage());
		}
		catch(ClassCastException e){
			warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		}
		catch(ArrayIndexOutOfBoundsException e){
			warningBean[0].setFailureDetail("There are no warnings found in the WSDL file.");
		}
		
		return warningBean;
	}
}
