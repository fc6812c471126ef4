/*
 * Talks to the server over a socket as the phone app does. "searchFor" plus a term is answered
 * with "searchResult" plus a name or "noResultsFor" plus the term, and "doFile:" plus a name runs
 * that macro on the real desktop.
 */
package peltaro.gmail.com.macropad2018.server;

import static org.junit.Assert.assertEquals;
import static peltaro.gmail.com.macropad2018.server.Phone.waitFor;

import java.awt.MouseInfo;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10 and 11: the remote search and the macro runner. */
public class MacropadLibraryTest {

	@BeforeClass
	public static void start() throws Exception {
		// The "bad" snipet's mouse line has a non-numeric coordinate, so running it fails partway.
		Phone.startProgram("alpha", "a", "Beta", "b", "bad", "mouse:1,x");
	}

	@Test
	public void searchForAnswersMatchingNamesIgnoringCase() throws Exception {
		try (Phone phone = new Phone("false")) {
			phone.out.println("searchForAL");
			assertEquals("searchResultalpha", phone.next());
			// Written after startup; it is still found because searchFor reads the folder again on
			// every call.
			Files.writeString(new File(GUI.homeDir, "saved later").toPath(), "x");
			phone.out.println("searchForLATER");
			assertEquals("searchResultsaved later", phone.next());
			phone.out.println("searchForzzz");
			assertEquals("noResultsForzzz", phone.next());
		}
	}

	@Test
	public void doFileClicksTypesAndPastesOnThisComputer() throws Exception {
		JTextField field = GUI.currentSnipetPanel.textFieldtitle;
		Point at = field.getLocationOnScreen();
		// The centre of the title field in screen coordinates, for the macro's click.
		at.translate(field.getWidth() / 2, field.getHeight() / 2);
		Files.writeString(new File(GUI.homeDir, "macro").toPath(),
				"mouse:" + at.x + "," + at.y + "\ndelay:100\nold\n\nkey:CONTROL+A\ntyped");
		try (Phone phone = new Phone("false")) {
			phone.out.println("doFile:macro");
			waitFor(() -> field.getText().equals("typed"));
			assertEquals(at, MouseInfo.getPointerInfo().getLocation());
		}
	}

	@Test
	public void unknownNamesAndBadLinesLeaveTheConnectionUp() throws Exception {
		try (Phone phone = new Phone("false")) {
			// Three failing commands sent in one write; the reply to the final search proves the
			// connection still reads commands.
			phone.out.println("doFile:nothere\ndoFile:\ndoFile:bad\nsearchForzzz");
			assertEquals("noResultsForzzz", phone.next());
		}
	}
}
