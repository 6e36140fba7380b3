package net.dalrero.wsiValidation.servlets;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.dalrero.wsiValidation.beans.ErrorBean;
import net.dalrero.wsiValidation.beans.WSDLParamBean;
import net.dalrero.wsianalyzer.WsiAnalyzerExecutionImpl;

/**
 * Controller servlet that receives the WSDL location from the user, validates it and forwards the parsed WSDL details to the operations page.
 */
public class WSDLParserServlet extends HttpServlet
{

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    { 
		
		ErrorBean errorbean = new ErrorBean();
		WSDLParamBean wsbean = new WSDLParamBean();
		
		HttpSession session = request.getSession();
		
		Boolean wsdlValidation =false;
		
		
		String givenurl=request.getParameter("WSDLLocation");
		session.setAttribute("ErrorBean", errorbean);
	 		
		try 
		{	 			
			WsiAnalyzerExecutionImpl wsi = new WsiAnalyzerExecutionImpl();
			wsdlValidation = wsi.ValidateWsdlURL(givenurl);
			if(wsdlValidation == false)
            {
				errorbean.setErrorStr("Please Provide a valid WSDL url to test.");// setting the error bean with the concerned error message.
                RequestDispatcher dispatcher = getServletContext()
		    	.getRequestDispatcher("/error.jsp");
				dispatcher.forward(request, response);
            }
			else
			{
				WsiAnalyzerExecutionImpl wse= new WsiAnalyzerExecutionImpl();
				wsbean = wse.parseWSDL(givenurl); //parsing the WSDL URL to get the Operations, ports, ServiceName
				session.setAttribute("WSDLParamBean", wsbean);				
				RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/wsdlparam.jsp");
	    		dispatcher.forward(request, response);
			}
        }
		catch (Exception e) 
		{
			errorbean.setErrorStr("Problem occured while parsing the WSDL."+e);// setting the error bean with the concerned error message.
			RequestDispatcher dispatcher = getServletContext()
        	.getRequestDispatcher("/error.jsp");
        	dispatcher.forward(request, response);
			
		} 
    }
    
    public void doGet( HttpServletRequest request, HttpServletResponse response ) 
           throws ServletException, IOException
    {
		doPost( request, response );
    }
}
