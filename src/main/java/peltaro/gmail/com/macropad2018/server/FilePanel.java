/*
 * Builds a Swing panel for editing one snipet: a title field on top, an HTML editor pane in the
 * middle and Save and Delete buttons below. When given a non-empty title, the constructor reads
 * that file from GUI.homeDir into the editor. Save calls GUI.save and then reloads the sidebar.
 * Delete removes the file the title field names, and only if that works does it drop the sidebar
 * item and swap in a blank panel. The static htmlToText turns the editor's HTML back into plain
 * lines, which the tests use to read a snipet's text.
 */
package peltaro.gmail.com.macropad2018.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class FilePanel extends JPanel {

	/**
	 * Its text at click time names the file that Delete removes from GUI.homeDir.
	 */
	JTextField textFieldtitle;
	/**
	 * Holds the snipet as HTML, so its raw getText contains tags and needs htmlToText to give
	 * plain lines back.
	 */
	JEditorPane snipetEditorPane;

	/**
	 * @param title
	 *            the name of the library file to open, or "" for a blank snipet
	 */
	public FilePanel(String title) {
		setBackground(Color.BLACK);
		setLayout(new BorderLayout(0, 0));

		textFieldtitle = new JTextField(title);
		textFieldtitle.setBackground(Color.BLACK);
		textFieldtitle.setForeground(Color.WHITE);
		textFieldtitle.setCaretColor(Color.WHITE);
		add(textFieldtitle, BorderLayout.NORTH);

		snipetEditorPane = new JEditorPane();
		snipetEditorPane.setContentType("text/html");
		// Makes the pane use its own foreground color and font, not the HTML defaults, so light
		// gray on black shows up.
		snipetEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		snipetEditorPane.setBackground(Color.BLACK);
		snipetEditorPane.setForeground(Color.LIGHT_GRAY);
		snipetEditorPane.setCaretColor(Color.WHITE);
		add(new JScrollPane(snipetEditorPane), BorderLayout.CENTER);
		// An empty title is a blank snipet with nothing to read.
		if (title.length() > 0) {
			try {
				// each line becomes a paragraph of the editor
				String text = String.join("\n", Files.readAllLines(new File(GUI.homeDir, title).toPath(), Charset.defaultCharset()));
				snipetEditorPane.getDocument().insertString(0, text, null);
			} catch (IOException | BadLocationException e) {
				// A missing or unreadable file leaves the editor empty, but the panel is still
				// built.
				e.printStackTrace();
			}
		}

		JPanel buttons = new JPanel();
		buttons.setBackground(Color.BLACK);
		add(buttons, BorderLayout.SOUTH);

		JButton btnSave = new JButton("Save");
		btnSave.setBackground(Color.GRAY);
		btnSave.setForeground(Color.WHITE);
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Saving comes before the reload so that the reloaded sidebar already lists
					// the new file.
					GUI.save();
					GUI.loadAllFilessFromDir();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		buttons.add(btnSave);

		JButton btnDelete = new JButton("Delete");
		btnDelete.setBackground(Color.GRAY);
		btnDelete.setForeground(Color.WHITE);
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The name is read on each click, so editing the title changes which file is
				// deleted.
				String name = textFieldtitle.getText();
				File file = new File(GUI.homeDir, name);
				// an empty title names the library folder itself
				if (file.isFile() && file.delete()) {
					// Runs only after the delete succeeded, so a failed delete leaves the sidebar
					// and the panel as they were.
					GUI.removeFileFromSideBar(name);
					GUI.setFilePanel(new FilePanel(""));
				}
			}
		});
		buttons.add(btnDelete);
	}

	/**
	 * @return the text of html, a line for each paragraph or line break, without tags or entities
	 */
	static String htmlToText(String html) {
		// A fresh kit and document on each call, so parsing never touches the editor's own
		// document.
		HTMLEditorKit kit = new HTMLEditorKit();
		Document doc = kit.createDefaultDocument();
		try {
			// Parsing resolves tags and entities, so getText yields only the characters; trim
			// strips the line breaks at the edges, and "<p>one</p><p>two</p>" comes back as
			// "one\ntwo".
			kit.read(new StringReader(html), doc, 0);
			return doc.getText(0, doc.getLength()).trim();
		} catch (IOException | BadLocationException e) {
			// On a parse failure the caller gets "" instead of an exception.
			e.printStackTrace();
			return "";
		}
	}
}
