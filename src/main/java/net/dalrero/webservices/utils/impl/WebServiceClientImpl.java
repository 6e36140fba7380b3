/*
 * Builds a SOAP 1.1 request for a named operation from an input map and posts it to the service's
 * endpoint. invokeOperation parses the WSDL again on every call and finds the first port whose
 * binding has the operation. It then takes that operation's SOAP action, writes one element per
 * input message part from the part's complex type and the map values, and posts the envelope to
 * the port's SOAP address. appendElement, open, close and escape build the body as text, with a
 * default namespace declaration on each element. post returns the response body for HTTP 200 and
 * throws otherwise.
 */
package net.dalrero.webservices.utils.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WebServiceClient;

import org.apache.ws.commons.schema.XmlSchemaElement;

/*
 * Invokes the operations of a document/literal SOAP 1.1 web service through its WSDL.
 */
public class WebServiceClientImpl implements WebServiceClient {

	private String wsdlURL = null;

	public WebServiceClientImpl(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	public String invokeOperation(String operationName, Map<InputMetaDataObject, Object> inputMap) throws Exception {
		WSDLParserImpl parser = new WSDLParserImpl(wsdlURL);
		parser.getSchemasFromWsdl();
		List<ComplexTypeWrapper> complexTypes = parser.getListOfComplexTypes(new StringBuffer());
		for (Object service : parser.getDefinition().getServices().values()) {
			for (Object p : ((Service) service).getPorts().values()) {
				Port port = (Port) p;
				// Looked up by name only; a port whose binding lacks the operation is skipped.
				BindingOperation operation = port.getBinding().getBindingOperation(operationName, null, null);
				if (operation == null)
					continue;
				// Stays empty when no soap:operation gives an action; when several do, the last
				// non-null one wins.
				String soapAction = "";
				for (Object extension : operation.getExtensibilityElements()) {
					if (extension instanceof SOAPOperation && ((SOAPOperation) extension).getSoapActionURI() != null)
						soapAction = ((SOAPOperation) extension).getSoapActionURI();
				}
				StringBuilder body = new StringBuilder();
				// Each part names a global element, and its complex type is found among the
				// wrapped types by that element's QName.
				for (Object part : operation.getOperation().getInput().getMessage().getOrderedParts(null)) {
					QName elementName = ((Part) part).getElementName();
					appendElement(body, elementName, find(complexTypes, elementName), inputMap, complexTypes);
				}
				// A port with no soap:address falls through to the next port; the exception below
				// is reached only when no port has both the operation and an address.
				for (Object extension : port.getExtensibilityElements()) {
					if (extension instanceof SOAPAddress)
						return post(((SOAPAddress) extension).getLocationURI(), soapAction, body.toString());
				}
			}
		}
		throw new IllegalArgumentException("The WSDL has no SOAP operation " + operationName);
	}

	//Writes the element with one child per input, in the order of the schema
	private static void appendElement(StringBuilder body, QName name, ComplexTypeWrapper type,
			Map<InputMetaDataObject, Object> inputMap, List<ComplexTypeWrapper> complexTypes) {
		open(body, name);
		for (XmlSchemaElement child : type.getArbitraryChildElements()) {
			// A child that refers to a global element takes the referenced name; a local one takes
			// its own.
			QName childName = child.getRefName() != null ? child.getRefName() : child.getQName();
			ComplexTypeWrapper childType = find(complexTypes, child.getRefName() != null ? child.getRefName() : child.getSchemaTypeName());
			// The key is the wrapper name of the child's complex type when there is one, else the
			// element name; a fresh key matches because keys compare by QName only.
			Object value = inputMap.get(new InputMetaDataObject(childType != null ? childType.getName() : childName, null));
			// A list fills the grandchildren in order. With the list [6, 10] and children a and b,
			// a gets 6 and b gets 10. A shorter list leaves empty elements, and a longer one has
			// its extra values dropped. A missing value omits the child.
			if (value instanceof List) {
				//the inputs of a complex element fill its children in order
				Iterator values = ((List) value).iterator();
				open(body, childName);
				for (XmlSchemaElement grandChild : childType.getArbitraryChildElements())
					close(open(body, grandChild.getQName()).append(escape(values.hasNext() ? values.next().toString() : "")), grandChild.getQName());
				close(body, childName);
			} else if (value != null) {
				close(open(body, childName).append(escape(value.toString())), childName);
			}
		}
		close(body, name);
	}

	private static StringBuilder open(StringBuilder body, QName name) {
		// Each element declares its namespace as the default, e.g. QName urn:x plus motif gives
		// <motif xmlns="urn:x">, so no prefixes are needed.
		return body.append("<").append(name.getLocalPart()).append(" xmlns=\"").append(escape(name.getNamespaceURI())).append("\">");
	}

	private static void close(StringBuilder body, QName name) {
		body.append("</").append(name.getLocalPart()).append(">");
	}

	/**
	 * Matches namespace and local part; returns null when no wrapper has that name.
	 */
	private static ComplexTypeWrapper find(List<ComplexTypeWrapper> complexTypes, QName name) {
		for (ComplexTypeWrapper complex : complexTypes) {
			if (complex.getName().equals(name))
				return complex;
		}
		return null;
	}

	private static String escape(String text) {
		// & is replaced first so the entities added after it are not escaped again: a<b&c becomes
		// a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//Posts the SOAP envelope and returns the response envelope; a fault or failed exchange throws
	private static String post(String address, String soapAction, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The header value is quoted, so an empty action is sent as two quote marks.
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
		out.close();
		int status = connection.getResponseCode();
		// A status of 400 or more is read from the error stream, which can be null when the reply
		// has no body.
		InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(response);
			in.close();
		}
		// Any status but 200, including a SOAP fault answered with 500, raises an IOException
		// carrying the body.
		if (status != HttpURLConnection.HTTP_OK)
			throw new IOException("The service answered HTTP " + status + ": " + response.toString("UTF-8"));
		return response.toString("UTF-8");
	}
}
