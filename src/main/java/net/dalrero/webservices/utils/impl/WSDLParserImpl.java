/*
 * Reads a WSDL through WSDL4J, keeps its definition and the XML Schemas of its types section, and
 * lists from them the complex and simple types, the port type operations, and the attributes and
 * sequence children of complex types. getSchemasFromWsdl must run first, because it is the only
 * method that sets the definition and fills the schema list that the listing methods read. The
 * listings walk the stored schemas on each call and build new lists. wrap joins the sequence and
 * attribute helpers into one ComplexTypeWrapper per type.
 */
package net.dalrero.webservices.utils.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import net.dalrero.webservices.utils.WSDLParser;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaObjectCollection;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeContent;
import org.apache.ws.commons.schema.XmlSchemaType;

/*
 * Reads a WSDL with WSDL4J and the schemas of its types section with XmlSchema.
 */
public class WSDLParserImpl implements WSDLParser {

	private String wsdlURL = null;

	/**
	 * Null until getSchemasFromWsdl runs; getDefinition and getOperationsFromWSDL read it.
	 */
	private Definition definition = null;

	private List<XmlSchema> schemas = new ArrayList<XmlSchema>();

	public WSDLParserImpl(String wsdlURL) {
		this.wsdlURL = wsdlURL;
	}

	//Reads the WSDL definition at the given location
	public static Definition readDefinition(String wsdlURL) throws WSDLException {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// Turns off WSDL4J's progress messages on standard output.
		reader.setFeature("javax.wsdl.verbose", false);
		return reader.readWSDL(wsdlURL);
	}

	public List<XmlSchema> getSchemasFromWsdl() throws WSDLException {
		definition = readDefinition(wsdlURL);
		XmlSchemaCollection collection = new XmlSchemaCollection();
		// Relative schema locations in imports and includes are resolved against the WSDL's own
		// location.
		collection.setBaseUri(wsdlURL);
		// A WSDL without a types section leaves the schema list empty.
		if (definition.getTypes() != null) {
			for (Object extension : definition.getTypes().getExtensibilityElements()) {
				// Only inline XML Schema extensions are read; other extensibility elements are
				// skipped.
				if (extension instanceof Schema)
					schemas.add(collection.read(((Schema) extension).getElement(), wsdlURL));
			}
		}
		return schemas;
	}

	public Definition getDefinition() {
		return definition;
	}

	public List<ComplexTypeWrapper> getListOfComplexTypes(StringBuffer buffer) {
		List<ComplexTypeWrapper> list = new ArrayList<ComplexTypeWrapper>();
		for (XmlSchema schema : schemas) {
			// Global elements come first, then named types, schema by schema. An element declared
			// with a named complex type appears twice, once under the element's name and once
			// under the type's name, while an anonymous type appears only under its element.
			for (Iterator it = schema.getElements().getValues(); it.hasNext();) {
				XmlSchemaElement element = (XmlSchemaElement) it.next();
				if (element.getSchemaType() instanceof XmlSchemaComplexType)
					list.add(wrap(element.getQName(), (XmlSchemaComplexType) element.getSchemaType()));
			}
			for (Iterator it = schema.getSchemaTypes().getValues(); it.hasNext();) {
				XmlSchemaType type = (XmlSchemaType) it.next();
				if (type instanceof XmlSchemaComplexType)
					list.add(wrap(type.getQName(), (XmlSchemaComplexType) type));
			}
		}
		return list;
	}

	/**
	 * Children come only from a top-level sequence, so a type with a choice, an all or no particle
	 * gets an empty child list; the attributes come from the same type.
	 */
	private ComplexTypeWrapper wrap(QName name, XmlSchemaComplexType type) {
		List<XmlSchemaElement> children = new ArrayList<XmlSchemaElement>();
		if (type.getParticle() instanceof XmlSchemaSequence)
			children = getXmlSchemaElementsFromSeq((XmlSchemaSequence) type.getParticle());
		return new ComplexTypeWrapper(name, type, children, getAttributesFromSchemaElement(type, null));
	}

	public List<SimpleTyperWrapper> getListOfSimpleTypes(StringBuffer buffer) {
		List<SimpleTyperWrapper> list = new ArrayList<SimpleTyperWrapper>();
		for (XmlSchema schema : schemas) {
			for (Iterator it = schema.getElements().getValues(); it.hasNext();) {
				XmlSchemaElement element = (XmlSchemaElement) it.next();
				// Elements keep their declared default, while the named types below get a null
				// default.
				if (element.getSchemaType() instanceof XmlSchemaSimpleType)
					list.add(new SimpleTyperWrapper(element.getQName(), (XmlSchemaSimpleType) element.getSchemaType(), element.getDefaultValue()));
			}
			for (Iterator it = schema.getSchemaTypes().getValues(); it.hasNext();) {
				XmlSchemaType type = (XmlSchemaType) it.next();
				if (type instanceof XmlSchemaSimpleType)
					list.add(new SimpleTyperWrapper(type.getQName(), (XmlSchemaSimpleType) type, null));
			}
		}
		return list;
	}

	public List<Operation> getOperationsFromWSDL() {
		List<Operation> operations = new ArrayList<Operation>();
		// Concatenates the operations of every port type in map order; definition is set only by
		// getSchemasFromWsdl, so that call must come first.
		for (Object portType : definition.getPortTypes().values())
			operations.addAll(((PortType) portType).getOperations());
		return operations;
	}

	public List<XmlSchemaAttribute> getAttributesFromSchemaElement(XmlSchemaComplexType complexType, StringBuffer buffer) {
		List<XmlSchemaAttribute> attributes = new ArrayList<XmlSchemaAttribute>();
		// Only plain attribute declarations are kept; attribute group references and other items
		// are skipped.
		XmlSchemaObjectCollection items = complexType.getAttributes();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) instanceof XmlSchemaAttribute)
				attributes.add((XmlSchemaAttribute) items.getItem(i));
		}
		return attributes;
	}

	public XmlSchemaSimpleTypeContent getSimpleTypeContent(XmlSchemaSimpleType simpleType, StringBuffer buffer) {
		return simpleType.getContent();
	}

	public List<XmlSchemaElement> getXmlSchemaElementsFromSeq(XmlSchemaSequence sequence) {
		List<XmlSchemaElement> elements = new ArrayList<XmlSchemaElement>();
		XmlSchemaObjectCollection items = sequence.getItems();
		// Takes only direct element items; nested sequences, choices and wildcards are not
		// descended into, so their elements are left out.
		for (int i = 0; i < items.getCount(); i++) {
			XmlSchemaObject item = items.getItem(i);
			if (item instanceof XmlSchemaElement)
				elements.add((XmlSchemaElement) item);
		}
		return elements;
	}
}
