/*
 * Tests the command-line testers against the sample service and the monitor. storeTests starts the
 * environment once, empties the tables, registers four WSDL URLs and stores test inputs for
 * services 1, 2 and 3. Each test then either runs a program's main with standard output captured
 * by printed and checks the text, or checks the monitor's log and the count of database
 * connections. Some tests change the stored data; one deletes service 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.namespace.QName;

import net.dalrero.TestEnvironment;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;
import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;
import net.dalrero.wsiValidation.wsSTester.RunWsTester;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command-line testers on stored tests of the sample service: services 1 to 4 and their
 * tests are stored through the project's own calls.
 */
public class TestersTest {

	private static final String ELM_MATCHER = "http://api.bioinfo.no/wsdl/ELMMatcher.wsdl";
	/**
	 * In AKRKLLAKRK the motif K.K matches KRK at the 1-based positions 2 and 8, the two positions
	 * in the getMatches response.
	 */
	private static final String POSITIONS = "<tns:position>2</tns:position><tns:position>8</tns:position>";

	/**
	 * Takes names and values in pairs, all in the sample namespace; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private static Map<InputMetaDataObject, Object> sample(String... entries) {
		Map<InputMetaDataObject, Object> map = new HashMap<InputMetaDataObject, Object>();
		for (int i = 0; i < entries.length; i += 2)
			map.put(new InputMetaDataObject(new QName(TestEnvironment.NS, entries[i]), null), entries[i + 1]);
		return map;
	}

	@BeforeClass
	public static void storeTests() throws Exception {
		TestEnvironment.start();
		TestEnvironment.clearDatabase();
		DBConnectionImpl db = new DBConnectionImpl();
		// On the emptied tables the assertions expect ids 1 to 4 in the order of first lookup; the
		// query strings make the URLs distinct.
		assertEquals(1, db.getServiceID(TestEnvironment.WSDL));
		assertEquals(2, db.getServiceID(TestEnvironment.WSDL + "?service=2"));
		assertEquals(3, db.getServiceID(ELM_MATCHER));
		assertEquals(4, db.getServiceID(TestEnvironment.WSDL + "?service=4"));
		Map<InputMetaDataObject, Object> matches = sample("sequence", "AKRKLLAKRK", "motif", "K.K");
		db.setOperationData(1, "getMatches", matches);
		db.setOperationData(3, "getMatches", matches);
		// A separate map, so adding range leaves the map stored for services 1 and 3 without it.
		Map<InputMetaDataObject, Object> inRange = sample("sequence", "AKRKLLAKRK", "motif", "K.K");
		// A list value is spread by appendElement over the children of range's complex type, in
		// order.
		inRange.put(new InputMetaDataObject(new QName(TestEnvironment.NS, "range"), null), Arrays.asList("6", "10"));
		db.setOperationData(2, "getMatchesInRange", inRange);
	}

	private static String printed(Callable<?> program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes everything printed reach the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			program.call();
		} finally {
			// Restored in finally so that a failing program does not leave standard output
			// captured.
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void dbConnectionMainPrintsTheWsdlUrlOfServiceFour() throws Exception {
		assertTrue(printed(() -> { DBConnectionImpl.main(new String[0]); return null; }).contains(TestEnvironment.WSDL + "?service=4"));
		try (Connection con = new DBConnectionImpl().getConnection()) {
			// Once service 4's row is deleted, main must report that no service is found.
			con.createStatement().execute("DELETE FROM erepos_service WHERE service_id=4");
		}
		assertTrue(printed(() -> { DBConnectionImpl.main(new String[0]); return null; }).contains("No service found"));
	}

	@Test
	public void runWsTesterPrintsTheStoredTestOfServiceTwo() throws Exception {
		// The whole output is compared, so the check depends on \n line ends.
		assertEquals("2\n2\ngetMatchesInRange\nfalse\n", printed(() -> { RunWsTester.main(new String[0]); return null; }));
	}

	@Test
	public void wsSTesterInvokesTheStoredOperationsOfServiceOne() throws Exception {
		String out = printed(() -> { WsSTester.main(new String[0]); return null; });
		assertTrue(out.contains(TestEnvironment.WSDL + "\n"));
		assertTrue(out.contains("<tns:getMatchesResponse xmlns:tns=\"" + TestEnvironment.NS + "\">" + POSITIONS));
	}

	@Test
	public void wsTesterImpMainReplaysTheELMMatcherTest() throws Exception {
		String out = printed(() -> { WsTesterImp.main(new String[0]); return null; });
		assertTrue(out.contains(POSITIONS));
		assertTrue(out.endsWith("--------------------------------------------------\npassed\n"));
	}

	@Test
	public void testWsOperationGoesThroughMonitorAndAnalyzer() throws Exception {
		// Emptied first so the log holds only this call's exchange.
		TestEnvironment.clearLog();
		net.dalrero.wsiValidation.wsSTester.WsTesterImp tester = new net.dalrero.wsiValidation.wsSTester.WsTesterImp();
		assertEquals("passed", tester.testWsOperation(2, "getMatchesInRange"));
		// Of positions 2 and 8, only 8 falls in the range 6 to 10; the monitor logs the message in
		// escaped form.
		assertTrue(java.nio.file.Files.readString(TestEnvironment.LOG).contains("&lt;tns:position&gt;8&lt;/tns:position&gt;&lt;/tns:getMatchesInRangeResponse"));
		assertEquals("passed", tester.runAnalyzer());
		// WsTesterImp here is the default-package class, not the one in wsSTester.
		assertEquals("passed", new WsTesterImp().runAnalyzer());
	}

	@Test
	public void testersCloseTheirConnections() throws Exception {
		// Counts the open connections of user wsi plus the aborted ones, so a connection left open
		// or dropped unclosed changes the number.
		int before = TestEnvironment.connections();
		net.dalrero.wsiValidation.wsSTester.WsTesterImp tester = new net.dalrero.wsiValidation.wsSTester.WsTesterImp();
		tester.getSampleRequest(2, "getMatchesInRange");
		tester.testWsOperation(2, "getMatchesInRange");
		tester.testWebServiceOperation(2);
		new WsTesterImp().getSampleRequest("1", "getMatches");
		assertEquals(before, TestEnvironment.connections());
	}
}
