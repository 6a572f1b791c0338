/*
 * Checks a full round trip of BusinesstManager over a local socket. A one-connection server thread
 * reads frames, replies to the first one whose type is not 0, and the handler registered for type
 * 2000 must receive the reply. Frames are int type, int length, then body; the reply frame adds an
 * int 0 before the body and counts it in the length.
 */
package com.brilaren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BusinesstManagerTest {

	@Test
	public void messageReachesServerAndReplyReachesHandler() throws Exception {
		// Port 0 picks a free port; backlog 1; bound to loopback.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
		Thread echo = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				int type;
				byte[] body;
				// Frames of type 0 are read and skipped; the loop stops at the first other type
				// and echoes that type back.
				do {
					type = in.readInt();
					body = new byte[in.readInt()];
					in.readFully(body);
				} while (type == 0);
				String text = new DataParser(body).getString();
				DataParser reply = new DataParser();
				reply.putString(text + "!");
				byte[] out = reply.toArray();
				DataOutputStream o = new DataOutputStream(s.getOutputStream());
				// twice: the handler fails on the first reply and must still get the second
				for (int i = 0; i < 2; i++) {
					o.writeInt(type);
					// The length covers the extra int and the body: a body of n bytes is sent as n
					// + 4.
					o.writeInt(out.length + 4);
					o.writeInt(0);
					o.write(out);
				}
				o.flush();
				// Keeps the socket open briefly so the manager reads both replies before it
				// closes.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		echo.start();

		IMessageHandler handler = new IMessageHandler() {
			boolean failed;

			public boolean process(Message msg) {
				if (!failed) {
					failed = true;
					throw new IllegalStateException("handler fails once");
				}
				received.offer(msg.getType() + ":" + new DataParser(msg.getContent()).getString() + ":" + msg.getContent().length);
				return true;
			}

			public int[] getType() {
				return new int[] { 2000 };
			}
		};
		BusinesstManager manager = new BusinesstManager(
				new ConnectConfig("127.0.0.1", server.getLocalPort(), 5000, 20000, 10000),
				Collections.singletonList(handler), null);
		manager.start();
		DataParser dp = new DataParser();
		dp.putString("hello");
		assertTrue(manager.sendMessage(new Message(2000, dp.toArray())));
		DataParser reply = new DataParser();
		reply.putString("hello!");
		// The expected length is a fresh encoding of "hello!", so the content handed to the
		// handler is the body without the 4-byte field.
		assertEquals("2000:hello!:" + reply.toArray().length, received.poll(10, TimeUnit.SECONDS));
		manager.stop();
		server.close();
	}
}
