/*
 * Starts the program with one snipet and checks the window and the server's connection life cycle.
 * A client gets a greeting of the host name and "macropad2018". Answering "true" is a one-off ping
 * that the server closes. Answering "false" keeps the client connected with keep-alive pings until
 * it closes, goes silent, or the server is reset. Every test shares one server, so tests that
 * count connections first wait for earlier clients to be gone.
 */
package peltaro.gmail.com.macropad2018.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static peltaro.gmail.com.macropad2018.server.Phone.waitFor;

import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 2, 7, 8, 9 and 12: the start, the mouse label and the server. */
public class MacropadTest {

	@BeforeClass
	public static void start() throws Exception {
		// "delay:1" is a harmless macro should anything run it.
		Phone.startProgram("demo", "delay:1");
	}

	@Test
	public void startOpensTheWindowWithTheLibraryAndBindsThePort() {
		assertTrue(GUI.mainUI.isShowing());
		assertEquals("Padworks Macropad2018 Server", GUI.mainUI.getTitle());
		assertEquals("demo", ((searchItem) GUI.splitLeftScrollPanel.getComponent(0)).title);
		// ssc is the server's listening socket, bound to PORT.
		assertEquals(Macropad.PORT, Macropad.server.ssc.getLocalPort());
	}

	@Test
	public void mouseLabelFollowsThePointer() throws Exception {
		new Robot().mouseMove(123, 45);
		// The label shows the pointer as "Mouse: (x,y)"; it is polled because it updates on its
		// own schedule.
		waitFor(() -> GUI.mainUI.getMouseLBL().getText().equals("Mouse: (123,45)"));
	}

	@Test
	public void resetDropsClientsAndAcceptsNewOnes() throws Exception {
		try (Phone before = new Phone("false")) {
			Phone.button(GUI.mainUI, "reset server").doClick();
			// null means the server closed this client's socket during the reset.
			assertNull(before.next());
		}
		// The new server starts on its own thread, so this waits until it has opened its socket.
		waitFor(() -> Macropad.server.ssc != null);
		try (Phone after = new Phone("false")) {
			assertEquals("ping", after.in.readLine());
		}
	}

	@Test
	public void pingGetsTheServerNameAndIsClosed() throws Exception {
		try (Phone phone = new Phone("true")) {
			assertEquals(InetAddress.getLocalHost().getHostName() + "\nmacropad2018", phone.greeting);
			// A "true" answer gets the socket closed at once and is never added to the
			// connections.
			assertNull(phone.in.readLine());
		}
		assertTrue(Server.connections.isEmpty());
	}

	@Test
	public void connectedClientGetsPingsAndIsDroppedWhenItCloses() throws Exception {
		try (Phone phone = new Phone("false")) {
			assertEquals("ping", phone.in.readLine());
			waitFor(() -> Server.connections.size() == 1);
		}
		waitFor(() -> Server.connections.isEmpty());
	}

	@Test
	public void silentClientsAreDroppedAfter20Seconds() throws Exception {
		waitFor(() -> Server.connections.isEmpty());
		// The raw socket never answers the greeting, while the Phone answers and then stays
		// silent; both are counted, then both are dropped within waitFor's 30 seconds.
		try (Socket unanswered = new Socket("localhost", Macropad.PORT); Phone connected = new Phone("false")) {
			waitFor(() -> Server.connections.size() == 2);
			waitFor(() -> Server.connections.isEmpty());
		}
	}

	@Test
	public void clientThatLeavesDuringTheGreetingIsLoggedAsFailedNotConnected() throws Exception {
		waitFor(() -> Server.connections.isEmpty());
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try (Socket leaving = new Socket("localhost", Macropad.PORT)) {
			// Sends only the first greeting line, then half-closes, so the client leaves
			// mid-greeting.
			leaving.getOutputStream().write("phone\n".getBytes());
			leaving.shutdownOutput();
			// The log is read by redirecting System.out until the count prints as zero.
			waitFor(() -> log.toString().contains("CONNECTION_COUNT0"));
		} finally {
			System.setOut(console);
		}
		// The log is the failure message, so a failure shows what was printed.
		assertFalse(log.toString(), log.toString().contains("onConnectionSuccess"));
	}

	@Test
	public void sendToAllReachesAConnectedClient() throws Exception {
		try (Phone phone = new Phone("false")) {
			Macropad.server.sendToAll("hello");
			assertEquals("hello", phone.next());
		}
	}
}
