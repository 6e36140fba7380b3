package net.dalrero.wsianalyzer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;

import net.dalrero.webservices.utils.impl.WSDLParserImpl;
import net.dalrero.wsiValidation.beans.WSDLParamBean;

/*
 * Checks and parses a WSDL, and runs the WS-I analyzer on a WSDL and on the monitor's log.
 */
public class WsiAnalyzerExecutionImpl {

	//false for an empty, malformed or unreachable URL or one that isn't a WSDL
	public boolean ValidateWsdlURL(String wsdlURL) {
		if (wsdlURL == null || wsdlURL.trim().length() == 0)
			return false;
		try {
			WSDLParserImpl.readDefinition(wsdlURL);
			return true;
		} catch (WSDLException e) {
			return false;
		}
	}

	//Gets the service name, port, target namespace and location of the WSDL
	public WSDLParamBean parseWSDL(String wsdlURL) throws WSDLException {
		Definition definition = WSDLParserImpl.readDefinition(wsdlURL);
		WSDLParamBean bean = new WSDLParamBean();
		bean.setNamespace(definition.getTargetNamespace());
		bean.setWsdlLocation(wsdlURL);
		for (Object service : definition.getServices().values()) {
			bean.setServiceName(((Service) service).getQName().getLocalPart());
			for (Object port : ((Service) service).getPorts().values())
				bean.setPort(((Port) port).getName());
		}
		return bean;
	}

	/*
	 * Runs the analyzer command of the configuration on the WSDL (none when wsdlURL is null) and on
	 * the monitor's log; the analyzer writes its report to analyzer_Input_ReportFile.
	 */
	public void executeAnalyzer(String wsdlURL, String configPath) {
		try {
			Properties properties = new Properties();
			properties.load(new FileInputStream(configPath));
			String reportFile = properties.getProperty("analyzer_Input_ReportFile");
			new File(reportFile).delete();
			List<String> command = new ArrayList<String>(Arrays.asList(properties.getProperty("analyzer_Command").trim().split("\\s+")));
			command.add(properties.getProperty("log_File_Location"));
			command.add(reportFile);
			if (wsdlURL != null)
				command.add(wsdlURL);
			new ProcessBuilder(command).inheritIO().start().waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
