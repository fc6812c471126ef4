/*
 * Drives the live window directly: it starts the program on a temporary library, reads the
 * sidebar's items, clicks them, and fills new snipet panels as a user would type. Every test
 * shares the one running program and library folder. Each test therefore uses its own names, and
 * the checks allow for files that other tests add or delete.
 */
package peltaro.gmail.com.macropad2018.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static peltaro.gmail.com.macropad2018.server.Phone.waitFor;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 to 6: the library sidebar and the snipet panel. */
public class FilePanelTest {

	@BeforeClass
	public static void start() throws Exception {
		// Pairs of name and text; alpha holds two lines so that the click test can check that
		// lines are kept.
		Phone.startProgram("alpha", "one\ntwo", "Beta", "b", "gamma", "g");
	}

	static Set<String> sidebar() {
		Set<String> names = new TreeSet<>();
		for (Component c : GUI.splitLeftScrollPanel.getComponents()) {
			// Every sidebar component is cast to searchItem, so any other kind there would throw.
			names.add(((searchItem) c).title);
		}
		return names;
	}

	static void click(String title) {
		// Clicks every item with that title; an unknown title clicks nothing.
		for (searchItem item : GUI.searchItems) {
			if (item.title.equals(title)) {
				item.doClick();
			}
		}
	}

	static FilePanel newSnipet(String title, String text) throws Exception {
		// A fresh blank panel first, so the title and text start empty before they are set.
		GUI.setFilePanel(new FilePanel(""));
		GUI.currentSnipetPanel.textFieldtitle.setText(title);
		GUI.currentSnipetPanel.snipetEditorPane.getDocument().insertString(0, text, null);
		return GUI.currentSnipetPanel;
	}

	@Test
	public void searchFiltersTheSidebarIgnoringCase() throws Exception {
		// The search field is reached by reflection with setAccessible.
		Field field = GUI.class.getDeclaredField("textFieldsearch");
		field.setAccessible(true);
		JTextField search = (JTextField) field.get(GUI.mainUI);
		search.setText("ALP");
		// Filtering may land later, so waitFor polls every 100 ms for up to 30 seconds.
		waitFor(() -> sidebar().equals(Set.of("alpha")));
		search.setText("");
		// containsAll, not equals, because other tests may have saved more files into the shared
		// folder.
		waitFor(() -> sidebar().containsAll(Set.of("alpha", "Beta")));
	}

	@Test
	public void clickingAnItemOpensItsTextLineByLine() {
		click("alpha");
		assertEquals("alpha", GUI.currentSnipetPanel.textFieldtitle.getText());
		assertEquals("one\ntwo", FilePanel.htmlToText(GUI.currentSnipetPanel.snipetEditorPane.getText()));
	}

	@Test
	public void saveWritesPlainTextAndListsIt() throws Exception {
		// The text holds markup characters, and the file must contain them literally, which shows
		// that Save writes plain text and not the editor's HTML.
		Phone.button(newSnipet("delta", "key:CONTROL+S\n<b> & </b>"), "Save").doClick();
		assertEquals("key:CONTROL+S\n<b> & </b>", Files.readString(new File(GUI.homeDir, "delta").toPath()));
		assertTrue(sidebar().contains("delta"));
	}

	@Test
	public void saveSkipsEmptyTextAndShortTitles() throws Exception {
		// A one-letter title and an empty text are both expected to produce no file.
		Phone.button(newSnipet("x", "text"), "Save").doClick();
		Phone.button(newSnipet("empty", ""), "Save").doClick();
		assertFalse(new File(GUI.homeDir, "x").exists());
		assertFalse(new File(GUI.homeDir, "empty").exists());
	}

	@Test
	public void deleteRemovesTheFileAndItsItem() {
		click("gamma");
		Phone.button(GUI.currentSnipetPanel, "Delete").doClick();
		assertFalse(new File(GUI.homeDir, "gamma").exists());
		assertFalse(sidebar().contains("gamma"));
		// After deleting, the blank replacement panel is showing.
		assertEquals("", GUI.currentSnipetPanel.textFieldtitle.getText());
	}
}
