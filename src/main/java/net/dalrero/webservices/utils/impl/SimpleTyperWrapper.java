package net.dalrero.webservices.utils.impl;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaSimpleType;

/*
 * A simple type of the WSDL's schemas, named by its declaring global element or by its own name.
 */
public class SimpleTyperWrapper {

	private QName name;

	private XmlSchemaSimpleType simpleType;

	private String defaultValue;

	public SimpleTyperWrapper(QName name, XmlSchemaSimpleType simpleType, String defaultValue) {
		this.name = name;
		this.simpleType = simpleType;
		this.defaultValue = defaultValue;
	}

	public QName getName() {
		return name;
	}

	public XmlSchemaSimpleType getSimpleType() {
		return simpleType;
	}

	//The default of the declaring element, null where there is none
	public String getDefaultValue() {
		return defaultValue;
	}
}
