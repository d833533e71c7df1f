/*
 * Serves pages from an in-process HTTP server whose handlers build each page from the request they
 * receive, and checks what web business objects scrape from them. configure writes an ini and a
 * News definition into the temporary folder, points ResSystem at them and clears the connector
 * factory. request builds a business object around a Reader. run connects once, executes the
 * object's methods in order, hands each FieldValueMap back to the object and releases the
 * connection. The server is static and shared by all tests, so each test calls configure before
 * request and run.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.news.News;
import com.zalroren.soa.news.NewsTransformHandler;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.ConnectorFactory;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.connectors.tech.http.EasySSLProtocolSocketFactory;
import com.zalroren.ua.adapter.connectors.tech.http.HttpConnectorTest;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;
import com.zalroren.ua.adapter.framework.base.FieldValueMap;
import com.zalroren.ua.adapter.framework.base.ResultInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs web business objects as the host does against pages a local server computes from each request.
 */
public class WebConnectorTest {

	/**
	 * A fresh folder per test holds the ini and News.xml that configure writes, and the ini names
	 * it as the Repository.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Started once for the class on a free loopback port; configure reads the port back to build
	 * the absolute URLs in News.xml.
	 */
	private static HttpServer server;

	/**
	 * Request object named by class in News.xml; its properties back the fields Section, User,
	 * Password and Total, the last declared as int so scraped text must be converted.
	 */
	public static class Reader implements Serializable {
		private String section, user, password;
		private int total;
		public String getSection() { return section; }
		public void setSection(String section) { this.section = section; }
		public String getUser() { return user; }
		public void setUser(String user) { this.user = user; }
		public String getPassword() { return password; }
		public void setPassword(String password) { this.password = password; }
		public int getTotal() { return total; }
		public void setTotal(int total) { this.total = total; }
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 leaves the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// basic credential, params and header echoed into a news page
		server.createContext("/news", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				String auth = x.getRequestHeaders().getFirst("Authorization");
				// A request with no Authorization header gets a 401 Basic challenge, so the page
				// below is built only for a request that sends the credential.
				if (auth == null) {
					x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"news\"");
					reply(x, 401, "", "UTF-8");
					return;
				}
				// substring(6) drops the "Basic " prefix; user ann with password ann-pw arrives as
				// the Base64 of ann:ann-pw and is decoded back to that text.
				String credential = new String(Base64.getDecoder().decode(auth.substring(6)), "UTF-8");
				Map<String, String> q = decode(x.getRequestURI().getRawQuery(), "UTF-8");
				// The first cell is the number of query params, so section plus page gives 2 ahead
				// of the fixed 99; the domestic links carry the credential and the X-Agent header,
				// and the single foreign link carries section and page.
				reply(x, 200, "<html><body><table><tr><td class=n>" + q.size() + "<td class=n>99</table>"
					+ "<div id=d><a href='/d/1'>" + credential + "</a><br><a href=/d/2>"
					+ x.getRequestHeaders().getFirst("X-Agent") + "</a></div>"
					+ "<div id=f><a href=/f/" + q.get("section") + ">page " + q.get("page") + "</a></div>", "UTF-8");
			}
		});
		// a posted form: its params decoded in GBK, then a redirect to a page that shows them (relative to the
		// folder from /post, root-relative from below it)
		server.createContext("/post", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// The body is read as ISO-8859-1 so its percent-encoded bytes pass through
				// unchanged and only decode applies GBK to the title.
				String body = new String(read(x.getRequestBody()), "ISO-8859-1");
				// A POST with title T answers 302 with a Location of echo?text= followed by "POST
				// T" URL-encoded in UTF-8.
				x.getResponseHeaders().add("Location", (x.getRequestURI().getPath().equals("/post") ? "" : "/") + "echo?text="
					+ URLEncoder.encode(x.getRequestMethod() + " " + decode(body, "GBK").get("title"), "UTF-8"));
				reply(x, 302, "", "UTF-8");
			}
		});
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// The text param is decoded as UTF-8, matching how /post encoded it, and the page
				// goes out in GBK, the charset the form and again methods declare.
				reply(x, 200, "<p>" + decode(x.getRequestURI().getRawQuery(), "UTF-8").get("text"), "GBK");
			}
		});
		server.createContext("/hello", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// Answers with the request method, so a scraped result shows which method reached
				// it.
				reply(x, 200, "<p>hello " + x.getRequestMethod(), "UTF-8");
			}
		});
		// "<p>" and 3000 three-byte characters: the one at bytes 8190-8192 lies across the first 8 KB read
		server.createContext("/big", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				reply(x, 200, "<p>" + "\u4e2d".repeat(3000), "UTF-8");
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		// Copies the stream in 1 KB chunks until read returns -1.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> decode(String query, String charset) throws java.io.IOException {
		Map<String, String> map = new HashMap<String, String>();
		// A null query, as for a URL with no params, yields an empty map rather than failing.
		for (String pair : (query == null) ? new String[0] : query.split("&")) {
			// The split limit of 2 keeps any later '=' inside the value; each pair is expected to
			// hold an '='.
			String[] kv = pair.split("=", 2);
			map.put(kv[0], URLDecoder.decode(kv[1], charset));
		}
		return map;
	}

	private static void reply(HttpExchange x, int status, String html, String charset) throws java.io.IOException {
		byte[] bytes = html.getBytes(charset);
		// HttpServer treats a length of 0 as chunked and -1 as no body, so an empty page, as on
		// the 401 and the 302, is sent with -1.
		x.sendResponseHeaders(status, (bytes.length == 0) ? -1 : bytes.length);
		x.getResponseBody().write(bytes);
		// Closing the exchange ends the response so the client sees it complete.
		x.close();
	}

	private void configure(String entryClass) throws Exception {
		configure(entryClass, "");
	}

	private void configure(String entryClass, String settings) throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		// The ini sets data source MyWeb with the temporary folder as Repository, the chosen entry
		// class and WebBusinessObjectDefinition, then appends any extra settings under [MyWeb], as
		// the pool test does.
		write("ini", "[Adapter Environment]\nDataSourceName=MyWeb\nRepository=" + folder.getRoot() + "\n"
			+ "[MyWeb]\nAdapter.EntryClass=com.zalroren.ua.adapter.connectors.app.web." + entryClass + "\n"
			+ "Adapter.Definition=com.zalroren.ua.adapter.connectors.app.web.WebBusinessObjectDefinition\n" + settings);
		// ResSystem is pointed at the new ini before any connector is looked up, so each test
		// reads only its own settings.
		ResSystem.initializeFrom(new File(folder.getRoot(), "ini").getPath());
		// The factory's static conn is cleared so the next getConnector does not hand back a
		// connector built for an earlier test's entry class.
		ConnectorFactory.conn = null;
		// Each extraction names a field or variable and an XPath; the matches are written to that
		// target.
		String item = "<Html-to-Text variable='%s'><Xpath expression=\"%s\"/></Html-to-Text>";
		// read fills Total and four list variables from one authenticated GET whose URL, header
		// and one XPath use ${Section}, then transforms them into News; post runs hello without a
		// Result, a GBK form post and a second post to a relative URL; big reads the large page;
		// secure takes its base URL from Section and then a relative one; missing asks for a path
		// with no context; unknown extracts into Nobody, which is neither a field nor a declared
		// variable.
		write("News.xml", "<BusinessObject class='" + Reader.class.getName() + "'>"
			+ "<Field name='Section'/><Field name='User'/><Field name='Password'/><Field name='Total' type='int'/>"
			+ "<Action name='read'><Variable name='ForeignTitle' list='true'/><Variable name='ForeignLink' list='true'/>"
			+ "<Variable name='DomesticTitle' list='true'/><Variable name='DomesticLink' list='true'/>"
			+ "<Method id='list'><Http method='get' charset='UTF-8'><URL>" + url + "/news?section=${Section}</URL>"
			+ "<Credential type='basic'><User>${User}</User><Password>${Password}</Password></Credential>"
			+ "<Http-Param name='page'>2</Http-Param><Http-Header name='X-Agent'>scraper-${Section}</Http-Header></Http>"
			+ "<Result type='object'>" + String.format(item, "Total", "//td[@class='n']/text()")
			+ String.format(item, "DomesticTitle", "//div[@id='d']//a/text()")
			+ String.format(item, "DomesticLink", "//div[@id='d']//a/@href")
			+ String.format(item, "ForeignTitle", "//div[@id='f']//a/text()")
			+ String.format(item, "ForeignLink", "//a[@href='/f/${Section}']/@href") + "</Result></Method>"
			+ "<Method type='transform' execute='com.zalroren.soa.news.NewsTransformHandler.getNews'/></Action>"
			+ "<Action name='post'><Method id='hello'><Http method='get' charset='UTF-8'><URL>" + url + "/hello</URL>"
			+ "</Http></Method><Method id='form'><Http method='post' charset='GBK'><URL>" + url + "/post</URL>"
			+ "<Http-Param name='title'>${Section}</Http-Param></Http>"
			+ "<Result type='object'>" + String.format(item, "Section", "//p/text()") + "</Result></Method>"
			+ "<Method id='again'><Http method='post' charset='GBK'><URL>/post/again</URL>"
			+ "<Http-Param name='title'>${Section}</Http-Param></Http>"
			+ "<Result type='object'>" + String.format(item, "Section", "//p/text()") + "</Result></Method></Action>"
			+ "<Action name='big'><Method id='b'><Http method='get' charset='UTF-8'><URL>" + url + "/big</URL></Http>"
			+ "<Result type='object'>" + String.format(item, "Section", "//p/text()") + "</Result></Method></Action>"
			+ "<Action name='secure'><Method id='s'><Https method='get' charset='UTF-8'><URL>${Section}/hello</URL></Https>"
			+ "<Result type='object'>" + String.format(item, "Section", "//p/text()") + "</Result></Method>"
			+ "<Method id='r'><Https method='get' charset='UTF-8'><URL>/hello</URL></Https>"
			+ "<Result type='object'>" + String.format(item, "User", "//p/text()") + "</Result></Method></Action>"
			+ "<Action name='missing'><Method id='m'><Http method='get' charset='UTF-8'><URL>" + url + "/gone</URL>"
			+ "</Http><Result type='object'/></Method></Action>"
			+ "<Action name='unknown'><Method id='u'><Http method='get' charset='UTF-8'><URL>" + url + "/hello</URL>"
			+ "</Http><Result type='object'>" + String.format(item, "Nobody", "//p/text()") + "</Result></Method></Action>"
			+ "</BusinessObject>");
	}

	private void write(String name, String text) throws java.io.IOException {
		FileWriter out = new FileWriter(new File(folder.getRoot(), name));
		out.write(text);
		out.close();
	}

	/** the host's part: one execute per method, each FieldValueMap handed back to the BO */
	private static List<ResultInstance> run(BusinessObject bo) throws Exception {
		// One connection serves every method of the object.
		IConnector connector = ConnectorFactory.getConnector();
		Connection c = connector.connect(bo);
		List<ResultInstance> results = new ArrayList<ResultInstance>();
		try {
			// A method without a Result yields null, which is recorded but not applied, and the
			// loop goes on to the next method.
			while (bo.hasNextMethod()) {
				ResultInstance r = connector.execute(c, bo);
				if (r instanceof FieldValueMap) {
					// Applying the values before the next method lets later methods use scraped
					// fields, as the again post does with Section.
					bo.applyFieldValues((FieldValueMap)r);
				}
				results.add(r);
				bo.moveToNextMethod();
			}
		} finally {
			// Released in finally so a WebException from execute still gives the connection back.
			connector.release(c);
		}
		return results;
	}

	private static BusinessObject request(String operation, String section, String user) throws Exception {
		BusinessObject bo = BusinessObjectHome.createBusinessObject(operation, "News");
		Reader reader = new Reader();
		reader.setSection(section);
		reader.setUser(user);
		// The password is derived from the user, so user ann sends the credential ann:ann-pw that
		// the news page echoes.
		reader.setPassword(user + "-pw");
		bo.setReqObject(reader);
		return bo;
	}

	private static void assertNews(BusinessObject bo, String credential, String section) {
		// After the transform method the request object has been replaced by the News array.
		News[] news = (News[])bo.getReqObject();
		// Two domestic links against one foreign link give two entries; the second takes the
		// X-Agent value as title and has no foreign title.
		assertEquals(2, news.length);
		assertEquals(credential, news[0].getDomesticNewsTitle());
		assertEquals("/d/1", news[0].getDomesticNewsLink());
		assertEquals("page 2", news[0].getForeignNewsTitle());
		assertEquals("/f/" + section, news[0].getForeignNewsLink());
		assertEquals("scraper-" + section, news[1].getDomesticNewsTitle());
		assertEquals("/d/2", news[1].getDomesticNewsLink());
		assertNull(news[1].getForeignNewsTitle());
	}

	@Test
	public void pageIsScrapedIntoVariablesAndFieldsAndTransformedIntoNews() throws Exception {
		configure("WebConnector");
		BusinessObject bo = request("read", "sports", "ann");
		Reader reader = (Reader)bo.getReqObject();
		run(bo);

		// scalar field: the first of two matches, as int; list variables: every match
		assertEquals(2, reader.getTotal());
		// The list variable holds both hrefs in page order.
		assertEquals("[/d/1, /d/2]", bo.getVariableValue("DomesticLink").toString());
		assertNews(bo, "ann:ann-pw", "sports");
	}

	@Test
	public void sameBusinessObjectRunsWithWebConnector2ForEachRequest() throws Exception {
		configure("WebConnector2");
		// The entry class in the ini decides which connector the factory returns.
		assertTrue(ConnectorFactory.getConnector() instanceof WebConnector2);
		BusinessObject first = request("read", "sports", "ann");
		run(first);
		assertNews(first, "ann:ann-pw", "sports");
		// the second request gets its own credential, not the first one's
		BusinessObject second = request("read", "world", "bob");
		run(second);
		assertNews(second, "bob:bob-pw", "world");
	}

	@Test
	public void postSendsParamsInItsCharsetAndFollowsTheRedirect() throws Exception {
		configure("WebConnector");
		// A non-ASCII section checks that the GBK form params and the GBK page survive the round
		// trip.
		BusinessObject bo = request("post", "\u65b0\u95fb", "ann");
		Reader reader = (Reader)bo.getReqObject();
		List<ResultInstance> results = run(bo);

		// the method without a Result gives null and the next one still runs; the last one, at a URL relative to
		// the host and port of the previous response, is sent to a root-relative Location
		assertEquals(3, results.size());
		assertNull(results.get(0));
		// form sets Section to POST plus the title; again then posts that value, so the echo
		// carries POST twice.
		assertEquals("POST POST \u65b0\u95fb", reader.getSection());
	}

	@Test
	public void multibyteCharacterAcrossTheReadBoundaryStaysWhole() throws Exception {
		// Both connectors read the same page, and the entry class serves as the assertion message.
		for (String entryClass : new String[] {"WebConnector", "WebConnector2"}) {
			configure(entryClass);
			// The big action's single method sends no params or credential, so the section is left
			// empty.
			BusinessObject bo = request("big", "", "ann");
			run(bo);
			assertEquals(entryClass, "\u4e2d".repeat(3000), ((Reader)bo.getReqObject()).getSection());
		}
	}

	@Test
	public void httpsPageThenRelativeUrlOnTheSameServer() throws Exception {
		HttpsServer https = HttpConnectorTest.selfSignedServer(folder.getRoot());
		https.createContext("/hello", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				reply(x, 200, "<p>secure " + x.getRequestMethod(), "UTF-8");
			}
		});
		https.start();
		// the self-signed certificate is trusted as HttpConnector trusts one
		Protocol.registerProtocol("https", new Protocol("https", new EasySSLProtocolSocketFactory(), 443));
		try {
			for (String entryClass : new String[] {"WebConnector", "WebConnector2"}) {
				configure(entryClass);
				// Section carries the https base URL; method s appends /hello and writes the reply
				// into Section, and r's relative /hello must reach the same server to fill User.
				BusinessObject bo = request("secure", "https://127.0.0.1:" + https.getAddress().getPort(), "ann");
				run(bo);
				assertEquals(entryClass, "secure GET", ((Reader)bo.getReqObject()).getSection());
				assertEquals(entryClass, "secure GET", ((Reader)bo.getReqObject()).getUser());
			}
		} finally {
			// Unregistered in finally so the custom https protocol does not stay registered for
			// later tests, even after a failure.
			Protocol.unregisterProtocol("https");
			https.stop(0);
		}
	}

	@Test
	public void pooledConnectionWithoutRequestIdIsTakenBackFromThePool() throws Exception {
		// The extra setting turns on the connection pool for MyWeb.
		configure("WebConnector", "Adapter.ConnectionPool=yes\n");
		BusinessObject bo = request("read", "sports", "ann");
		IConnector connector = ConnectorFactory.getConnector();
		Connection first = connector.connect(bo);
		connector.release(first);
		// Releasing and connecting again for an object with no request id gives back the same
		// Connection instance.
		assertSame(first, connector.connect(bo));
	}

	@Test
	public void newsHoldsTheForeignEntriesBeyondTheDomesticOnes() {
		// Two foreign items and one domestic item give two News; the second keeps its foreign
		// title and link while its domestic link is null.
		News[] news = NewsTransformHandler.getNews(Arrays.asList("f1", "f2"), Arrays.asList("/f/1", "/f/2"),
			Arrays.asList("d1"), Arrays.asList("/d/1"));
		assertEquals(2, news.length);
		assertEquals("d1", news[0].getDomesticNewsTitle());
		assertEquals("f1", news[0].getForeignNewsTitle());
		assertNull(news[1].getDomesticNewsLink());
		assertEquals("f2", news[1].getForeignNewsTitle());
		assertEquals("/f/2", news[1].getForeignNewsLink());
	}

	@Test
	public void failedPageAndUnknownTargetGiveWebExceptions() throws Exception {
		configure("WebConnector");
		// missing's /gone matches no context, so the server answers 404 and the code is 103;
		// unknown's target Nobody gives 106.
		assertWebException(103, "missing");
		assertWebException(106, "unknown");
	}

	private static void assertWebException(int code, String operation) throws Exception {
		try {
			run(BusinessObjectHome.createBusinessObject(operation, "News"));
			// fail throws an AssertionError, which the catch below does not take, so an object
			// that runs without a WebException fails the test.
			fail(operation);
		} catch (WebException e) {
			assertEquals(code, e.getErrorCode());
		}
	}
}
