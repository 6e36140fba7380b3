/*
 * Runs the WSI analyzer on the WSDL location held in the session's WSDLParamBean, then sends the
 * user to a report page or an error page. The service ID is looked up in the database and stored
 * in the bean before the analyzer runs. The report is then parsed into a summary, error beans and
 * warning beans, which go into the session for report.jsp. An ErrorBean is put in the session
 * first, so error.jsp can read whichever message gets set. The WSDLParamBean must already be in
 * the session, and WSDLParserServlet puts it there.
 */
package net.dalrero.wsiValidation.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.dalrero.wsiValidation.beans.ErrorBean;
import net.dalrero.wsiValidation.beans.FailureDetailBean;
import net.dalrero.wsiValidation.beans.FailureMessageBean;
import net.dalrero.wsiValidation.beans.WSDLParamBean;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;
import net.dalrero.wsianalyzer.WsiAnalyzerExecutionImpl;
import net.dalrero.xmlparser.ReportParserImpl;

@SuppressWarnings("serial")
public class AnalyzerReportServlet extends HttpServlet
{	
	/**
     * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     * Runs the WSI analyzer on the WSDL stored in the session and forwards the parsed results to the report page.
     */	 
	 public void doPost( HttpServletRequest request, HttpServletResponse response ) 
     { 
		 // If CATALINA_HOME is unset, getenv returns null and the path becomes
		 // "null/webapps/Configuration.properties".
		 String userDirectoryPath = System.getenv("CATALINA_HOME");
		 String configPath = userDirectoryPath + "/webapps/Configuration.properties";
		
        HttpSession session = request.getSession();
		WSDLParamBean wsdlparabean = (WSDLParamBean)session.getAttribute("WSDLParamBean");
		// This runs before the try block, so a missing WSDLParamBean makes this line throw
		// NullPointerException out of doPost instead of reaching the error page.
		String location =wsdlparabean.getWsdlLocation();
		int serviceID=0;
		FailureMessageBean[] fbs;
		FailureDetailBean[] ebs;
		String summaryResult=null;
		
		ErrorBean errorbean = new ErrorBean();
		session.setAttribute("ErrorBean", errorbean);
		
        try 
        {
			DBConnectionImpl dbimp = new DBConnectionImpl();
			serviceID = dbimp.getServiceID(location);
			// The service ID is kept in the session bean, so InvokeOperationServlet and
			// SubmitMRServlet can read it later.
			wsdlparabean.setServiceID(serviceID);
			
			//ExecuteAnalyzer is called to run the WSI analyzer
			WsiAnalyzerExecutionImpl wsiae = new WsiAnalyzerExecutionImpl();
			wsiae.executeAnalyzer(location,configPath);
			
			//Report Parser to parse the analyzer report, from which the values are fetched and displayed. 
			ReportParserImpl rp = new ReportParserImpl();
			// The parse calls come after the analyzer run and get the same configuration path. A
			// null summary makes toUpperCase throw, and the catch turns that into the error page.
			summaryResult=rp.parseAnalyzerReportResult(configPath).toUpperCase();
			fbs = rp.parseAnalyzerReportErrors(configPath);
			ebs = rp.parseAnalyzerReportWarnings(configPath);
			
			//The Summary results, Errors and warning are set and pushed to a JSP for it to be displayed.
			session.setAttribute("FailureMessageBean[]", fbs);
			session.setAttribute("FailureDetailBean[]", ebs);
			session.setAttribute("SummaryResult", summaryResult);
			
			// The summary was upper-cased above, so a case-insensitive match is needed to
			// recognise the parser's "Summary Results not found" text.
			if(summaryResult.equalsIgnoreCase("Summary Results not found"))
			{
				errorbean.setErrorStr("The WSDL to be tested does not have enough information to be tested");
				RequestDispatcher dispatcher = getServletContext()
		    	.getRequestDispatcher("/error.jsp");
		    	dispatcher.forward(request, response);
			}
			else
			{
				session.setAttribute("FailureMessageBean[]", fbs);
				session.setAttribute("FailureDetailBean[]", ebs);
				session.setAttribute("SummaryResult", summaryResult);	
				RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/report.jsp");
	    		dispatcher.forward(request, response);
			}
        } 
        
        catch (Exception e)  
        {
        	// String concatenation appends e.toString(), which is the exception's class name and
        	// message.
        	errorbean.setErrorStr("Problem occured while parsing the WSDL."+e);
			RequestDispatcher dispatcher = getServletContext()
        	.getRequestDispatcher("/error.jsp");
        	// If forwarding to the error page fails, only the bean's message is replaced and no
        	// further page is sent.
        	try 
        	{
        		dispatcher.forward(request, response);
			}        
        	catch (ServletException e1) 
        	{
        		errorbean.setErrorStr("Problem occured while parsing the WSDL."+e1);
    			dispatcher = getServletContext().getRequestDispatcher("/error.jsp");
			} 
        	catch (IOException e1) 
        	{
        		errorbean.setErrorStr("Problem occured while parsing the WSDL."+e1);
    			dispatcher = getServletContext().getRequestDispatcher("/error.jsp");
			}
        	
        }     
     }
     
     /**
      * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
      * Delegates to doPost.
      */
    public void doGet( HttpServletRequest request, HttpServletResponse response ) 
           throws ServletException, IOException
    {
		doPost( request, response );
    }
}
