/*
 * Saves the final test result. It reads the summary, service ID and operation name from the
 * session's WSDLParamBean and passes them, with the fixed comment text "comments", to the database
 * call. It then writes a confirmation page containing the message that call returns. Any
 * exception's text is printed into the same page, and the closing tags are written on both paths.
 */
package net.dalrero.wsiValidation.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.dalrero.wsiValidation.beans.WSDLParamBean;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;

@SuppressWarnings("serial")
public class SubmitMRServlet extends HttpServlet
{

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	
	public void doPost( HttpServletRequest request, HttpServletResponse response ) 
	{ 
		
		
		HttpSession session = request.getSession();
		WSDLParamBean wsdlparabean = (WSDLParamBean)session.getAttribute("WSDLParamBean");
		String submitResult=null;
		DBConnectionImpl query = new DBConnectionImpl();		
		String result=null;		
		PrintWriter writer = null;
		
		try 
		{

             writer = response.getWriter();
	         // The summary comes from InvokeOperationServlet, which stores it upper-cased. A
	         // missing bean or summary throws NullPointerException here, and the catch reports it
	         // in the page.
	         result = wsdlparabean.getSummaryResult().toUpperCase();
	         int service_id= wsdlparabean.getServiceID();
	         String operation_name= wsdlparabean.getOperationName();
	         response.setContentType("text/html");
	         writer.println("<html><body>");
	         
	         writer = response.getWriter();
	         // The fourth argument is the fixed text "comments"; no user comment is read from the
	         // request.
	         submitResult = query.submitTestResults(service_id, operation_name, result, "comments");	         
	         writer.println("<TABLE BORDER=\"8\" BORDERCOLOR=\"#336677\" CELLPADDING=\"10\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFF\"><TR><TD><div align=\"center\"><font size=\"7\"><color=\"7669933\">WSI Testing</TD></TR></TABLE>");
	         writer.println("<hr>");
	         writer.println("<TABLE BORDER=\"4\" BORDERCOLOR=\"#336677\" CELLPADDING=\"4\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFA\"><TR><TD><div align=\"left\"><font size=\"4\">"+ submitResult +"</br>Thanks for using the application.</TD></TR></TABLE>");
	        
		} 			
		catch (Exception e) 
		{
			 // Appends e.toString() after whatever part of the page was already written.
			 writer.print("The exception occured "+e);
		}
		
		 // Runs on both the normal and the exception path, so the page is always closed off.
		 writer.print("</body></html>");
		 writer.close();
     } 
	 
     /* (non-Javadoc)
      * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
      */
    public void doGet( HttpServletRequest request, HttpServletResponse response ) 
           throws ServletException, IOException
    {
		doPost( request, response );
    }
}
