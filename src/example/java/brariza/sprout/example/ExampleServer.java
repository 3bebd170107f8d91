/*
 * Starts an embedded Jetty server bound to localhost and hosts the example web application on it.
 * It first sets H2 system properties, then builds one servlet context. That context holds a root
 * Spring context loaded by a listener, two session listeners, three request filters and a
 * DispatcherServlet with its own XML configuration. The main thread then blocks until the server
 * stops.
 */
package brariza.sprout.example;

import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

import brariza.sprout.foundry.webmvc.filter.GuidGenerateServletFilter;
import brariza.sprout.foundry.webmvc.filter.MDCInsertingServletFilter;
import brariza.sprout.log.monitor.SproutHttpSessionCountListener;

/**
 * sprout-foundry 예제 웹 애플리케이션. 라이브러리를 사용하는 웹 애플리케이션(호스트)이 하는 일을 한다.
 * localhost 의 example.port(기본 8080)에서 embedded Jetty 로 기동한다.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		// Integer.getInteger reads a JVM system property, not an environment variable:
		// -Dexample.port=9090 gives 9090, and a missing or non-numeric value gives 8080.
		int port = Integer.getInteger("example.port", 8080);
		// H2 파일 DB: 실행 중에도 H2 Shell 로 열어볼 수 있도록 AUTO_SERVER 를 켜고 loopback 에만 연다.
		System.setProperty("h2.bindAddress", "127.0.0.1");
		// The default is only filled in when no URL was given on the command line, so an explicit
		// -Dexample.db.url takes precedence.
		if (System.getProperty("example.db.url") == null) {
			System.setProperty("example.db.url", "jdbc:h2:./target/sprout-example;MODE=Oracle;AUTO_SERVER=TRUE");
		}

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// ContextLoaderListener, added on the next line, reads this parameter to build the root
		// context.
		context.setInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:/META-INF/spring/sprout-root.xml");
		context.addEventListener(new ContextLoaderListener());
		context.addEventListener(new SproutHttpSessionCountListener());
		context.addEventListener(new HttpSessionEventPublisher());
		// Filters on the same mapping run in the order they are added: this one, then the security
		// chain, then the MDC filter. Each is limited to REQUEST dispatches, so forwards and error
		// dispatches skip all three.
		context.addFilter(GuidGenerateServletFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		// DelegatingFilterProxy looks up a bean named springSecurityFilterChain in the root
		// context, so sprout-root.xml must define a bean with that name.
		context.addFilter(new FilterHolder(new DelegatingFilterProxy("springSecurityFilterChain")), "/*",
				EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(MDCInsertingServletFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));

		ServletHolder dispatcher = new ServletHolder("sprout", DispatcherServlet.class);
		dispatcher.setInitParameter("contextConfigLocation", "classpath:/META-INF/spring/sprout-main.xml");
		// A positive init order loads the servlet at startup, after the listeners have built the
		// root context, so configuration errors show up on start rather than on the first request.
		dispatcher.setInitOrder(1);
		context.addServlet(dispatcher, "/");

		Server server = new Server(new InetSocketAddress("localhost", port));
		server.setHandler(context);
		server.start();
		// join blocks main until the server is stopped.
		server.join();
	}
}
