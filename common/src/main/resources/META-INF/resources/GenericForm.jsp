<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,net.raldarel.common.html.*" %><%
	// The view every generic form forwards to. Absent maps stand as empty ones: the first search
	// page and every GET set no errors, and some set no values.
	Map<String, Object> values = (Map<String, Object>) request.getAttribute("values");
	if (values == null)
		values = new HashMap<String, Object>();
	Map<String, String> errors = (Map<String, String>) request.getAttribute("error");
	if (errors == null)
		errors = new HashMap<String, String>();
	List<Element> inputs = (List<Element>) request.getAttribute("inputs");
	if (inputs == null)
		inputs = new ArrayList<Element>();
	Object title = request.getAttribute("title");
	Object description = request.getAttribute("description");
	Object message = request.getAttribute("message");
	Object enctype = request.getAttribute("ENCTYPE");
	Object onLoad = request.getAttribute("onLoad");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= title != null ? title : "" %></title>
</head>
<body<% if (onLoad != null) { %> onLoad="<%= onLoad %>"<% } %>>
<% if (title != null) { %><h1><%= title %></h1>
<% } %><% if (description != null) { %><p><%= description %></p>
<% } %><% if (message != null) { %><p><b><%= message %></b></p>
<% } %><% if (errors.get("error") != null) { %><p><font color="red"><%= errors.get("error") %></font></p>
<% } %><form action="<%= request.getAttribute("formAction") %>" name="<%= request.getAttribute("formName") %>" method="post"<% if (enctype != null) { %> enctype="<%= enctype %>"<% } %>>
<%
	// An input gets its own value; a table or other container gets the whole map.
	for (Element element : inputs) {
		if (element instanceof Input)
			out.println(element.getHtml(values.get(element.getName()), errors));
		else
			out.println(element.getHtml(values, errors));
	}
%></form>
</body>
</html>
