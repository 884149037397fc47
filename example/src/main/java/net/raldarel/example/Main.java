/*
 * Runs the example as an embedded Tomcat web app. start creates temporary base and document
 * directories, binds the connector to localhost, mounts the library's static resources at the
 * root, registers six servlets and puts WWWFilter in front of every path. It returns the started
 * server, so a caller can read the bound port; main blocks on it until shutdown. POOL is the pool
 * name every servlet's PersistenceInterface opens.
 */
package net.raldarel.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.Servlet;

import net.raldarel.common.filters.WWWFilter;
import net.raldarel.common.servlets.GenericForm;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the example web app in embedded Tomcat on localhost:8080.
 */
public class Main {
	public static final String POOL = "example";

	public static void main(String[] args) throws Exception {
		// await blocks the main thread until the server is shut down, keeping the process alive.
		start(8080).getServer().await();
	}

	/**
	 * Starts Tomcat on localhost at the port (0 takes a free one) with the example's pages.
	 */
	public static Tomcat start(int port) throws IOException, LifecycleException {
		Tomcat tomcat = new Tomcat();
		// A new temporary directory on each call, so servers started in the same process do not
		// share a work directory.
		tomcat.setBaseDir(Files.createTempDirectory("example-tomcat").toString());
		tomcat.getConnector().setPort(port);
		// Listens only on the loopback interface, so the app is unreachable from other hosts.
		tomcat.getConnector().setProperty("address", "localhost");
		File docBase = Files.createTempDirectory("example-docs").toFile();
		Context context = tomcat.addWebapp("", docBase.getAbsolutePath());
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);

		// the library's META-INF/resources, from its jar or its classes folder
		WebResourceRoot resources = new StandardRoot(context);
		// The location of GenericForm's code source is either a jar or a classes folder; both are
		// mounted as a jar resource set whose /META-INF/resources becomes "/".
		resources.createWebResourceSet(WebResourceRoot.ResourceSetType.RESOURCE_JAR, "/",
				GenericForm.class.getProtectionDomain().getCodeSource().getLocation(), "/META-INF/resources");
		context.setResources(resources);

		addServlet(context, "/item/add", new AddItem());
		addServlet(context, "/item/edit", new EditItem());
		addServlet(context, "/item/search", new SearchItems());
		addServlet(context, "/ShowImage", new ShowItemImage());
		addServlet(context, "/IsServerDBUp", new DBUp());
		addServlet(context, "/file", new FileAsPDF());

		FilterDef filterDef = new FilterDef();
		filterDef.setFilterName("www");
		filterDef.setFilter(new WWWFilter());
		context.addFilterDef(filterDef);
		FilterMap filterMap = new FilterMap();
		filterMap.setFilterName("www");
		// Matches every path, so each request, including posts, passes through the filter before
		// reaching a servlet.
		filterMap.addURLPattern("/*");
		context.addFilterMap(filterMap);

		tomcat.start();
		return tomcat;
	}

	/**
	 * The servlet is registered under a name equal to its path, and that path is then mapped to
	 * the name, so every path given here must be unique.
	 */
	private static void addServlet(Context context, String path, Servlet servlet) {
		Tomcat.addServlet(context, path, servlet);
		context.addServletMappingDecoded(path, path);
	}
}
