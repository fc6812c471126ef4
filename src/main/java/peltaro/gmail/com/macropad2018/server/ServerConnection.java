/*
 * Serves one client socket on the thread that calls start. It sends the server name and app name,
 * then reads the client's name, app and a ping flag; a ping ends there, otherwise a keep-alive
 * thread writes "ping" every 5 seconds while the calling thread reads lines and passes each
 * non-empty one to ServerNotify. The AtomicBoolean disconnect is shared by both loops: setting it,
 * from disconnect or from readLoop at end of stream, stops them, and the keep-alive thread closes
 * the socket as it leaves.
 */
package peltaro.gmail.com.macropad2018.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerConnection {
	public Socket s;
	String clientName;
	String clientApp;
	PrintWriter printWriter;
	BufferedReader reader;
	AtomicBoolean disconnect = new AtomicBoolean(false);
	ServerNotify serverNotify;
	/**
	 * Set by disconnect, so that exceptions raised by its own socket close make readLoop only
	 * close the socket rather than report a second failure.
	 */
	boolean disconnectCalled = false;
	Thread keepAliveThread;
	int port;

	/**
	 * 
	 * @param serverNotify
	 *            notification listener callback template
	 */
	public ServerConnection(Socket s, String clientName, String clientApp, PrintWriter printWriter, BufferedReader reader, ServerNotify serverNotify) {
		this.s = s;
		this.clientName = clientName;
		this.clientApp = clientApp;
		this.printWriter = printWriter;
		this.reader = reader;
		this.serverNotify = serverNotify;

	}

	/**
	 * Answers a ping and closes, or serves the connection until it ends.
	 */
	public void start() {

		try {
			// After 20 s without any incoming data, readLine throws SocketTimeoutException, which
			// readLoop turns into a disconnect; if setting the timeout fails, reads simply block
			// without limit.
			s.setSoTimeout(20000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		if (isPing(s)) {
			// a ping only gets the server name, then the socket is closed
			serverNotify.isPingNotify(clientName);
			Server.connections.remove(this);
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (s.isClosed()) {
			// the greeting failed, and isPing closed the socket
			serverNotify.onConnectionFailed("no greeting", this);
		} else {
			serverNotify.onConnectionSuccess(clientName);
			// The keep-alive thread must start first, because readLoop blocks this thread until
			// the connection ends.
			keepAliveLoop();
			readLoop();

			// Waits until the keep-alive thread has seen the flag and closed the socket, so start
			// returns only after both loops are done.
			if (keepAliveThread != null) {
				try {
					keepAliveThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void keepAliveLoop() {
		keepAliveThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each round sends, then sleeps 5000 ms; an interrupt cuts the sleep short and the
				// flag is checked again. PrintWriter does not throw on a failed write, so a dead
				// socket alone does not end this loop.
				while (!disconnect.get()) {
					try {
						send("ping");
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());

					}
				}
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		keepAliveThread.start();
	}

	/**
	 * Notifies before setting the flag; onConnectionFailed removes this connection from
	 * Server.connections. Closing the socket unblocks a readLine in progress, and readLoop sees
	 * that exception with disconnectCalled already true.
	 */
	public void disconnect() {
		if (keepAliveThread != null) {
			keepAliveThread.interrupt();
		}
		disconnectCalled = true;
		serverNotify.onConnectionFailed("disconnect", this);
		disconnect.set(true);
		try {
			s.close();
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void readLoop() {
		while (!disconnect.get()) {
			try {

				// readLine returns null once the client closes its end; an empty line is handled
				// the same way, so a client that sends a blank line is disconnected.
				String message = reader.readLine();
				if (message != null && message.length() > 0) {
					serverNotify.onMessageRecived(message, this);
				} else if (message == null || message.length() == 0) {
					serverNotify.onConnectionFailed("null message", this);
					if (keepAliveThread != null) {
						keepAliveThread.interrupt();

					}
					disconnect.set(true);
					s.close();
					break;
				}
			} catch (Exception e) {
				// A read timeout means 20 s of silence, and ends the connection.
				if (e instanceof SocketTimeoutException) {
					// SOCKET TIMED OUT.
					disconnect();
				} else {

					if (disconnectCalled) {
						try {
							s.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} else {
						// Other IOExceptions are reported and end the connection; exceptions of
						// other types, unless their message is "Connection reset", are ignored and
						// the loop reads again.
						if (e instanceof IOException || "Connection reset".equals(e.getMessage())) {
							serverNotify.onConnectionFailed(e.getMessage(), this);
							disconnect();
						}
					}

				}

			}
		}

	}

	/**
	 * One println writes two lines, server name then app name, and the client must answer with
	 * three lines: name, app and a flag. Only a third line equal to "true" makes this a ping. An
	 * IOException, including a read timeout, or a null third line (which throws
	 * NullPointerException at equals) closes the socket and returns false, which start tells apart
	 * from a normal client by checking isClosed.
	 */
	public boolean isPing(Socket s) {

		try {
			printWriter = new PrintWriter(s.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
			printWriter.println(Server.serverName + "\n" + Server.appName);
			printWriter.flush();

			clientName = reader.readLine();

			clientApp = reader.readLine();
			boolean isPing = false;

			String str = reader.readLine();

			if (str.equals("true")) {

				isPing = true;

			} else {
				return false;
			}

			if (isPing) {
				return true;
			}
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
			try {
				s.close();
			} catch (IOException | NullPointerException e2) {
				e2.printStackTrace();
			}

			return false;
		}

		return false;
	}

	/**
	 * Null messages, or a writer not yet created, are skipped silently.
	 */
	public void send(String message) {
		if (message != null && printWriter != null) {
			printWriter.println(message);

			printWriter.flush();
		}

	}
}
