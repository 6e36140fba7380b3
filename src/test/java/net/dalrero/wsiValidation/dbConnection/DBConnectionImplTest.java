/*
 * Tests the repository calls of DBConnectionImpl on the test database. It checks that a service,
 * its stored sample and a result round-trip without leaving connections open, and that a result
 * for an operation with no test is refused. It also checks that database errors come back as a
 * RuntimeException wrapping the SQLException.
 */
package net.dalrero.wsiValidation.dbConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import net.dalrero.TestEnvironment;
import net.dalrero.webservices.utils.impl.InputMetaDataObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repository's calls on the tests' database.
 */
public class DBConnectionImplTest {

	private final DBConnectionImpl db = new DBConnectionImpl();

	@BeforeClass
	public static void start() throws Exception {
		TestEnvironment.start();
		TestEnvironment.clearDatabase();
	}

	@Test
	public void callsCloseTheirConnectionsAndResultsNeedATest() throws Exception {
		int before = TestEnvironment.connections();
		// The query suffix gives a URL that no other test uses, so the call creates a new service
		// row.
		int serviceId = db.getServiceID(TestEnvironment.WSDL + "?results");
		Map<InputMetaDataObject, Object> sample = new HashMap<InputMetaDataObject, Object>();
		sample.put(new InputMetaDataObject(new QName(TestEnvironment.NS, "motif"), null), "K.K");
		db.setOperationData(serviceId, "storedOperation", sample);
		// The stored map equals a freshly built one because keys compare by QName only.
		assertEquals(Arrays.asList(sample), db.getSampleRequest("storedOperation"));
		assertEquals("The analysis results have been submitted to the database in the result table",
				db.submitTestResults(serviceId, "storedOperation", "PASSED", "comments"));
		db.getWholeTable(String.valueOf(serviceId), "storedOperation");
		db.submitAnalyzerResults(String.valueOf(serviceId));
		assertEquals(before, TestEnvironment.connections());

		// An operation with no stored test gets a message back, and no result row with test id 0
		// is written.
		assertTrue(db.submitTestResults(serviceId, "otherOperation", "PASSED", "comments").startsWith("No test found"));
		try (Connection con = db.getConnection()) {
			ResultSet count = con.createStatement().executeQuery("SELECT COUNT(*) FROM erepos_testresults WHERE test_id=0");
			count.next();
			assertEquals(0, count.getInt(1));
		}
	}

	@Test
	public void databaseErrorsAreReported() throws Exception {
		try {
			// The test expects the database to reject a 3000-character URL.
			db.getServiceID(TestEnvironment.WSDL + "?" + "x".repeat(3000));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		String config = Files.readString(Path.of(TestEnvironment.CONFIG));
		// The db built before this edit must fail as well, so the configuration has to be read at
		// call time; finally restores the file for the other tests.
		Files.writeString(Path.of(TestEnvironment.CONFIG), config.replace("dbName=wsitest", "dbName=missing"));
		try {
			db.getServiceURL(1);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		} finally {
			Files.writeString(Path.of(TestEnvironment.CONFIG), config);
		}
	}
}
