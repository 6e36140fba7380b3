/*
 * Turns the submitted form parameters for one web-service operation into an input map, records
 * that data in the database, calls the operation through a web-service client, reruns the WSI
 * analyzer and writes an HTML page of the monitor report's errors and warnings. Per-request values
 * from the session's WSDLParamBean and complex-type list are copied into instance and static
 * fields. doGet is synchronized on the servlet instance, so calls to it run one at a time while
 * they rewrite those fields. A summary other than the not-found text leads to a form that posts to
 * SubmitMRServlet. Any exception restores the log file from its original copy before a Back page
 * is shown.
 */
package net.dalrero.wsiValidation.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WebServiceClient;
import net.dalrero.webservices.utils.impl.ComplexTypeWrapper;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;
import net.dalrero.webservices.utils.impl.SimpleTyperWrapper;
import net.dalrero.webservices.utils.impl.WebServiceClientImpl;
import net.dalrero.wsiValidation.beans.FailureDetailBean;
import net.dalrero.wsiValidation.beans.FailureMessageBean;
import net.dalrero.wsiValidation.beans.WSDLParamBean;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;
import net.dalrero.wsianalyzer.WsiAnalyzerExecutionImpl;
import net.dalrero.xmlparser.ReportParserImpl;

@SuppressWarnings("serial")
public class InvokeOperationServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;
    /**
     * Holds the complex-type wrappers taken from the session attribute "ComplexTypeWrappers". If
     * that attribute is absent this stays null, and a multi-valued parameter then makes
     * findComplexTypeObject throw NullPointerException before the try block.
     */
    private  List<ComplexTypeWrapper> lis = null;
	private String wsdl = null;
	
	/**
	 * This field is static, so it keeps its value across requests and servlet instances. A request
	 * with no "operationName" parameter still compares parameter names against the previous
	 * request's operation name.
	 */
	private static String operationName = null;
	private static int service_Id = 0;
	/**
	 * Holds the last recorded input value as text: the list's toString for a multi-valued
	 * parameter, or the plain string for a single one.
	 */
	private static String sample_Request = null;
    
    
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected synchronized void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession();
		WSDLParamBean wsdlparabean = (WSDLParamBean) session
				.getAttribute("WSDLParamBean");
		 // The service ID must already be in the bean, and AnalyzerReportServlet stores it there.
		 service_Id = wsdlparabean.getServiceID();		 
		 wsdl = wsdlparabean.getWsdlLocation();
		 lis = (List<ComplexTypeWrapper>) session.getAttribute("ComplexTypeWrappers");
		 String userDirectoryPath = System.getenv("CATALINA_HOME");
		 String configPath = userDirectoryPath + "/webapps/Configuration.properties";
				
		PrintWriter out = response.getWriter();
		
		Enumeration paramNames = request.getParameterNames();
		DBConnectionImpl con=new DBConnectionImpl();
		String setOperationResult=null;
    	Map<InputMetaDataObject, Object> inputMap = new HashMap<InputMetaDataObject, Object>();
		InputMetaDataObject inputObject = null;
		
		if (paramNames.hasMoreElements())
		{						
			while (paramNames.hasMoreElements())
			{
				String paramName = (String) paramNames.nextElement();
				System.out.println("Param name "+paramName);
				String[] paramValues = request.getParameterValues(paramName);
				// QName.valueOf reads the "{namespace}local" form: "{urn:a}price" gives namespace
				// "urn:a" and local part "price", while a name without braces becomes a local part
				// with no namespace.
				QName fqan = QName.valueOf(paramName);
				
				// This parameter is handled first, so the check below can skip it and any
				// parameter named after its value.
				if (paramName.equals("operationName")) {
					operationName = paramValues[0];
					wsdlparabean.setOperationName(operationName);
				}

				// Parameters with several values are treated as complex-type elements and matched
				// by QName against the wrapper list. One with no match is dropped, because the
				// single-value branch below needs exactly one value.
				if (paramValues.length > 1)
				{
					List<String> values = new LinkedList<String>();
				    ComplexTypeWrapper complexElm = findComplexTypeObject(lis, QName.valueOf(paramName));
				    
				    if(complexElm != null)
				    {
				    	inputObject = new InputMetaDataObject(fqan, complexElm.getSchemaType());
					    // Values keep their submitted order: "{urn:a}items" sent as x and y
					    // becomes the list [x, y], and sample_Request becomes "[x, y]".
					    for (int i = 0; i < paramValues.length; i++) 
							values.add(paramValues[i]);				
						inputMap.put(inputObject, values);
						sample_Request = values.toString();
				    }
				}
				// For example, with operationName=getQuote, a single-valued parameter literally
				// named "getQuote" is skipped, while "{urn:a}symbol" is stored with a null schema
				// type.
				if (paramValues.length == 1 && !paramName.equals(operationName) && !paramName.equals("operationName")) 
				{
					inputObject = new InputMetaDataObject(fqan, null);
					String in = paramValues[paramValues.length - 1];
					inputMap.put(inputObject, in);
					// Putting the same key object again returns the value stored just above, so
					// sample_Request receives the parameter's string.
					sample_Request = (String)inputMap.put(inputObject, in);
				}
			}
		}		
		try
		{
			// Read from the bean, which holds the operation set earlier in this request or one
			// kept from a previous request.
			String operation = wsdlparabean.getOperationName();
			setOperationResult = con.setOperationData(service_Id, operation, inputMap);
					
			WebServiceClient wsClient = new WebServiceClientImpl(wsdl);
			// The operation is invoked before the analyzer runs. The errors and warnings then come
			// from the monitor-report parse calls, not the analyzer-report ones used by
			// AnalyzerReportServlet.
			wsClient.invokeOperation(operation, inputMap);			
			WsiAnalyzerExecutionImpl wsiae = new WsiAnalyzerExecutionImpl();
			wsiae.executeAnalyzer(wsdl, configPath);			
			ReportParserImpl rp = new ReportParserImpl();
			String summaryResult=rp.parseAnalyzerReportResult(configPath);
			
			FailureMessageBean[] fbs = rp.parseMonitorReportErrors(configPath);
			FailureDetailBean[] ebs = rp.parseMonitorReportWarnings(configPath);
			int no_of_FailureMessages = fbs.length;
			
			

			// The summary is compared before the upper-casing below, so only the exact-case
			// "Summary Results not found" text selects the Back page.
			if(!summaryResult.equals("Summary Results not found"))
			{

					summaryResult = summaryResult.toUpperCase();
					// SubmitMRServlet later reads this stored summary when it saves the test
					// result.
					wsdlparabean.setSummaryResults(summaryResult);
					response.setContentType("text/html");
					out = response.getWriter();
					out
							.println("<html><body>");
					// The Next button posts this form to SubmitMRServlet, the next step of the
					// flow.
					out.println("<form name=\"frm\"	action=\"SubmitMRServlet\" method=\"post\">");
					out
							.println("<TABLE BORDER=\"8\" BORDERCOLOR=\"#336677\" CELLPADDING=\"10\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFF\"><TR><TD><div align=\"center\" valign=\"top\"><font size=\"7\"><color=\"7669933\">WSI Testing</TD></TR></TABLE>");
					
					out.println("<TABLE BORDER=\"4\" BORDERCOLOR=\"#336677\" CELLPADDING=\"7\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFFF\"><TR><TD><div align=\"center\" valign=\"top\"><font size=\"4\">WSI Validation           "+ escapeHtml(summaryResult) + "</TD></TR></TABLE>");
					
					out.println("<TABLE BORDER=\"4\" BORDERCOLOR=\"#336677\" CELLPADDING=\"7\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFFF\"><TR><TD width=\"50%\">" +
							"<TABLE BORDER=\"4\" BORDERCOLOR=\"#336677\" CELLPADDING=\"4\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFFF\"><TR><TD><div align=\"center\" valign=\"top\"><font size=\"4\">ERRORS</TD></TR></TABLE>");

					// With no errors a placeholder row is printed. The warnings loop below has no
					// placeholder, so an empty warnings array leaves only its heading.
					if (no_of_FailureMessages > 0)
					{
						for (FailureMessageBean fb : fbs)
						{

							out.println("<TABLE BORDER=\"1\" BORDERCOLOR=\"#336677\" CELLPADDING=\"1\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#AAFFFFF\"><TR><TD><div valign=\"top\"><font size=\"2\">"+ escapeHtml(fb.getFailureMessage())+ "</TD></TR></TABLE>");
						}
					}
					else
					{
						out.println("<TABLE BORDER=\"1\" BORDERCOLOR=\"#336677\" CELLPADDING=\"1\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#AAFFFFF\"><TR><TD><div valign=\"top\"><font size=\"2\">"+ "There are no errors in the WSDL file."+ "</TD></TR></TABLE>");
					}
					out.println("</TD><TD width=\"50%\">" +
							"<TABLE BORDER=\"4\" BORDERCOLOR=\"#336677\" CELLPADDING=\"4\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFFF\"><TR><TD><div align=\"center\" valign=\"top\"><font size=\"4\">WARNINGS</TD></TR></TABLE>");
					for (FailureDetailBean eb : ebs)
					{

						out.println("<TABLE BORDER=\"1\" BORDERCOLOR=\"#336677\" CELLPADDING=\"1\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#AAFFFFF\"><TR><TD><div valign=\"top\"><font size=\"2\">"+ escapeHtml(eb.getFailureDetail())+ "</TD></TR></TABLE>");

					}
					out.println("</TD></TR></TABLE>");
					// The value sits in single quotes, and escapeHtml turns ' into &#39;, so a
					// location containing a quote cannot end the attribute early.
					out.println("<INPUT TYPE=\"hidden\" NAME=\"wsdlLocation\" VALUE='"+ escapeHtml(wsdlparabean.getWsdlLocation())+"' SIZE=50>");
					out.println("<p><input type=\"submit\" value=\"  Next  \">");
					out.print("</body></html>");
				} 
				
				else 
				{
					Properties properties = new Properties();
					try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
					
					String desLocationLog = properties.getProperty("log_File_Location");
					String srcLocationLog =properties.getProperty("original_logFile_Location");
					
					String desLocationReport = properties.getProperty("reportFile_Location");
					String srcLocationReport =properties.getProperty("original_reportFile_Location");
					
					out = response.getWriter();
					response.setContentType("text/html");
					// The Back form posts to WSIAnalyzerServlet.html, so the user can enter valid
					// input again.
					out.println("<html><body>");
					out.println("<form name=\"frm\"	action=\"WSIAnalyzerServlet.html\" method=\"post\">");
					out.println("<hr>");
					out
							.println("The provided input was invalid. This has cuased the Monitor to creat incomplete log file.");
					out.println("</br>");
					out.println("Click Back and provide the valid input.");
					out.println("<hr>");
					out.println("<hr>");
					out.println("<p><input type=\"submit\" value=\"  Back  \">");
					out.print("</body></html>");
					out.close();

				}
			}
		catch (Exception e)
		{
			Properties properties = new Properties();
			// Any failure in the try block lands here. A config file that cannot be read throws
			// IOException out of doGet.
			try (FileInputStream config = new FileInputStream(configPath)) { properties.load(config); }
			
			String desLocationLog = properties.getProperty("log_File_Location");
			String srcLocationLog =properties.getProperty("original_logFile_Location");
			
			String desLocationReport = properties.getProperty("reportFile_Location");
			String srcLocationReport =properties.getProperty("original_reportFile_Location");
			
			// restore the log file from its original copy
			File inputFile = new File(srcLocationLog);
			// If either log path property is missing, new File receives null and throws
			// NullPointerException, which leaves this catch block before any page is written.
			File outputFile = new File(desLocationLog);
			FileReader in = new FileReader(inputFile);
			FileWriter outwrite = new FileWriter(outputFile);
			int c;
			
			
			// Copies one character at a time until read returns -1 at end of file, overwriting the
			// log file with the original's contents.
			while ((c = in.read()) != -1)
				outwrite.write(c);

			in.close();
			// Closing the FileWriter flushes its buffer, so the copied characters reach the file.
			outwrite.close();
			
			
			out = response.getWriter();
			response.setContentType("text/html");
			out.println("<html><body>");
			out.println("<form name=\"frm\"	action=\"WSIAnalyzerServlet.html\" method=\"post\">");
			out.println("<hr>");
			out.println("The provided input was invalid. This has cuased the Monitor to creat incomplete log file.");
			out.println("</br>");
			out.println("Click Back and provide the valid input.");
			out.println("<hr>");
			out.println("<hr>");
			out.println("<p><input type=\"submit\" value=\"  Back  \">");
			out.print("</body></html>");
			out.close();

		}
		// Both branches that print the Back page have already closed the writer, and closing a
		// PrintWriter a second time has no effect.
		out.close();

	}// doGet ends

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}

	/**
	 * @param elements
	 *            List of ComplexTypeWrapper objects to search.
	 * @param name
	 *            QName of the element being searched.
	 * @return The ComplexTypeWrapper with the given name, null if not found.
	 */
	private static ComplexTypeWrapper findComplexTypeObject(
			List<ComplexTypeWrapper> elements, QName name) {
		// A linear scan that returns the first wrapper whose QName equals the given name, or null
		// if none does. A null list throws NullPointerException.
		for (Iterator<ComplexTypeWrapper> iterator = elements.iterator(); iterator.hasNext();) {
			ComplexTypeWrapper complex = iterator.next();
			if (complex.getName().equals(name))
				return complex;
		}
		return null;
	}// findComplexTypeObject ends

	/**
	 * @param elements
	 *            List of SimpleTyperWrapper objects to search.
	 * @param name
	 *            QName of the element being searched.
	 * @return The SimpleTyperWrapper with the given name, null if not found.
	 */
	private static SimpleTyperWrapper findSimpleTypeObject(
			List<SimpleTyperWrapper> elements, QName name) {
		// The same scan as findComplexTypeObject, but over simple-type wrappers.
		for (Iterator<SimpleTyperWrapper> iterator = elements.iterator(); iterator.hasNext();) {
			SimpleTyperWrapper simple = iterator.next();
			if (simple.getName().equals(name))
				return simple;
		}
		return null;
	}// findSimpleTypeObject ends

	/**
	 * Escapes text for output inside HTML element content and attribute values.
	 */
	private static String escapeHtml(String text) {
		// Null passes through unchanged, and string concatenation then prints the text null.
		if (text == null)
			return null;
		// The starting capacity is the input length. Escaped output can be longer, and the builder
		// then grows.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}// InvokeOperationServlet ends
