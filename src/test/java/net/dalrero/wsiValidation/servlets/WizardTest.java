/*
 * Drives the web wizard through Tomcat embedded on a free port with the webapp folder, against the
 * test database, the sample service and the monitor. The default CookieManager keeps one session
 * over the HttpURLConnection posts. The tests therefore expect a WSDL parsed by WSDLParserServlet
 * to carry over to the analyzer report, the forms, the invocation and the submission that follow.
 * The tests check page text, the monitor's log and database rows; one uses two HttpClients with
 * separate cookies to keep two sessions apart.
 */
package net.dalrero.wsiValidation.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.namespace.QName;

import net.dalrero.TestEnvironment;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wizard through the real servlets and pages in Tomcat, on MariaDB and the stand-ins.
 */
public class WizardTest {

	private static Tomcat tomcat;
	private static String base;
	/**
	 * Form field names are the element's QName in {namespace}local form.
	 */
	private static final String FIELD = "{" + TestEnvironment.NS + "}";
	private static final String SHAPES = new File("src/test/resources/form-shapes.wsdl").toURI().toString();

	@BeforeClass
	public static void startTomcat() throws Exception {
		TestEnvironment.start();
		TestEnvironment.clearDatabase();
		// Every HttpURLConnection uses the default cookie handler, so the posts share one session.
		CookieHandler.setDefault(new CookieManager());
		tomcat = new Tomcat();
		tomcat.setBaseDir("target/test-tomcat");
		// Port 0 binds a free port; the real one is read after start.
		tomcat.setPort(0);
		// Creates the default connector, which start needs in order to listen.
		tomcat.getConnector();
		tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
		tomcat.start();
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/";
	}

