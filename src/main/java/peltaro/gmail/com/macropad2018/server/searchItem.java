/*
 * A sidebar button labelled with a file name: clicking it shows a new FilePanel for that name
 * through GUI.setFilePanel, and search tells whether the name contains a term, ignoring case.
 */
package peltaro.gmail.com.macropad2018.server;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public class searchItem extends JButton {
	String title;

	public searchItem(String title) {
		setBackground(Color.GRAY);
		setForeground(Color.WHITE);
		setOpaque(true);
		// The large maximum width lets the vertical BoxLayout stretch the button across the panel
		// while its height stays capped at 50.
		setMaximumSize(new Dimension(60000, 50));
		this.title = title;
		setText(title);
		setSize(new Dimension(200, 50));

		setPreferredSize(new Dimension(200, 50));
		setMinimumSize(getPreferredSize());

		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				// A new panel is built on every click, so reopening a file replaces the panel
				// shown.
				GUI.setFilePanel(new FilePanel(title));

				JButton b = (JButton) arg0.getSource();

				System.out.println(b.getParent().getBackground().toString());
			}
		});
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 5), BorderFactory.createEmptyBorder(0, 5, 10, 10)));

	}

	/**
	 * Case-insensitive substring test: "Notes.txt" matches "NOTE", and an empty term matches every
	 * title.
	 */
	public boolean search(String term) {

		term = term.toLowerCase();
		if (title.toLowerCase().contains(term)) {
			return true;
		}

		return false;

	}

}
