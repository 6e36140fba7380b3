package net.dalrero.webservices.utils.impl;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaType;

/*
 * Key of an input map: the element that an input value is for. The map is stored serialized,
 * so the schema type, which does not serialize, is left out of it.
 */
public class InputMetaDataObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private QName name;

	private transient XmlSchemaType schemaType;

	public InputMetaDataObject(QName name, XmlSchemaType schemaType) {
		this.name = name;
		this.schemaType = schemaType;
	}

	public boolean equals(Object other) {
		return other instanceof InputMetaDataObject && name.equals(((InputMetaDataObject) other).name);
	}

	public int hashCode() {
		return name.hashCode();
	}
}
