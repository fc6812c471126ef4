/*
 * Listens on a TCP port and hands each accepted socket to a new thread, which wraps it in a
 * ServerConnection, adds it to the static connections list and runs it. The list is a
 * CopyOnWriteArrayList shared with ServerConnection and ServerNotify, which remove entries, while
 * sendToAll iterates a snapshot of it. start blocks its caller in the accept loop until stop sets
 * the flag and closes the server socket, which makes a pending accept throw. The constructor
 * writes the static serverName that each connection sends in its greeting.
 */
package peltaro.gmail.com.macropad2018.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Server {
	static CopyOnWriteArrayList<ServerConnection> connections = new CopyOnWriteArrayList<>();
	final static String appName = "macropad2018";
	ServerSocket ssc;
	Socket s;
	static String serverName;
	String clientName;
	String clientApp;
	PrintWriter printWriter;
	BufferedReader reader;
	AtomicBoolean disconnect = new AtomicBoolean(true);
	int port;
	AtomicBoolean stop = new AtomicBoolean(false);
	ServerNotify serverNotify;
	boolean disconnectCalled;
	/**
	 * Counts constructed Server instances; clientNumber takes the value after the increment, so
	 * the first instance gets 1.
	 */
	static int clientCounts = 0;
	int clientNumber;

	/**
	 * 
	 * @param serverName
	 * @param port
	 * @param serverNotify
	 *            notification listener callback template
	 */
	public Server(String serverName, int port, ServerNotify serverNotify) {
		disconnectCalled = false;
		clientCounts++;
		clientNumber = clientCounts;
		this.serverNotify = serverNotify;
		this.serverName = serverName;
		this.port = port;

	}

	public void stop() {
		try {
			stop.set(true);
			ssc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the server socket to the configured port and accepts clients until stopped.
	 */
	public void start() {
		stop.set(false);

		try {
			// If binding fails, for example because the port is already in use, the trace is
			// printed and the process exits with status 5.
			ssc = new ServerSocket(port);
			disconnect.set(false);
			serverNotify.onPortBount(port);

		} catch (IOException e1) {
			e1.printStackTrace();
			System.exit(5);
		}
		while (!stop.get()) {
			try {
				disconnect.set(false);
				s = ssc.accept();
				// A final copy is needed for the inner class, and it keeps this thread's socket
				// even after the next accept overwrites s.
				final Socket socket = s;

				// Each client runs on its own thread, so a slow greeting does not hold up the next
				// accept.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ServerConnection con = new ServerConnection(socket, clientApp, clientApp, printWriter, reader, serverNotify);
						connections.add(con);
						con.start();
					}
				}).start();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public boolean isPing(Socket s) {

		try {
			printWriter = new PrintWriter(s.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
			printWriter.println(serverName + "\n" + appName);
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
	 * Iterates a snapshot of the list, so a connection removed while sending still receives this
	 * message.
	 */
	public void sendToAll(String message) {

		for (ServerConnection con : connections) {
			send(message, con);
		}

	}

	/**
	 * Skips a null message and a connection whose writer has not been created yet by its greeting.
	 */
	public void send(String message, ServerConnection connection) {
		if (message != null && connection.printWriter != null) {
			connection.printWriter.println(message);
			connection.printWriter.flush();
		}
	}
}
