/*
 * Robolectric tests of BaseObjectTask against a local Backend that is started and stopped around
 * each test. A small Task subclass builds one request for a fixed bucket and key, optionally
 * attaches a PUT body, and executes it. The tests check URL encoding and host resolution, a put,
 * get, head and delete round trip with metadata, and that failures arrive as ObjectStoreException
 * with the request aborted.
 */
package com.alibaba.objectstore.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.objectstore.ClientConfiguration;
import com.alibaba.objectstore.common.ObjectStoreException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class BaseObjectTaskTest {
	/**
	 * A fresh server for each test; tearDown stops it.
	 */
	private Backend backend;

	/** A task as a caller writes one: one request of a method. */
	static class Task extends BaseObjectTask {
		Task(String host, HttpMethod method) {
			// The key contains a slash and a space so the tests can check how both are encoded in
			// the URL.
			super(new Connector("photos", host), "2024/a b.txt");
			// The request built by generateRequest takes its HTTP method from here, as the first
			// test checks for every method.
			this.method = method;
		}

		HttpResponse run(byte[] body) throws ObjectStoreException {
			HttpUriRequest request = generateRequest();
			// A body is attached only for PUT, since the cast expects an HttpPut.
			if (body != null) {
				((HttpPut) request).setEntity(new ByteArrayEntity(body));
			}
			return execute(request);
		}

		/** Runs a request that must fail; its exception after checking the request was aborted. */
		ObjectStoreException failing() {
			HttpUriRequest request = generateRequest();
			try {
				execute(request);
			} catch (ObjectStoreException e) {
				// The request must have been aborted by the time the exception comes out.
				assertTrue(request.isAborted());
				return e;
			}
			// Reached only when execute returned normally.
			throw new AssertionError("no ObjectStoreException");
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		// Resets the static settings that the first test flips, so later tests start with plain
		// HTTP and host resolution on.
		ClientConfiguration.getInstance().https = false;
		ClientConfiguration.hostResolutionDisabled = false;
		backend.stop();
	}

	@Test
	public void buildsRequestsForEachMethodAtResolvedHost() {
		String host = "localhost:" + backend.port();
		for (BaseObjectTask.HttpMethod method : BaseObjectTask.HttpMethod.values()) {
			HttpUriRequest request = new Task(host, method).generateRequest();
			assertEquals(method.toString(), request.getMethod());
			// The slash in the key is encoded as %2F and the space as +.
			assertEquals("http://127.0.0.1:" + backend.port() + "/2024%2Fa+b.txt", request.getURI().toString());
			assertEquals(host, request.getFirstHeader("Host").getValue());
		}
		ClientConfiguration.getInstance().https = true;
		ClientConfiguration.hostResolutionDisabled = true;
		// With HTTPS on and host resolution off, the URL uses the https scheme and keeps the host
		// name as given.
		assertEquals("https://" + host + "/2024%2Fa+b.txt", new Task(host, BaseObjectTask.HttpMethod.GET).generateRequest().getURI().toString());
	}

	@Test
	public void storesReadsAndRemovesAnObject() throws Exception {
		String host = "127.0.0.1:" + backend.port();
		Task put = new Task(host, BaseObjectTask.HttpMethod.PUT);
		put.getMetadata().put("Content-Type", "text/plain");
		put.run("hello".getBytes());
		// A PUT leaves responseMetadata null.
		assertNull(put.responseMetadata);
		Task get = new Task(host, BaseObjectTask.HttpMethod.GET);
		assertArrayEquals("hello".getBytes(), EntityUtils.toByteArray(get.run(null).getEntity()));
		// GET metadata is read under the lower-case header name, while HEAD metadata below is read
		// as Content-Type.
		assertEquals("text/plain", get.responseMetadata.get("content-type"));
		Task head = new Task(host, BaseObjectTask.HttpMethod.HEAD);
		head.run(null);
		assertEquals("text/plain", head.responseMetadata.get("Content-Type"));
		new Task(host, BaseObjectTask.HttpMethod.DELETE).run(null);
		// After the DELETE, a GET must fail with a message that mentions status 404.
		assertTrue(new Task(host, BaseObjectTask.HttpMethod.GET).failing().getMessage().contains("404"));
	}

	@Test
	public void ioErrorBecomesObjectStoreException() throws IOException {
		// Takes a free port and closes it at once, so nothing is expected to listen there and
		// connecting raises an IOException.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		ObjectStoreException e = new Task("127.0.0.1:" + socket.getLocalPort(), BaseObjectTask.HttpMethod.GET).failing();
		// The IOException is kept as the cause.
		assertTrue(e.getCause() instanceof IOException);
	}
}
