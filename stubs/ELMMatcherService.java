/*
 * Stand-in for the web service under test: a sample document/literal SOAP 1.1 service that finds
 * where a motif, given as a regular expression, matches a protein sequence. It serves its WSDL at
 * /wsdl/ELMMatcher.wsdl and its operations at /ELMMatcher; the WSDL's soap:address is the monitor's
 * URL, so that its traffic is logged.
 *
 * Run: java stubs/ELMMatcherService.java PORT MONITOR_URL
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ELMMatcherService {

    static final String NS = "http://elm.example.org/ELMMatcher";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String wsdl = WSDL.replace("MONITOR_URL", args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/wsdl/ELMMatcher.wsdl", exchange -> send(exchange, 200, wsdl));
        server.createContext("/ELMMatcher", ELMMatcherService::invoke);
        server.start();
        System.out.println("ELMMatcher service on port " + port + ", addressed through " + args[1]);
    }

    static void invoke(HttpExchange exchange) throws java.io.IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            Element request = firstChild(firstChild(envelope));
            String sequence = text(request, "sequence");
            Matcher matcher = Pattern.compile(text(request, "motif")).matcher(sequence);
            int from = 1, to = sequence.length();
            if (request.getLocalName().equals("getMatchesInRange")) {
                from = Integer.parseInt(text(request, "from").trim());
                to = Integer.parseInt(text(request, "to").trim());
            }
            StringBuilder answer = new StringBuilder();
            for (int start = 0; matcher.find(start) && start < sequence.length(); start = matcher.start() + 1) {
                if (matcher.start() + 1 >= from && matcher.end() <= to)
                    answer.append("<tns:position>").append(matcher.start() + 1).append("</tns:position>");
            }
            send(exchange, 200, envelope("<tns:" + request.getLocalName() + "Response xmlns:tns=\"" + NS + "\">"
                    + answer + "</tns:" + request.getLocalName() + "Response>"));
        } catch (Exception e) {
            send(exchange, 500, envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>"
                    + String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soapenv:Fault>"));
        }
    }

    static Element firstChild(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element && !"Header".equals(child.getLocalName()))
                return (Element) child;
        throw new IllegalArgumentException("Missing element in " + node.getLocalName());
    }

    static String text(Element request, String name) {
        Node node = request.getElementsByTagNameNS("*", name).item(0);
        if (node == null)
            throw new IllegalArgumentException("Missing element " + name);
        return node.getTextContent();
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + body + "</soapenv:Body></soapenv:Envelope>";
    }

    static void send(HttpExchange exchange, int status, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final String WSDL = """
        <?xml version="1.0" encoding="UTF-8"?>
        <wsdl:definitions name="ELMMatcher" targetNamespace="http://elm.example.org/ELMMatcher"
            xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/"
            xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:tns="http://elm.example.org/ELMMatcher">
          <wsdl:types>
            <xs:schema targetNamespace="http://elm.example.org/ELMMatcher" elementFormDefault="qualified"
                xmlns:tns="http://elm.example.org/ELMMatcher">
              <xs:element name="range">
                <xs:complexType>
                  <xs:sequence>
                    <xs:element name="from" type="xs:int"/>
                    <xs:element name="to" type="xs:int"/>
                  </xs:sequence>
                </xs:complexType>
              </xs:element>
              <xs:element name="getMatches">
                <xs:complexType>
                  <xs:sequence>
                    <xs:element name="sequence" type="xs:string"/>
                    <xs:element name="motif" type="xs:string"/>
                  </xs:sequence>
                </xs:complexType>
              </xs:element>
              <xs:element name="getMatchesInRange">
                <xs:complexType>
                  <xs:sequence>
                    <xs:element name="sequence" type="xs:string"/>
                    <xs:element name="motif" type="xs:string"/>
                    <xs:element ref="tns:range"/>
                  </xs:sequence>
                </xs:complexType>
              </xs:element>
              <xs:complexType name="matches">
                <xs:sequence>
                  <xs:element name="position" type="xs:int" minOccurs="0" maxOccurs="unbounded"/>
                </xs:sequence>
              </xs:complexType>
              <xs:element name="getMatchesResponse" type="tns:matches"/>
              <xs:element name="getMatchesInRangeResponse" type="tns:matches"/>
            </xs:schema>
          </wsdl:types>
          <wsdl:message name="getMatchesRequest"><wsdl:part name="parameters" element="tns:getMatches"/></wsdl:message>
          <wsdl:message name="getMatchesResponse"><wsdl:part name="parameters" element="tns:getMatchesResponse"/></wsdl:message>
          <wsdl:message name="getMatchesInRangeRequest"><wsdl:part name="parameters" element="tns:getMatchesInRange"/></wsdl:message>
          <wsdl:message name="getMatchesInRangeResponse"><wsdl:part name="parameters" element="tns:getMatchesInRangeResponse"/></wsdl:message>
          <wsdl:portType name="ELMMatcherPortType">
            <wsdl:operation name="getMatches">
              <wsdl:input message="tns:getMatchesRequest"/>
              <wsdl:output message="tns:getMatchesResponse"/>
            </wsdl:operation>
            <wsdl:operation name="getMatchesInRange">
              <wsdl:input message="tns:getMatchesInRangeRequest"/>
              <wsdl:output message="tns:getMatchesInRangeResponse"/>
            </wsdl:operation>
          </wsdl:portType>
          <wsdl:binding name="ELMMatcherBinding" type="tns:ELMMatcherPortType">
            <soap:binding style="document" transport="http://schemas.xmlsoap.org/soap/http"/>
            <wsdl:operation name="getMatches">
              <soap:operation soapAction="http://elm.example.org/ELMMatcher/getMatches"/>
              <wsdl:input><soap:body use="literal"/></wsdl:input>
              <wsdl:output><soap:body use="literal"/></wsdl:output>
            </wsdl:operation>
            <wsdl:operation name="getMatchesInRange">
              <soap:operation soapAction="http://elm.example.org/ELMMatcher/getMatchesInRange"/>
              <wsdl:input><soap:body use="literal"/></wsdl:input>
              <wsdl:output><soap:body use="literal"/></wsdl:output>
            </wsdl:operation>
          </wsdl:binding>
          <wsdl:service name="ELMMatcherService">
            <wsdl:port name="ELMMatcherPort" binding="tns:ELMMatcherBinding">
              <soap:address location="MONITOR_URL/ELMMatcher"/>
            </wsdl:port>
          </wsdl:service>
        </wsdl:definitions>
        """;
}
