package net.dalrero.webservices.utils.impl;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;

/*
 * A complex type of the WSDL's schemas, named by its declaring global element or by its own name.
 */
public class ComplexTypeWrapper {

	private QName name;

	private XmlSchemaComplexType schemaType;

	private List<XmlSchemaElement> childElements;

	private List<XmlSchemaAttribute> attributes;

	public ComplexTypeWrapper(QName name, XmlSchemaComplexType schemaType,
			List<XmlSchemaElement> childElements, List<XmlSchemaAttribute> attributes) {
		this.name = name;
		this.schemaType = schemaType;
		this.childElements = childElements;
		this.attributes = attributes;
	}

	public QName getName() {
		return name;
	}

	public XmlSchemaComplexType getSchemaType() {
		return schemaType;
	}

	//The elements of the type's sequence, in order
	public List<XmlSchemaElement> getArbitraryChildElements() {
		return childElements;
	}

	public List<XmlSchemaAttribute> getAttributes() {
		return attributes;
	}
}
