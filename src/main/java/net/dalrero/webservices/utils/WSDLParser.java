package net.dalrero.webservices.utils;

import java.util.List;

import javax.wsdl.Operation;
import javax.wsdl.WSDLException;

import net.dalrero.webservices.utils.impl.ComplexTypeWrapper;
import net.dalrero.webservices.utils.impl.SimpleTyperWrapper;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;

/*
 * Interface for reading the operations and the schema types of a WSDL.
 */
public interface WSDLParser {

	//Reads the WSDL and the schemas in its types section
	public List<XmlSchema> getSchemasFromWsdl() throws WSDLException;

	//Global elements of a complex type (named by the element) and named complex types
	public List<ComplexTypeWrapper> getListOfComplexTypes(StringBuffer buffer);

	//Global elements of a simple type (named by the element) and named simple types
	public List<SimpleTyperWrapper> getListOfSimpleTypes(StringBuffer buffer);

	//The operations of the port types of the WSDL
	public List<Operation> getOperationsFromWSDL();

	public List<XmlSchemaAttribute> getAttributesFromSchemaElement(XmlSchemaComplexType complexType, StringBuffer buffer);

	public XmlSchemaSimpleTypeContent getSimpleTypeContent(XmlSchemaSimpleType simpleType, StringBuffer buffer);

	public List<XmlSchemaElement> getXmlSchemaElementsFromSeq(XmlSchemaSequence sequence);
}
