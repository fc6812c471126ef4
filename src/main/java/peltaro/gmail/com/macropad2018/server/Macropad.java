package peltaro.gmail.com.macropad2018.server;

import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Macropad {

	static final int PORT = 4545;
	static Server server;
	static Map<String, File> doFiles = new TreeMap<>();

	/**
	 * Opens the window with the library listed, then serves the phone app on {@link #PORT}.
	 */
	public static void main(String[] args) throws IOException {
		GUI.mainUI = new GUI(GUI.homeDir);
		GUI.loadAllFilessFromDir();
		startServer(InetAddress.getLocalHost().getHostName());
	}

	/**
	 * Drops every connected client and serves the port again with a new Server.
	 */
	public static void resetServer() {
		server.stop();
		for (ServerConnection con : Server.connections) {
			con.disconnect();
		}
		startServer(Server.serverName);
	}

	static void startServer(String serverName) {
		final Server newServer = new Server(serverName, PORT, new ServerNotify());
		server = newServer;
		// start() blocks in its accept loop
		new Thread(new Runnable() {
			@Override
			public void run() {
				newServer.start();
			}
		}).start();
	}

	/**
	 * Reads the library folder again, so that what the window saved or deleted is seen.
	 */
	static void loadDoFiles() {
		Map<String, File> files = new TreeMap<>();
		for (File f : GUI.homeDir.listFiles()) {
			files.put(f.getName(), f);
		}
		doFiles = files;
	}

	/**
	 * @return the library names that contain term, ignoring case; all of them for an empty term
	 */
	public static ArrayList<String> searchFor(String term) {
		loadDoFiles();
		ArrayList<String> names = new ArrayList<>();
		for (String name : doFiles.keySet()) {
			if (name.toLowerCase().contains(term.toLowerCase())) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * Runs the named library file as a macro on this computer, line by line: "mouse:X,Y" clicks at X,Y,
	 * "key:NAME+NAME" presses KeyEvent's VK_NAME keys together, "delay:MS" waits, any other line is pasted.
	 */
	public static void doFile(String name) {
		loadDoFiles();
		File file = doFiles.get(name);
		if (file == null) {
			System.out.println("No snipet '" + name + "' in " + GUI.homeDir);
			return;
		}
		String line = null;
		try {
			Robot robot = new Robot();
			robot.setAutoWaitForIdle(true);
			for (String l : Files.readAllLines(file.toPath(), Charset.defaultCharset())) {
				line = l;
				if (line.startsWith("mouse:")) {
					String[] xy = line.substring(6).split(",");
					robot.mouseMove(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				} else if (line.startsWith("key:")) {
					String[] keys = line.substring(4).split("\\+");
					int[] codes = new int[keys.length];
					for (int i = 0; i < keys.length; i++) {
						codes[i] = KeyEvent.class.getField("VK_" + keys[i].trim()).getInt(null);
					}
					pressTogether(robot, codes);
				} else if (line.startsWith("delay:")) {
					robot.delay(Integer.parseInt(line.substring(6).trim()));
				} else if (line.length() > 0) {
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(line), null);
					pressTogether(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_V);
				}
			}
		} catch (Exception e) {
			System.out.println("Can't run snipet '" + name + "' at line '" + line + "': " + e);
		}
	}

	static void pressTogether(Robot robot, int... codes) {
		for (int code : codes) {
			robot.keyPress(code);
		}
		for (int i = codes.length - 1; i >= 0; i--) {
			robot.keyRelease(codes[i]);
		}
	}
}
