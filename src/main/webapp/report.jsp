<%@ page contentType="text/html" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html><body>
<form name="frm" action="WsClientServlet" method="post">
<TABLE BORDER="8" BORDERCOLOR="#336677" CELLPADDING="10" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF"><TR><TD><div align="center"><font size="7">WSI Testing</font></div></TD></TR></TABLE>
<TABLE BORDER="4" BORDERCOLOR="#336677" CELLPADDING="7" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF"><TR><TD><div align="center"><font size="4">WSI Validation <c:out value="${sessionScope.SummaryResult}"/></font></div></TD></TR></TABLE>
<TABLE BORDER="4" BORDERCOLOR="#336677" CELLPADDING="7" CELLSPACING="1" WIDTH="100%" bgcolor="#FFFFFF"><TR>
<TD width="50%" valign="top">
<TABLE BORDER="4" BORDERCOLOR="#336677" CELLPADDING="4" CELLSPACING="1" WIDTH="100%"><TR><TD><div align="center"><font size="4">ERRORS</font></div></TD></TR></TABLE>
<c:forEach var="error" items="${sessionScope['FailureMessageBean[]']}">
<TABLE BORDER="1" BORDERCOLOR="#336677" CELLPADDING="1" CELLSPACING="1" WIDTH="100%" bgcolor="#AAFFFF"><TR><TD><font size="2"><c:out value="${error.failureMessage}"/></font></TD></TR></TABLE>
</c:forEach>
<c:if test="${empty sessionScope['FailureMessageBean[]']}">There are no errors in the WSDL file.</c:if>
</TD>
<TD width="50%" valign="top">
<TABLE BORDER="4" BORDERCOLOR="#336677" CELLPADDING="4" CELLSPACING="1" WIDTH="100%"><TR><TD><div align="center"><font size="4">WARNINGS</font></div></TD></TR></TABLE>
<c:forEach var="warning" items="${sessionScope['FailureDetailBean[]']}">
<TABLE BORDER="1" BORDERCOLOR="#336677" CELLPADDING="1" CELLSPACING="1" WIDTH="100%" bgcolor="#AAFFFF"><TR><TD><font size="2"><c:out value="${warning.failureDetail}"/></font></TD></TR></TABLE>
</c:forEach>
</TD>
</TR></TABLE>
<p><input type="submit" value="  Test the operations  ">
</form>
</body></html>
