package peltaro.gmail.com.macropad2018.server;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;

/** Stands in for the phone app: a client of the server over a real socket on this machine. */
class Phone implements AutoCloseable {
	final Socket socket = new Socket("localhost", Macropad.PORT);
	final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
	final String greeting;

	/** Reads the server's greeting and answers it with a name, an app and answer ("true" for a ping). */
	Phone(String answer) throws IOException {
		socket.setSoTimeout(30000);
		greeting = in.readLine() + "\n" + in.readLine();
		out.println("phone\ntestapp\n" + answer);
	}

	/** @return the next line that isn't a keep-alive ping, null once the server has closed */
	String next() throws IOException {
		String line;
		do {
			line = in.readLine();
		} while ("ping".equals(line));
		return line;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	/** Starts the program as its jar does, on a new library folder holding the given name and text pairs. */
	static void startProgram(String... snipets) throws Exception {
		GUI.homeDir = Files.createTempDirectory("Padworks_snipets").toFile();
		for (int i = 0; i < snipets.length; i += 2) {
			Files.writeString(new File(GUI.homeDir, snipets[i]).toPath(), snipets[i + 1]);
		}
		Macropad.main(new String[0]);
		waitFor(() -> Macropad.server.ssc != null);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			JButton found = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c
					: c instanceof Container ? button((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
