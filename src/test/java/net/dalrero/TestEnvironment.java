package net.dalrero;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import net.dalrero.wsiValidation.dbConnection.DBConnectionImpl;

/**
 * What the tests run on: the shipped Configuration.properties installed where CATALINA_HOME points,
 * on the tests' database and log, and the stand-ins of stubs/, started once: the sample service on
 * port 80 (the port of the WSDL URL that WsTesterImp names) and the monitor in front of it.
 */
public class TestEnvironment {

	public static final String WSDL = "http://localhost/wsdl/ELMMatcher.wsdl";
	public static final String NS = "http://elm.example.org/ELMMatcher";
	public static final String CONFIG = System.getenv("CATALINA_HOME") + "/webapps/Configuration.properties";
	public static final Path LOG = Path.of("target/test-wsi/log.xml");

	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		Files.createDirectories(Path.of(CONFIG).getParent());
		Files.createDirectories(LOG.getParent());
		Files.writeString(Path.of(CONFIG), Files.readString(Path.of("src/main/config/Configuration.properties"))
				.replace("dbName=wsi", "dbName=wsitest").replace("target/wsi/", "target/test-wsi/"));
		clearLog();
		run("stubs/WsiMonitor.java", "4041", "http://localhost:80", LOG.toString());
		run("stubs/ELMMatcherService.java", "80", "http://localhost:4041");
		for (int i = 0; i < 120; i++) {
			try {
				new URL(WSDL).openStream().close();
				new java.net.Socket("localhost", 4041).close();
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(500);
			}
		}
		started = true;
	}

	private static void run(String stub, String... args) throws Exception {
		String[] command = new String[args.length + 2];
		command[0] = "java";
		command[1] = stub;
		System.arraycopy(args, 0, command, 2, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(LOG.getParent().toFile(), new File(stub).getName() + ".out")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
	}

	public static void clearLog() throws Exception {
		Files.copy(Path.of("stubs/emptyLog.xml"), LOG, StandardCopyOption.REPLACE_EXISTING);
	}

	public static void clearDatabase() throws Exception {
		try (Connection con = new DBConnectionImpl().getConnection(); Statement st = con.createStatement()) {
			st.execute("TRUNCATE erepos_service");
			st.execute("TRUNCATE erepos_test");
			st.execute("TRUNCATE erepos_testresults");
		}
	}

	//The connections of the user wsi that are open, or that were dropped without being closed
	public static int connections() throws Exception {
		try (Connection con = new DBConnectionImpl().getConnection(); Statement st = con.createStatement()) {
			ResultSet count = st.executeQuery("SELECT COUNT(*) + (SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS"
					+ " WHERE VARIABLE_NAME='ABORTED_CLIENTS') FROM information_schema.PROCESSLIST WHERE USER='wsi'");
			count.next();
			return count.getInt(1);
		}
	}
}
