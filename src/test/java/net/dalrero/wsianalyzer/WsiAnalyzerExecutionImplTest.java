/*
 * Runs the analyzer on a WSDL URL or on the monitor's log, then checks the report's result, errors
 * and warnings through the parser, which is given the path of a configuration file.
 * TestEnvironment.start runs once before all tests, and the tests share its log and configuration,
 * so each test that runs the analyzer clears the log first. The last two tests write their own
 * temporary files to cover a report that is missing and a report with no message artifact.
 */
package net.dalrero.wsianalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.dalrero.TestEnvironment;
import net.dalrero.wsiValidation.beans.FailureDetailBean;
import net.dalrero.wsiValidation.beans.FailureMessageBean;
import net.dalrero.xmlparser.ReportParser;
import net.dalrero.xmlparser.ReportParserImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class WsiAnalyzerExecutionImplTest {

	/**
	 * Instance fields, so JUnit 4 builds a new analyzer and parser for each test method; only the
	 * static environment is shared.
	 */
	private final WsiAnalyzerExecutionImpl analyzer = new WsiAnalyzerExecutionImpl();
	private final ReportParser parser = new ReportParserImpl();
	/**
	 * A relative File resolves against the working directory, so this URI is right only when the
	 * tests run from the project root.
	 */
	private static final String RPC_ENCODED = new File("src/test/resources/rpc-encoded.wsdl").toURI().toString();

	@BeforeClass
	public static void startStubs() throws Exception {
		TestEnvironment.start();
	}

	@Test
	public void validatesOnlyReachableWsdlUrls() {
		assertTrue(analyzer.ValidateWsdlURL(TestEnvironment.WSDL));
		// An empty string, an HTTP URL to a WSDL that isn't there, and a file: URI are all
		// expected to be rejected.
		assertFalse(analyzer.ValidateWsdlURL(""));
		assertFalse(analyzer.ValidateWsdlURL("http://localhost/wsdl/missing.wsdl"));
		assertFalse(analyzer.ValidateWsdlURL(new File("stubs/emptyLog.xml").toURI().toString()));
	}

	@Test
	public void documentLiteralWsdlPasses() throws Exception {
		// Exchanges logged by another test would otherwise enter this report, and JUnit 4 doesn't
		// run methods in source order.
		TestEnvironment.clearLog();
		analyzer.executeAnalyzer(TestEnvironment.WSDL, TestEnvironment.CONFIG);
		assertEquals("passed", parser.parseAnalyzerReportResult(TestEnvironment.CONFIG));
		// A passing report still yields at least one warning entry, holding a fixed text that says
		// there are none, rather than an empty array.
		assertEquals(0, parser.parseAnalyzerReportErrors(TestEnvironment.CONFIG).length);
		assertEquals("There are no warnings found in the WSDL file.",
				parser.parseAnalyzerReportWarnings(TestEnvironment.CONFIG)[0].getFailureDetail());
	}

	@Test
	public void rpcEncodedWsdlFailsWithItsErrorsAndWarnings() throws Exception {
		TestEnvironment.clearLog();
		analyzer.executeAnalyzer(RPC_ENCODED, TestEnvironment.CONFIG);
		assertEquals("failed", parser.parseAnalyzerReportResult(TestEnvironment.CONFIG));
		FailureMessageBean[] errors = parser.parseAnalyzerReportErrors(TestEnvironment.CONFIG);
		assertEquals(2, errors.length);
		assertTrue(errors[0].getFailureMessage().contains("uses encoded soap:body"));
		FailureDetailBean[] warnings = parser.parseAnalyzerReportWarnings(TestEnvironment.CONFIG);
		assertEquals(1, warnings.length);
		assertTrue(warnings[0].getFailureDetail().contains("has no soapAction"));
		// No exchange is sent here, so with the log cleared the message findings stay empty.
		assertEquals(0, parser.parseMonitorReportErrors(TestEnvironment.CONFIG).length);
	}

	@Test
	public void exchangeThroughMonitorIsLoggedAndAnalyzed() throws Exception {
		TestEnvironment.clearLog();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:4041/ELMMatcher").openConnection();
			connection.setDoOutput(true);
			// The text/plain type and the missing SOAPAction header are what the monitor findings
			// below check for; the body isn't XML, so the call is expected to end with status 500.
			connection.setRequestProperty("Content-Type", "text/plain");
			try (OutputStream out = connection.getOutputStream()) {
				out.write("not an envelope".getBytes());
			}
			assertEquals(500, connection.getResponseCode());
			assertTrue(Files.readString(TestEnvironment.LOG).contains("<body>not an envelope</body>"));

			// A null WSDL is expected to leave the WSDL findings empty, so the failed result rests
			// on the message error alone.
			analyzer.executeAnalyzer(null, TestEnvironment.CONFIG);
			assertEquals("failed", parser.parseAnalyzerReportResult(TestEnvironment.CONFIG));
			assertEquals(0, parser.parseAnalyzerReportErrors(TestEnvironment.CONFIG).length);
			FailureMessageBean[] errors = parser.parseMonitorReportErrors(TestEnvironment.CONFIG);
			assertEquals(1, errors.length);
			assertTrue(errors[0].getFailureMessage().contains("has Content-Type text/plain, not text/xml"));
			assertTrue(parser.parseMonitorReportWarnings(TestEnvironment.CONFIG)[0].getFailureDetail().contains("no SOAPAction header"));
		} finally {
			// Runs even when an assertion fails, so this exchange can't reach another test's
			// report.
			TestEnvironment.clearLog();
		}
	}

	@Test
	public void parserAnswersWhereThereIsNoReport() throws Exception {
		Path config = Files.createTempFile("Configuration", ".properties");
		// Names a report file that doesn't exist; the parser is expected to answer with fixed
		// texts instead of throwing.
		Files.writeString(config, "analyzer_Input_ReportFile=target/test-wsi/missing.xml\n");
		assertEquals("Summary Results not found", parser.parseAnalyzerReportResult(config.toString()));
		assertTrue(parser.parseAnalyzerReportErrors(config.toString())[0].getFailureMessage().contains("missing.xml"));
		assertEquals("There are no warnings found in the WSDL file.",
				parser.parseAnalyzerReportWarnings(config.toString())[0].getFailureDetail());
	}

	@Test
	public void reportWithoutMessageArtifactHasNoMessageFailures() throws Exception {
		Path report = Files.createTempFile("report", ".xml");
		// Holds only a description artifact, so the monitor methods should report no errors and
		// only the fixed warning text.
		Files.writeString(report, "<report xmlns=\"http://www.ws-i.org/testing/2004/07/report/\"><summary result=\"passed\"/><artifact type=\"description\"/></report>");
		Path config = Files.createTempFile("Configuration", ".properties");
		Files.writeString(config, "analyzer_Input_ReportFile=" + report + "\n");
		assertEquals(0, parser.parseMonitorReportErrors(config.toString()).length);
		assertEquals("There are no warnings found in the WSDL file.",
				parser.parseMonitorReportWarnings(config.toString())[0].getFailureDetail());
	}
}
