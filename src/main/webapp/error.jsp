<%@ page contentType="text/html" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html><body>
<form name="frm" action="WSIAnalyzerServlet.html" method="get">
<TABLE BORDER="8" BORDERCOLOR="#336677" CELLPADDING="10" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF"><TR><TD><div align="center"><font size="7">WSI Testing</font></div></TD></TR></TABLE>
<TABLE BORDER="4" BORDERCOLOR="#336677" CELLPADDING="7" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF"><TR><TD><div align="left"><font size="4"><c:out value="${sessionScope.ErrorBean.errorStr}"/></font></div></TD></TR></TABLE>
<p><input type="submit" value="  Back  ">
</form>
</body></html>
