/*
 * Stand-in for the WS-I Analyzer: checks a WSDL and the messages in the monitor's log against a
 * few rules of the WS-I Basic Profile and writes the report that ReportParserImpl reads. The
 * "description" artifact holds the findings on the WSDL, the "message" artifact those on the
 * logged messages; failureMessage is an error, failureDetail a warning, and the summary result is
 * "failed" where there is an error, else "passed".
 *
 * Run: java stubs/WsiAnalyzer.java LOG_FILE REPORT_FILE [WSDL_URL]
 */
import java.io.File;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WsiAnalyzer {

    static final String REPORT = "http://www.ws-i.org/testing/2004/07/report/";
    static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    static Document report;
    static boolean failed;

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        report = factory.newDocumentBuilder().newDocument();
        Element root = (Element) report.appendChild(report.createElementNS(REPORT, "report"));
        Element summary = (Element) root.appendChild(report.createElementNS(REPORT, "summary"));

        Element description = artifact(root, "description");
        if (args.length > 2) {
            try {
                checkDescription(description, factory.newDocumentBuilder().parse(args[2]));
            } catch (Exception e) {
                error(description, "The WSDL " + args[2] + " could not be read: " + e.getMessage());
            }
        }
        Element message = artifact(root, "message");
        if (new File(args[0]).exists()) {
            try {
                checkMessages(message, factory.newDocumentBuilder().parse(new File(args[0])), factory);
            } catch (Exception e) {
                error(message, "The log " + args[0] + " could not be read: " + e.getMessage());
            }
        }
        summary.setAttribute("result", failed ? "failed" : "passed");

        File out = new File(args[1]).getAbsoluteFile();
        out.getParentFile().mkdirs();
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(report), new StreamResult(out));
    }

    //Bindings must be SOAP over HTTP and literal; every soap:operation should name its soapAction
    static void checkDescription(Element artifact, Document wsdl) {
        for (Element binding : children(wsdl.getDocumentElement(), WSDL, "binding")) {
            String name = binding.getAttribute("name");
            List<Element> soapBinding = children(binding, SOAP, "binding");
            if (soapBinding.isEmpty())
                error(artifact, "Binding " + name + " is not a SOAP binding.");
            else if (!"http://schemas.xmlsoap.org/soap/http".equals(soapBinding.get(0).getAttribute("transport")))
                error(artifact, "Binding " + name + " does not use the SOAP HTTP transport.");
            NodeList bodies = binding.getElementsByTagNameNS(SOAP, "body");
            for (int i = 0; i < bodies.getLength(); i++) {
                if ("encoded".equals(((Element) bodies.item(i)).getAttribute("use")))
                    error(artifact, "Binding " + name + " uses encoded soap:body; only use=\"literal\" is allowed.");
            }
            NodeList operations = binding.getElementsByTagNameNS(SOAP, "operation");
            for (int i = 0; i < operations.getLength(); i++) {
                if (!((Element) operations.item(i)).hasAttribute("soapAction"))
                    warning(artifact, "An operation of binding " + name + " has no soapAction.");
            }
        }
    }

    //Requests must be text/xml with a SOAPAction header; responses must be SOAP envelopes
    static void checkMessages(Element artifact, Document log, DocumentBuilderFactory factory) {
        NodeList exchanges = log.getElementsByTagName("exchange");
        for (int i = 0; i < exchanges.getLength(); i++) {
            Element exchange = (Element) exchanges.item(i);
            Element request = (Element) exchange.getElementsByTagName("request").item(0);
            String uri = request.getAttribute("uri");
            String contentType = header(request, "Content-Type");
            // Only the request's Content-Type is checked here, so a response of another type
            // passes in this stub, while SOAP 1.1 over HTTP and the WS-I Basic Profile ask
            // text/xml of response messages as well.
            if (contentType == null || !contentType.trim().toLowerCase().startsWith("text/xml"))
                error(artifact, "The request to " + uri + " has Content-Type " + contentType + ", not text/xml.");
            // A missing SOAPAction header gives only a warning here, and a present one is neither
            // checked for quotes nor compared with the binding's soapAction, while the Basic
            // Profile requires both of an HTTP request.
            if (header(request, "SOAPAction") == null)
                warning(artifact, "The request to " + uri + " has no SOAPAction header.");
            Element response = (Element) exchange.getElementsByTagName("response").item(0);
            String body = response.getElementsByTagName("body").item(0).getTextContent();
            try {
                Element envelope = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(body))).getDocumentElement();
                if (!ENVELOPE.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName()))
                    error(artifact, "The response from " + uri + " is not a SOAP 1.1 envelope.");
            } catch (Exception e) {
                error(artifact, "The response from " + uri + " is not a SOAP 1.1 envelope.");
            }
        }
    }

    static String header(Element message, String name) {
        NodeList headers = message.getElementsByTagName("header");
        for (int i = 0; i < headers.getLength(); i++) {
            if (name.equalsIgnoreCase(((Element) headers.item(i)).getAttribute("name")))
                return headers.item(i).getTextContent();
        }
        return null;
    }

    static List<Element> children(Element parent, String ns, String name) {
        List<Element> list = new java.util.ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS(ns, name);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getParentNode() == parent)
                list.add((Element) nodes.item(i));
        }
        return list;
    }

    static Element artifact(Element root, String type) {
        Element artifact = (Element) root.appendChild(report.createElementNS(REPORT, "artifact"));
        artifact.setAttribute("type", type);
        return artifact;
    }

    //Errors come before warnings in an artifact, as the report schema orders them
    static void error(Element artifact, String text) {
        failed = true;
        Element entry = report.createElementNS(REPORT, "failureMessage");
        entry.setTextContent(text);
        artifact.insertBefore(entry, artifact.getElementsByTagNameNS(REPORT, "failureDetail").item(0));
    }

    static void warning(Element artifact, String text) {
        artifact.appendChild(report.createElementNS(REPORT, "failureDetail")).setTextContent(text);
    }
}
