/*
 * Runs JDK HttpServer endpoints on a free loopback port and drives HttpConnector and
 * HttpConnectionPool against them. An echo handler answers the method, raw query, X-Token header
 * and decoded form body; /moved redirects to the echo, and /secure asks for Basic credentials.
 * Tests fetch through connect and getHtmlContent and check encoding, response headers, redirects,
 * authentication, 404 handling, and how released connections are pooled by session key. An HTTPS
 * server with a self-signed key made at run time checks the certificate flag, and the last test
 * expects the pool's timer to reload the ini named by the system property.
 */
package com.zalroren.ua.adapter.connectors.tech.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.web.Credential;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.Header;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpConnectorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HttpServer server;
	private static String base;
	private static File ini;

	/** Echoes method, query, X-Token header and form body (decoded in the charset given by ?cs=). */
	static class Echo implements HttpHandler {
		public void handle(HttpExchange ex) throws java.io.IOException {
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			for (int b; (b = is.read()) != -1;)
				received.write(b);
			String query = ex.getRequestURI().getRawQuery();
			// Only a query that starts with cs= picks the charset; any other query, or none,
			// decodes as ISO-8859-1.
			String cs = query != null && query.startsWith("cs=") ? query.substring(3) : "ISO-8859-1";
			// Reading the body as ISO-8859-1 keeps each byte of the percent-encoded form.
			// URLDecoder then turns each %XX sequence back into bytes read in cs, so a GBK form
			// only comes back right when it is decoded with GBK.
			String text = ex.getRequestMethod() + "|" + query + "|" + ex.getRequestHeaders().getFirst("X-Token") + "|"
					+ URLDecoder.decode(received.toString("ISO-8859-1"), cs);
			reply(ex, 200, text);
		}
	}

	static void reply(HttpExchange ex, int status, String text) throws java.io.IOException {
		byte[] body = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.getResponseHeaders().set("X-Reply", "yes");
		// For the empty body of the redirect, a length of 0 makes the JDK server use chunked
		// encoding with no data. The stream is still closed to finish the exchange.
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	@BeforeClass
	public static void start() throws Exception {
		ini = tmp.newFile("uadapter.ini");
		FileWriter w = new FileWriter(ini);
		w.write("[MyHttp]\nHttpTimeout=5\nAdapter.ConnectionPool=yes\nPeriod=1\n");
		w.close();
		// The property names the same ini that ResSystem loads here. The last test expects the
		// pool's cleanup timer to reload this file, and stop() clears the property again.
		System.setProperty(ResSystem.CONFIG_PROPERTY, ini.getPath());
		ResSystem.initializeFrom(ini.getPath());

		// Port 0 picks a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/echo", new Echo());
		server.createContext("/moved", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.getResponseHeaders().set("Location", base + "/echo?from=moved");
				reply(ex, 302, "");
			}
		});
		server.createContext("/secure", new Echo()).setAuthenticator(new BasicAuthenticator("adapter") {
			public boolean checkCredentials(String user, String pwd) {
				return "alice".equals(user) && "pw".equals(pwd);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(ResSystem.CONFIG_PROPERTY);
		server.stop(0);
	}

	private static HttpMethod method(String url, String verb, String charset) {
		HttpMethod m = new HttpMethod();
		m.setUrl(url);
		m.setMethod(verb);
		m.setCharset(charset);
		// The protocol comes only from the URL prefix, so a relative URL gets HTTP here, and the
		// HTTPS test sets the protocol again by hand.
		m.setProtocol(url.startsWith("https") ? HttpConnector.HTTPS_PROTOCOL : HttpConnector.HTTP_PROTOCOL);
		return m;
	}

	private static String fetch(HttpConnector connector, HttpMethod m) throws Exception {
		HttpConnection conn = connector.connect(m);
		return new String(connector.getHtmlContent(conn, m), "UTF-8");
	}

	@Test
	public void getPostCredentialRedirectAndPool() throws Exception {
		HttpConnector connector = new HttpConnector();

		HttpMethod get = method(base + "/echo", "GET", "UTF-8");
		Map params = new HashMap();
		// The value holds &, = and #. These must be percent-encoded as %26, %3D and %23 for it to
		// arrive as one parameter, as the expected query shows.
		params.put("q", "a&b=c#d");
		get.setHttpParams(params);
		Map headers = new HashMap();
		headers.put("X-Token", "t1");
		get.setHttpHeaders(headers);
		// The connection is taken from the pool under the key s1&&, yet the later check finds it
		// again under s1.
		HttpConnection conn = HttpConnectionPool.getConnection("s1&&");
		// the value arrives whole, and stays out of the log
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is swapped for a buffer only around this request and restored in finally, so
		// the log check below sees just this call.
		System.setErr(new PrintStream(log, true));
		try {
			assertEquals("GET|q=a%26b%3Dc%23d|t1|", new String(connector.getHtmlContent(conn, get), "UTF-8"));
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("a&b=c#d"));
		assertEquals("text/plain; charset=UTF-8", connector.getContentType());
		boolean seen = false;
		// Header names may arrive in a different case from the one they were set in, so the match
		// ignores case.
		for (Header h : connector.getResHeads())
			seen |= h.getName().equalsIgnoreCase("X-Reply") && "yes".equals(h.getValue());
		assertTrue(seen);
		assertEquals("127.0.0.1", conn.getHost());

		// pooled on release, handed back for the same session; a "$$" key is not kept
		connector.release(conn);
		assertSame(conn, HttpConnectionPool.getConnection("s1"));
		HttpConnection once = HttpConnectionPool.getConnection("s2$$");
		connector.release(once);
		assertNotSame(once, HttpConnectionPool.getConnection("s2$$"));
		// a keyless connection is kept too, and handed back for no session id
		HttpConnection keyless = connector.connect(get);
		connector.release(keyless);
		assertSame(keyless, HttpConnectionPool.getConnection(null));

		// a form posted in GBK
		HttpMethod post = method(base + "/echo?cs=GBK", "POST", "GBK");
		Map form = new HashMap();
		form.put("name", "\u4e2d\u6587");
		post.setHttpParams(form);
		// The two characters come back intact only if the connector encodes the form in GBK, since
		// the echo decodes it with the charset from the cs=GBK query.
		assertEquals("POST|cs=GBK|null|name=\u4e2d\u6587", fetch(connector, post));

		// a POST answered by a redirect is followed once
		assertEquals("GET|from=moved|null|", fetch(connector, method(base + "/moved", "POST", "UTF-8")));

		HttpMethod secure = method(base + "/secure", "GET", "UTF-8");
		Credential credential = new Credential();
		credential.setType(HttpConnector.HTTP_AUTH_BASIC);
		credential.setUser("alice");
		credential.setPassword("pw");
		secure.setCredential(credential);
		// Passing the Basic challenge gives a normal echo. The query and X-Token are both null
		// because this request sets neither.
		assertEquals("GET|null|null|", fetch(connector, secure));
	}

	@Test
	public void notFoundWithoutRedirectGives103() throws Exception {
		try {
			// No context matches /missing, so the JDK server answers 404.
			fetch(new HttpConnector(), method(base + "/missing", "GET", "UTF-8"));
			fail();
		} catch (HttpException e) {
			assertEquals(HttpException.HTTP_RUNTIME_ERROR, e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		}
	}

	/** An HTTPS server on 127.0.0.1 with a self-signed key made by keytool in dir; not started. */
	public static HttpsServer selfSignedServer(File dir) throws Exception {
		File ks = new File(dir, "self.p12");
		// keytool must exit with 0. Its PKCS12 store holds one RSA key pair, which is loaded into
		// a KeyManagerFactory for a TLS context that has no trust managers of its own.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg",
				"RSA", "-alias", "self", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return https;
	}

	@Test
	public void httpsWithSelfSignedCertificate() throws Exception {
		HttpsServer https = selfSignedServer(tmp.getRoot());
		https.createContext("/echo", new Echo());
		https.start();
		try {
			String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/echo";
			HttpMethod m = method(url, "GET", "UTF-8");
			m.setSelfSignedCertificate(true);
			HttpConnector connector = new HttpConnector();
			HttpConnection conn = connector.connect(m);
			assertEquals("GET|null|null|", new String(connector.getHtmlContent(conn, m), "UTF-8"));

			// a relative URL keeps the scheme and port of the request before it
			HttpMethod relative = method("/echo?again", "GET", "UTF-8");
			relative.setProtocol(HttpConnector.HTTPS_PROTOCOL);
			relative.setSelfSignedCertificate(true);
			assertEquals("GET|again|null|", new String(connector.getHtmlContent(conn, relative), "UTF-8"));

			// without the flag the certificate is checked, on this connection and on a new one
			HttpMethod checked = method(url, "GET", "UTF-8");
			HttpConnection[] conns = { conn, connector.connect(checked) };
			for (HttpConnection c : conns) {
				try {
					connector.getHtmlContent(c, checked);
					fail();
				} catch (HttpException e) {
					assertEquals(HttpException.HTTP_TRANSPORT_IO_EXCEPTION, e.getErrorCode());
				}
			}
		} finally {
			// The finally block stops the HTTPS server even when an assertion fails, so its port
			// is not left open for later tests.
			https.stop(0);
		}
	}

	@Test
	public void poolTimerReloadsTheConfigFile() throws Exception {
		// the cleanup timer reloads the application's configuration file
		HttpConnectionPool.getConnection();
		FileWriter w = new FileWriter(ini, true);
		w.write("Edited=yes\n");
		w.close();
		// Polls up to 50 times, 100 ms apart, giving the timer about 5 seconds to reload the
		// edited file before the assertion.
		for (int i = 0; i < 50 && ResSystem.getConfig().getProperty("MyHttp", "Edited") == null; i++)
			Thread.sleep(100);
		assertEquals("yes", ResSystem.getConfig().getProperty("MyHttp", "Edited"));
	}
}
