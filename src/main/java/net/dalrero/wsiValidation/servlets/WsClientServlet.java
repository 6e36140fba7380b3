/*
 * Builds an HTML page with one form per operation of the WSDL named by the WSDLParamBean in the
 * session, so a user can fill in inputs and post them to InvokeOperationServlet. doGet (also used
 * for POST) parses the WSDL into the parser field, stores its complex types in the lis field and
 * the session, and then calls listWSDLDocument. listWSDLDocument walks each operation's input
 * message parts, matches them to complex and simple type wrappers by QName, and prints rows of
 * text inputs and enumeration selects for the child elements and attributes it finds.
 * invokeWSOperation reads posted parameters back into a map keyed by InputMetaDataObject, using
 * the same lis field for type lookups.
 */
package net.dalrero.wsiValidation.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WSDLParser;
import net.dalrero.webservices.utils.impl.ComplexTypeWrapper;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;
import net.dalrero.webservices.utils.impl.SimpleTyperWrapper;
import net.dalrero.webservices.utils.impl.WSDLParserImpl;
import net.dalrero.wsiValidation.beans.ErrorBean;
import net.dalrero.wsiValidation.beans.WSDLParamBean;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaEnumerationFacet;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;

public class WsClientServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields live on the single servlet instance and are overwritten on every request, so
	 * doGet is synchronized: one request at a time builds its page from them.
	 */
	private WSDLParser parser = null;   
	private List<ComplexTypeWrapper> lis = null;
	private String wsdl = null;
	/**
	 * Static, so one value is shared by every instance of the class; only invokeWSOperation sets
	 * it, from the "operationName" parameter, and it is then used to skip a parameter with that
	 * same name.
	 */
	private static String operationName = null;

	/**
	 * Order matters here: the parser field must be built and its schemas loaded before
	 * listWSDLDocument runs, because that method asks the same parser for simple types, operations
	 * and attributes.
	 */
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {  


		PrintWriter out = response.getWriter();

		try { 
			HttpSession session = request.getSession();
			// The session must already hold a "WSDLParamBean". If it does not, the call below
			// throws and the catch forwards to the error page.
			WSDLParamBean wsdlparabean = (WSDLParamBean) session.getAttribute("WSDLParamBean");
			String wsdlURL = wsdlparabean.getWsdlLocation();


			wsdl = wsdlURL;
			parser = new WSDLParserImpl(wsdl);			
			parser.getSchemasFromWsdl();			
			// The list is kept in a field and in the session because invokeWSOperation and
			// InvokeOperationServlet later look up complex types in it.
			lis = parser.getListOfComplexTypes(new StringBuffer());
			// Stored under "ComplexTypeWrappers", replacing any list saved by an earlier request
			// in the same session.
			session.setAttribute("ComplexTypeWrappers", lis);



			response.setContentType("text/html");  
			out.println("<html><body>");   
			out.println("<TABLE BORDER=\"8\" BORDERCOLOR=\"#336677\" CELLPADDING=\"10\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFF\"><TR><TD><div align=\"center\"><font" +
			        " size=\"7\"><color=\"7669933\">WSI Testing</TD></TR></TABLE>");
			out.println("<TABLE BORDER=\"4\" BORDERCOLOR=\"#336677\" CELLPADDING=\"7\" CELLSPACING=\"1\" WIDTH=\"100%\" bgcolor=\"#FFFFFFF\"><TR><TD><div align=\"left\"><font size=\"4\">");
			listWSDLDocument(out,lis);        
			out.println("</TD></TR></TABLE>");
			out.print("</body>"); 
			out.print("</html>");  


		} catch (Exception e) {


			// The error page replaces whatever HTML was written before the failure.
			System.out.print(e);
			// Any exception from parsing or rendering ends up here, including a missing WSDL
			// location or an unreadable WSDL; the message text includes the exception's string
			// form.
			ErrorBean errorbean = new ErrorBean();
			errorbean.setErrorStr("Problem occured while drawing the forms of the WSDL."+e);
			// error.jsp reads the bean from the session under the key "ErrorBean".
			request.getSession().setAttribute("ErrorBean", errorbean);
			getServletContext().getRequestDispatcher("/error.jsp").forward(request, response);
		}



	}

	/**
	 * Builds a map from each posted parameter to its value or values and always returns false; the
	 * map is not handed back. Parameter names are parsed with QName.valueOf, so "{urn:x}item"
	 * becomes namespace urn:x and local part item, while a plain name such as "qty" gets an empty
	 * namespace.
	 */
	private boolean invokeWSOperation(HttpServletRequest request,PrintWriter out){

		Enumeration paramNames = request.getParameterNames();
		InputMetaDataObject inputObject = null;
		Map<InputMetaDataObject,Object> inputMap = new HashMap<InputMetaDataObject, Object>();

		if(paramNames.hasMoreElements()) {  
			while (paramNames.hasMoreElements() ) { 
				String paramName = (String)paramNames.nextElement();  

				System.out.println("Param name "+paramName);
				String[] paramValues = request.getParameterValues(paramName);  
				QName fqan = QName.valueOf(paramName); 
				// This check runs for every parameter before the value-count branches, so the
				// stored operation name is updated even though the parameter itself is left out of
				// the map below.
				if(paramName.equals("operationName")){
					this.operationName = paramValues[0];
				}
				// A multi-valued parameter is kept only if its name matches a complex type in lis;
				// for example "{urn:x}Order" posted twice with a and b maps to the list [a, b],
				// keyed with that type's schema type. Unmatched multi-valued names are dropped.
				if (paramValues.length > 1) {  

					// Multiple-valued parameter name  
					List<String> values = new LinkedList<String>();
					ComplexTypeWrapper complexElm = findComplexTypeObject(lis,fqan);
					if(complexElm != null){
						inputObject = new InputMetaDataObject(fqan, complexElm.getSchemaType());
						for (int i = 0; i < paramValues.length; i++) {  


							values.add(paramValues[i]);

						}			
						inputMap.put(inputObject, values);
					}

				}  
				else {  
					// Single-valued parameter name  
					if(paramValues.length == 1 && !paramName.equals(operationName) && !paramName.equals("operationName")){

						inputObject = new InputMetaDataObject(fqan, null);
						// With exactly one value this index is 0; the key carries no schema type,
						// unlike the multi-valued case.
						String in = paramValues[paramValues.length -1];

						inputMap.put(inputObject, in);

					}

				}  
			}  
		}  
		return false;
	}

	/**
	 * POST goes through the synchronized doGet, so both methods share the same
	 * one-request-at-a-time rule.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		doGet(request,response);
	}

	/**
	 * Linear search returning the first wrapper whose name equals the given QName, or null if none
	 * does. QName equality compares namespace URI and local part only, so prefixes do not matter,
	 * and a null name never matches.
	 */
	private static ComplexTypeWrapper findComplexTypeObject(List<ComplexTypeWrapper> elements,QName name) {

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			ComplexTypeWrapper complex = (ComplexTypeWrapper) iterator.next();
			if(complex.getName().equals(name))
				return complex;			


		}


		return null;

	} 
	/**
	 * Same search as findComplexTypeObject, over the simple type wrappers.
	 */
	private static SimpleTyperWrapper findSimpleTypeObject(List<SimpleTyperWrapper> elements,QName name) {

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			SimpleTyperWrapper simple = (SimpleTyperWrapper) iterator.next();
			if(simple.getName().equals(name))
				return simple;			


		}


		return null;

	} 
	/**
	 * Escapes the five characters that are special in HTML text and in double-quoted attributes.
	 * For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null value becomes the text "null".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Prints one table holding one form per operation. Each form carries a hidden operationName
	 * field, and then rows only for input parts whose element matches a complex type that has
	 * arbitrary child elements. Parts with no element name or no match add nothing but the submit
	 * row.
	 */
	private void listWSDLDocument(PrintWriter response,List<ComplexTypeWrapper> list) throws Exception{

		List<SimpleTyperWrapper> simpletypes = parser.getListOfSimpleTypes(new StringBuffer()) ;
		List<Operation> operations = parser.getOperationsFromWSDL();
		for (Operation op : operations) {
			response.print("");
			response.print("<table>"
			        +"<form action=\"InvokeOperationServlet\" method=\"post\">"
			        +"<tr>"
			        +"<td>"
			        +escapeHtml(op.getName())
			        +"<input type=\"hidden\" size=\"20\" name=\"operationName\" value=\""+escapeHtml(op.getName())+"\"/></td></tr>");
			// Parts are read from the operation's input message map; the order of rows follows
			// that map's iteration order.
			Map parts = op.getInput().getMessage().getParts();

			Collection part = parts.values();
			for (Iterator it = part.iterator(); it.hasNext();) {
				Part p = (Part) it.next();
				ComplexTypeWrapper obj = findComplexTypeObject(list,p.getElementName());

				if(obj != null && !obj.getArbitraryChildElements().isEmpty()){
					List<XmlSchemaElement> arbChildElements = obj.getArbitraryChildElements();
					for (XmlSchemaElement child : arbChildElements) {
						response.print("<tr><td></td>");
						// A child whose own type is complex first gets one text input per
						// attribute, named by the attribute's QName string, such as "{urn:x}id".
						if(child.getSchemaType() instanceof XmlSchemaComplexType){
							XmlSchemaComplexType com = (XmlSchemaComplexType)child.getSchemaType();
							List<XmlSchemaAttribute > attrlist = parser.getAttributesFromSchemaElement(com,new StringBuffer());
							for (XmlSchemaAttribute attribute : attrlist) {
								response.print("<tr><td>Attribut "+escapeHtml(attribute.getName())+"</td><td>"
								        +"<input type=\"text\" size=\"20\" name=\""+escapeHtml(attribute.getQName())+"\"></td></tr> ");			

							}				
						}
						// A ref name is preferred over the schema type name for the lookups. Both
						// the simple and the complex list are searched, so a name found in both
						// prints a select and a complex block.
						if(child.getRefName() != null  || child.getSchemaType() != null){
							SimpleTyperWrapper simple = null ;
							ComplexTypeWrapper complex = null;

							if(child.getRefName() != null ){
								simple = findSimpleTypeObject(simpletypes,child.getRefName());

								complex = findComplexTypeObject(list,child.getRefName());
							}else{
								simple = findSimpleTypeObject(simpletypes,child.getSchemaTypeName());
								complex = findComplexTypeObject(list,child.getSchemaTypeName());
							}

							// A restricted simple type becomes a select named by the simple type's
							// QName. Its default value preselects the matching option; if there is
							// no default, no option is marked.
							if(simple != null){

								XmlSchemaSimpleTypeContent content = parser.getSimpleTypeContent(simple.getSimpleType(),new StringBuffer());
								if(content instanceof XmlSchemaSimpleTypeRestriction){

									XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction)content;
									response.print("<td>BaseType:"+escapeHtml(restriction.getBaseTypeName().getLocalPart())+"</td>");
									XmlSchemaObjectCollection enums = restriction.getFacets();

									response.print("<td><select name=\""+escapeHtml(simple.getName())+"\">");
									// Only enumeration facets become options; length, pattern
									// and range facets are passed over.
									for (int j = 0; j < enums.getCount(); j++) {
										XmlSchemaObject enumObj = enums.getItem(j);
										if (!(enumObj instanceof XmlSchemaEnumerationFacet)) continue;

										XmlSchemaEnumerationFacet facet = (XmlSchemaEnumerationFacet)enumObj;											
										if(facet.getValue().equals(simple.getDefaultValue())){
											response.print("<option value =\""+escapeHtml(facet.getValue())+"\" selected=\"selected\" >"+escapeHtml(facet.getValue())+"</option>" );
										}else{
											response.print("<option value =\""+escapeHtml(facet.getValue())+"\"  >"+escapeHtml(facet.getValue())+"</option>" );
										}
									}
									response.print("</select></td></tr>");
								}
							}
							// For a matched complex type, prints its name and then its attributes;
							// an attribute whose simple type is a restriction also gets a select
							// of its enumeration values.
							if(complex != null){
								response.print("<td>Type "+escapeHtml(complex.getName().getLocalPart())+"</tr></td>");
								if(complex.getAttributes() != null){
									List<XmlSchemaAttribute > attrlist = complex.getAttributes();
									for (XmlSchemaAttribute attribute : attrlist) {
										response.print("<tr><td>Attribute "+escapeHtml(attribute.getName()));
										if(attribute.getSchemaTypeName() != null){
											response.print("<tr><td> Stype "+escapeHtml(attribute.getSchemaTypeName().getLocalPart()));
										}
										response.print("</td></tr>");

										if(attribute.getSchemaType() != null && (attribute.getSchemaType() instanceof XmlSchemaSimpleType)){ 
											XmlSchemaSimpleType simpleTypeAttr = (XmlSchemaSimpleType)attribute.getSchemaType();
											XmlSchemaSimpleTypeContent attributeContent = simpleTypeAttr.getContent();
											if(	attributeContent instanceof XmlSchemaSimpleTypeRestriction ){

												XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction)attributeContent;
												response.print("<tr><td>Base class "+escapeHtml(restriction.getBaseTypeName().getLocalPart())+"</td>");
												XmlSchemaObjectCollection enums = restriction.getFacets();

												// Every attribute select uses this same fixed name,
												// so several of them arrive as multiple values of
												// one parameter.
												response.print("<td><select name=\"Attirbute\">");
												for (int j = 0; j < enums.getCount(); j++) {
													XmlSchemaObject enumObj = enums.getItem(j);
													if (!(enumObj instanceof XmlSchemaEnumerationFacet)) continue;

													XmlSchemaEnumerationFacet facet = (XmlSchemaEnumerationFacet)enumObj;
													response.print("<td>"+escapeHtml(attribute.getDefaultValue())+"</td");

													if(facet.getValue().equals(attribute.getDefaultValue())){
														response.print("<option value =\""+escapeHtml(facet.getValue())+"\" selected=\"true\">"+escapeHtml(facet.getValue())+"</option>" );
													}else{
														response.print("<option value =\""+escapeHtml(facet.getValue())+"\">"+escapeHtml(facet.getValue())+"</option>" );
													}
												}
												response.print(" </select></td></tr>");
											}
										}					
									}
								}	
								// The nested children of the matched complex type are rendered in
								// one of three ways, depending on whether the child's type is
								// named or anonymous and simple or complex.
								if(!complex.getArbitraryChildElements().isEmpty()){
									List<XmlSchemaElement> childElements = complex.getArbitraryChildElements();
									for (XmlSchemaElement childElm : childElements) {
										response.print("<tr><td></td><td>");
										if(childElm.getSchemaType() instanceof XmlSchemaSimpleType){ 
											XmlSchemaSimpleType simpleType = (XmlSchemaSimpleType)childElm.getSchemaType();
											// A named simple type child gets a text input named
											// after the enclosing complex type, not the child. Two
											// such children therefore post one multi-valued
											// parameter, which invokeWSOperation's multi-valued
											// branch resolves through findComplexTypeObject.
											if(childElm.getSchemaTypeName() != null){
												response.print("<td> Type "+escapeHtml(childElm.getSchemaTypeName().getLocalPart())+"</td><td><input type=\"text\" size=\"20\" name=\""+escapeHtml(complex.getName())+"\"/></td></tr>" );							

											}
											// An anonymous simple type with no content gets a text
											// input named by the child's QName. A restriction gets
											// a select named by the child's local name only.
											if(childElm.getSchemaTypeName() == null ){
												XmlSchemaSimpleTypeContent simpleContent = parser.getSimpleTypeContent(simpleType,new StringBuffer());
												if(simpleContent == null ){
													response.print("<td> Type  t"+escapeHtml(childElm.getName())+"</td><td><input type=\"text\" size=\"20\" name=\""+escapeHtml(childElm.getQName())+"\"/></td></tr>" );							

												}
												if(simpleContent instanceof XmlSchemaSimpleTypeRestriction){ 

													response.print("<td> Type "+escapeHtml(childElm.getName())+"</td>");
													XmlSchemaSimpleTypeRestriction restriction = (XmlSchemaSimpleTypeRestriction)simpleContent ;
													XmlSchemaObjectCollection enums = restriction.getFacets();

													response.print("<td> <select name=\""+escapeHtml(childElm.getName())+"\"> ");

													for (int i = 0; i < enums.getCount(); i++) {
														XmlSchemaObject enumObj = enums.getItem(i);
														if (!(enumObj instanceof XmlSchemaEnumerationFacet)) continue;

														XmlSchemaEnumerationFacet facet = (XmlSchemaEnumerationFacet)enumObj;

														if(facet.getValue().equals(childElm.getDefaultValue())){
															response.print("<option value =\""+escapeHtml(facet.getValue())+"\" selected=\"true\">"+escapeHtml(facet.getValue())+"</option>" );
														}else{
															response.print("<option value =\""+escapeHtml(facet.getValue())+"\">"+escapeHtml(facet.getValue())+"</option>" );
														}
													}
													response.print(" </select></td></tr> ");
												}
											}
										}
										response.print("</tr>");

										// A complex child with a sequence particle only lists its
										// elements as text with no inputs. Without a particle, its
										// attributes become text inputs instead; if it has
										// neither, nothing but the row end is printed.
										if(childElm.getSchemaType() instanceof XmlSchemaComplexType){
											XmlSchemaComplexType com = (XmlSchemaComplexType)childElm.getSchemaType();

											List<XmlSchemaAttribute > attrlist = parser.getAttributesFromSchemaElement(com,new StringBuffer());
											if(com.getParticle() != null ){
												XmlSchemaParticle particle = com.getParticle();
												if(particle instanceof XmlSchemaSequence){

													XmlSchemaSequence sequence = (XmlSchemaSequence)particle ;
													List<XmlSchemaElement> sequenceList = parser.getXmlSchemaElementsFromSeq(sequence);
													for (XmlSchemaElement sequenceElement : sequenceList) {
														// An element of an anonymous type has no schema type
														// name: its type shows as null.
														response.print("<tr><td>Element name "+escapeHtml(sequenceElement.getName())+"</td><td>"+" and type "+escapeHtml(sequenceElement.getSchemaTypeName() == null ? null : sequenceElement.getSchemaTypeName().getLocalPart())+"</td></tr>");								
													}
												}

											}else if(attrlist.size() > 0){
												for (XmlSchemaAttribute attribute : attrlist) {
													response.print("</tr><td>tAttribute  "+escapeHtml(attribute.getName())
													        +"</td><td><input type=\"text\" size=\"20\" name=\""+escapeHtml(attribute.getQName())+"\"/> </td>");	
													if(attribute.getSchemaTypeName() != null){
														response.print(" type "+escapeHtml(attribute.getSchemaTypeName().getLocalPart()));	
													}
												}				
											}
											response.print("</tr>");
										}
									}
								}
							}

						}		

						// A child typed directly by a built-in XML Schema simple type, with the
						// namespace compared ignoring case, gets a text input named by its QName,
						// for example "{urn:x}count".
						if(child.getSchemaTypeName() != null  ){		
							if((child.getSchemaType() instanceof XmlSchemaSimpleType) && child.getSchemaTypeName().getNamespaceURI().equalsIgnoreCase("http://www.w3.org/2001/XMLSchema")){


								response.print("<td>Type: "+escapeHtml(child.getQName().getLocalPart())+"</td><td> <input type=\"text\" size=\"20\" name=\""+escapeHtml(child.getQName())
								        +"\"></td></tr>");

							}

						}

					}	


				}

			}
			// Ends each operation's form, so every operation posts only its own fields together
			// with its hidden operation name.
			response.print("<tr><td></td><td></td><td></td><td><input type=\"submit\" VALUE=\"Invoke Operation\"></td></tr>");            
			response.print("</form></table>");
		}

	}

}
