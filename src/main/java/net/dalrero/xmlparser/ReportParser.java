package net.dalrero.xmlparser;

import net.dalrero.wsiValidation.beans.FailureDetailBean;
import net.dalrero.wsiValidation.beans.FailureMessageBean;

/**
 * This is report parser interface which defines the methods for the parsing WSi Analyzer 
 * and Monitor Report 
 *
 */
public interface ReportParser {
	
	public String parseAnalyzerReportResult(String configPath);
	public FailureMessageBean[] parseAnalyzerReportErrors(String configPath);
	public FailureDetailBean[] parseAnalyzerReportWarnings(String configPath);
	public FailureMessageBean[] parseMonitorReportErrors(String configPath);
	public FailureDetailBean[] parseMonitorReportWarnings(String configPath);
}
