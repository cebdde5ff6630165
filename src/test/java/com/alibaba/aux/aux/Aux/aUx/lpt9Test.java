package com.alibaba.aux.aux.Aux.aUx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.aux.aux.Aux.Aux.com7;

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
public class lpt9Test {
	private Backend backend;

	/** A task as a caller writes one: one request of a method. */
	static class Task extends lpt9 {
		Task(String host, aux_2 method) {
			super(new b("photos", host), "2024/a b.txt");
			g_2 = method;
		}

		HttpResponse run(byte[] body) throws com7 {
			HttpUriRequest request = g();
			if (body != null) {
				((HttpPut) request).setEntity(new ByteArrayEntity(body));
			}
			return a(request);
		}

		/** Runs a request that must fail; its exception after checking the request was aborted. */
		com7 failing() {
			HttpUriRequest request = g();
			try {
				a(request);
			} catch (com7 e) {
				assertTrue(request.isAborted());
				return e;
			}
			throw new AssertionError("no com7");
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		com.alibaba.aux.aux.Aux.aux_2.i().a = false;
		com.alibaba.aux.aux.Aux.aux_2.b = false;
		backend.stop();
	}

	@Test
	public void buildsRequestsForEachMethodAtResolvedHost() {
		String host = "localhost:" + backend.port();
		for (lpt9.aux_2 method : lpt9.aux_2.values()) {
			HttpUriRequest request = new Task(host, method).g();
			assertEquals(method.toString(), request.getMethod());
			assertEquals("http://127.0.0.1:" + backend.port() + "/2024%2Fa+b.txt", request.getURI().toString());
			assertEquals(host, request.getFirstHeader("Host").getValue());
		}
		com.alibaba.aux.aux.Aux.aux_2.i().a = true;
		com.alibaba.aux.aux.Aux.aux_2.b = true;
		assertEquals("https://" + host + "/2024%2Fa+b.txt", new Task(host, lpt9.aux_2.GET).g().getURI().toString());
	}

	@Test
	public void storesReadsAndRemovesAnObject() throws Exception {
		String host = "127.0.0.1:" + backend.port();
		Task put = new Task(host, lpt9.aux_2.PUT);
		put.d().put("Content-Type", "text/plain");
		put.run("hello".getBytes());
		assertNull(put.i);
		Task get = new Task(host, lpt9.aux_2.GET);
		assertArrayEquals("hello".getBytes(), EntityUtils.toByteArray(get.run(null).getEntity()));
		assertEquals("text/plain", get.i.get("content-type"));
		Task head = new Task(host, lpt9.aux_2.HEAD);
		head.run(null);
		assertEquals("text/plain", head.i.get("Content-Type"));
		new Task(host, lpt9.aux_2.DELETE).run(null);
		assertTrue(new Task(host, lpt9.aux_2.GET).failing().getMessage().contains("404"));
	}

	@Test
	public void ioErrorBecomesCom7() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		com7 e = new Task("127.0.0.1:" + socket.getLocalPort(), lpt9.aux_2.GET).failing();
		assertTrue(e.getCause() instanceof IOException);
	}
}