	@AfterClass
	public static void stopTomcat() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Fields come as name and value pairs, URL-encoded into a form body; setDoOutput makes the
	 * request a POST, and any status other than 200 fails the test.
	 */
	private static String post(String servlet, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append("=").append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(base + servlet).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static int count(String text, String part) {
		// Pattern.quote makes braces and dots literal, and the limit -1 keeps trailing empty
		// pieces, so pieces minus one is the number of matches. For example, abab split on ab
		// gives three empty pieces and a count of 2; without the limit the array would be empty
		// and the count -1.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void wizardRunsEndToEnd() throws Exception {
		TestEnvironment.clearLog();
		// An empty post to the root must return the page with the WSDLLocation field.
		assertTrue(post("").contains("NAME=\"WSDLLocation\""));
		assertTrue(post("WSDLParserServlet", "WSDLLocation", "").contains("Please Provide a valid WSDL url to test."));

		String parsed = post("WSDLParserServlet", "WSDLLocation", TestEnvironment.WSDL);
		assertTrue(parsed.contains("<TD>ELMMatcherService</TD>") && parsed.contains("<TD>ELMMatcherPort</TD>"));

		// The report for the sample WSDL must pass and register the service, whose id is read back
		// below.
		assertTrue(post("AnalyzerReportServlet").contains("WSI Validation PASSED"));
		int serviceId;
		try (Connection con = new DBConnectionImpl().getConnection()) {
			PreparedStatement ps = con.prepareStatement("SELECT service_id FROM erepos_service WHERE service_url=?");
			ps.setString(1, TestEnvironment.WSDL);
			ResultSet service = ps.executeQuery();
			assertTrue(service.next());
			serviceId = service.getInt(1);
		}

		String forms = post("WsClientServlet");
		// Both operations get a form, and the motif and range fields each appear twice on the
		// page.
		assertEquals(2, count(forms, "action=\"InvokeOperationServlet\""));
		assertEquals(2, count(forms, "name=\"" + FIELD + "motif\""));
		assertEquals(2, count(forms, "name=\"" + FIELD + "range\""));

		// range is sent twice, as 1 and 5; the stored sample below shows that both values must end
		// up in one list.
		String result = post("InvokeOperationServlet", "operationName", "getMatchesInRange",
				FIELD + "sequence", "AKRKLLAKRK", FIELD + "motif", "K.K", FIELD + "range", "1", FIELD + "range", "5");
		assertTrue(result.contains("PASSED") && result.contains("action=\"SubmitMRServlet\""));
		String log = Files.readString(TestEnvironment.LOG);
		// With range 1 to 5, only position 2 of positions 2 and 8 is kept, so 8 must not appear in
		// the log.
		assertTrue(log.contains("&lt;tns:position&gt;2&lt;/tns:position&gt;"));
		assertFalse(log.contains("&lt;tns:position&gt;8&lt;/tns:position&gt;"));
		try (Connection con = new DBConnectionImpl().getConnection()) {
			PreparedStatement ps = con.prepareStatement("SELECT sample_request FROM erepos_test WHERE service_id=? AND operation=?");
			ps.setInt(1, serviceId);
			ps.setString(2, "getMatchesInRange");
			ResultSet test = ps.executeQuery();
			assertTrue(test.next());
			// The sample is a serialized map; lookups with fresh keys work because keys compare by
			// QName only.
			Map<?, ?> sample = (Map<?, ?>) new ObjectInputStream(test.getBinaryStream(1)).readObject();
			assertEquals("K.K", sample.get(new InputMetaDataObject(new QName(TestEnvironment.NS, "motif"), null)));
			assertEquals(Arrays.asList("1", "5"), sample.get(new InputMetaDataObject(new QName(TestEnvironment.NS, "range"), null)));
		}

		// Submits the result of the invocation above in the same session.
		assertTrue(post("SubmitMRServlet").contains("The analysis results have been submitted to the database"));
		try (Connection con = new DBConnectionImpl().getConnection()) {
			PreparedStatement ps = con.prepareStatement("SELECT result FROM erepos_testresults WHERE test_id=?");
			ps.setInt(1, new DBConnectionImpl().getTestID(serviceId, "getMatchesInRange"));
			ResultSet results = ps.executeQuery();
			assertTrue(results.next());
			assertEquals("PASSED", results.getString(1));
		}
	}

	@Test
	public void failedCallRestoresTheLogAndSaysSo() throws Exception {
		// These two posts set up the session this test needs, whatever ran before it.
		post("WSDLParserServlet", "WSDLLocation", TestEnvironment.WSDL);
		post("AnalyzerReportServlet");
		// The motif ( is expected to make the service call fail.
		String result = post("InvokeOperationServlet", "operationName", "getMatches",
				FIELD + "sequence", "AKRK", FIELD + "motif", "(");
		assertTrue(result.contains("The provided input was invalid."));
		// Afterwards the log must match the empty template exactly.
		assertEquals(Files.readString(Path.of("stubs/emptyLog.xml")), Files.readString(TestEnvironment.LOG));
	}

	@Test
	public void rpcEncodedWsdlReportListsItsErrors() throws Exception {
		// A local file URI serves as the WSDL location.
		post("WSDLParserServlet", "WSDLLocation", new File("src/test/resources/rpc-encoded.wsdl").toURI().toString());
		String report = post("AnalyzerReportServlet");
		assertTrue(report.contains("WSI Validation FAILED"));
		assertTrue(report.contains("uses encoded soap:body"));
	}

	@Test
	public void formsDrawAttributesFacetsAndAnonymousTypes() throws Exception {
		post("WSDLParserServlet", "WSDLLocation", SHAPES);
		String forms = post("WsClientServlet");
		// Attributes give fields named by local name alone, an enumeration gives options, and an
		// anonymous type gets its own element label.
		assertTrue(forms.contains("name=\"unit\"") && forms.contains("name=\"note\""));
		assertTrue(forms.contains("<option value =\"kg\">") && forms.contains("Element name inner"));
		assertTrue(forms.contains("Invoke Operation"));
	}

	@Test
	public void pagesWithoutAParsedWsdlSaySo() throws Exception {
		// A new cookie manager drops the session, so the servlets see no parsed WSDL; later tests
		// keep this manager.
		CookieHandler.setDefault(new CookieManager());
		assertTrue(post("SubmitMRServlet").contains("The exception occured"));
		assertTrue(post("WsClientServlet").contains("Problem occured while drawing the forms of the WSDL."));
	}

	private static String forms(HttpClient session) throws Exception {
		return session.send(HttpRequest.newBuilder(URI.create(base + "WsClientServlet")).build(), BodyHandlers.ofString()).body();
	}

	@Test
	public void concurrentSessionsGetTheFormsOfTheirOwnWsdl() throws Exception {
		// Two clients with their own cookie stores hold two sessions, and each is given a
		// different WSDL by a GET request.
		HttpClient elm = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		HttpClient shapes = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		elm.send(HttpRequest.newBuilder(URI.create(base + "WSDLParserServlet?WSDLLocation=" + URLEncoder.encode(TestEnvironment.WSDL, "UTF-8"))).build(), BodyHandlers.discarding());
		shapes.send(HttpRequest.newBuilder(URI.create(base + "WSDLParserServlet?WSDLLocation=" + URLEncoder.encode(SHAPES, "UTF-8"))).build(), BodyHandlers.discarding());
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<String>> pages = new ArrayList<Future<String>>();
		// Twenty requests on two threads interleave the sessions; they are submitted in pairs, ELM
		// then shapes, so even indexes are ELM pages and odd ones are shapes pages.
		for (int i = 0; i < 10; i++) {
			pages.add(pool.submit(() -> forms(elm)));
			pages.add(pool.submit(() -> forms(shapes)));
		}
		pool.shutdown();
		for (int i = 0; i < pages.size(); i += 2) {
			// Each page must name only the operations of its own session's WSDL.
			assertTrue(pages.get(i).get().contains("getMatchesInRange") && !pages.get(i).get().contains("placeOrder"));
			assertTrue(pages.get(i + 1).get().contains("placeOrder") && !pages.get(i + 1).get().contains("getMatches"));
		}
	}
}
