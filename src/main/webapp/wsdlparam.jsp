<%@ page contentType="text/html" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html><body>
<form name="frm" action="AnalyzerReportServlet" method="post">
<TABLE BORDER="8" BORDERCOLOR="#336677" CELLPADDING="10" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF"><TR><TD><div align="center"><font size="7">WSI Testing</font></div></TD></TR></TABLE>
<TABLE BORDER="4" BORDERCOLOR="#336677" CELLPADDING="7" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF">
<TR><TD>Service name</TD><TD><c:out value="${sessionScope.WSDLParamBean.serviceName}"/></TD></TR>
<TR><TD>Port</TD><TD><c:out value="${sessionScope.WSDLParamBean.port}"/></TD></TR>
<TR><TD>Target namespace</TD><TD><c:out value="${sessionScope.WSDLParamBean.tNamespace}"/></TD></TR>
<TR><TD>WSDL location</TD><TD><c:out value="${sessionScope.WSDLParamBean.wsdlLocation}"/></TD></TR>
</TABLE>
<p><input type="submit" value="  Analyze  ">
</form>
</body></html>
