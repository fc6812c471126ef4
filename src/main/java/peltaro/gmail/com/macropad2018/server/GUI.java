/*
 * Builds the server's Swing window: a header with a live mouse-position label and a reset button,
 * and a split pane whose left side lists the files of the snippets directory as buttons and whose
 * right side shows one FilePanel. Static fields hold the list panel, the right panel, the current
 * FilePanel and the searchItem list, so that static methods such as addFileToSideBar,
 * setFilePanel, loadAllFilessFromDir and save can reach them. The constructor creates
 * splitLeftScrollPanel and splitRight, so it must run before those static methods. A separate
 * thread polls the pointer position every 100 ms for the header label.
 */
package peltaro.gmail.com.macropad2018.server;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GUI extends JFrame {

	public static FilePanel currentSnipetPanel;
	public static JPanel splitRight;
	private JTextField textFieldsearch;

	/**
	 * Default folder "Padworks_snipets" inside the default directory that JFileChooser's file
	 * system view reports; the constructor overwrites this static field with its argument.
	 */
	static File homeDir = new File(new JFileChooser().getFileSystemView().getDefaultDirectory().toString() + File.separator + "Padworks_snipets");
	static JPanel splitLeftScrollPanel;
	/**
	 * Every searchItem known to the sidebar, including those hidden by the current filter;
	 * loadAllFilessFromDir replaces the list, and addFileToSideBar creates it if it is still null.
	 */
	static ArrayList<searchItem> searchItems;
	static GUI mainUI;
	/**
	 * Replaced on each search edit, because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	public static Timer timer;
	private JLabel mouseLBL;
	/**
	 * Last position written to the label; the polling thread compares against it so the text
	 * changes only when the pointer moves.
	 */
	public Point mouseLoc = new Point();

	/**
	 * Create the frame.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public GUI(File homeDir) {
		// This assigns the static field, so save and loadAllFilessFromDir use this directory from
		// here on.
		this.homeDir = homeDir;
		timer = new Timer();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		try {
			// If reading the icon throws IOException, the trace is printed and the frame keeps its
			// default icon.
			Image image = ImageIO.read(getClass().getResourceAsStream("/peltaro/gmail/com/macropad2018/server/icon.png"));
			setIconImage(image);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		setSize(new Dimension(800, 800));

		setTitle("Padworks Macropad2018 Server");

		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(Color.DARK_GRAY);
		headerPanel.setPreferredSize(new Dimension(10, 65));
		getContentPane().add(headerPanel, BorderLayout.NORTH);
		SpringLayout sl_headerPanel = new SpringLayout();
		headerPanel.setLayout(sl_headerPanel);

		JLabel lblKapcodeSnipetManager = new JLabel("Padworks Macropad 2018 Server v 1.1.2");
		lblKapcodeSnipetManager.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblKapcodeSnipetManager.setHorizontalAlignment(SwingConstants.CENTER);
		sl_headerPanel.putConstraint(SpringLayout.SOUTH, lblKapcodeSnipetManager, 0, SpringLayout.SOUTH, headerPanel);
		sl_headerPanel.putConstraint(SpringLayout.EAST, lblKapcodeSnipetManager, 0, SpringLayout.EAST, headerPanel);
		lblKapcodeSnipetManager.setForeground(Color.WHITE);
		sl_headerPanel.putConstraint(SpringLayout.NORTH, lblKapcodeSnipetManager, 0, SpringLayout.NORTH, headerPanel);
		sl_headerPanel.putConstraint(SpringLayout.WEST, lblKapcodeSnipetManager, 0, SpringLayout.WEST, headerPanel);
		headerPanel.add(lblKapcodeSnipetManager);

		mouseLBL = new JLabel("Mouse:(0,0)");
		sl_headerPanel.putConstraint(SpringLayout.NORTH, mouseLBL, 10, SpringLayout.NORTH, headerPanel);
		sl_headerPanel.putConstraint(SpringLayout.WEST, mouseLBL, 10, SpringLayout.WEST, headerPanel);
		mouseLBL.setForeground(Color.WHITE);
		headerPanel.add(mouseLBL);

		JButton btnResetServer = new JButton("reset server");
		sl_headerPanel.putConstraint(SpringLayout.WEST, btnResetServer, 5, SpringLayout.WEST, headerPanel);
		btnResetServer.setBackground(Color.GRAY);
		btnResetServer.setForeground(Color.WHITE);
		btnResetServer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				Macropad.resetServer();
			}
		});
		sl_headerPanel.putConstraint(SpringLayout.NORTH, btnResetServer, 5, SpringLayout.SOUTH, mouseLBL);
		
		headerPanel.add(btnResetServer);

		JPanel splitLeft = new JPanel();
		splitLeft.setBackground(Color.BLACK);
		splitLeft.setMinimumSize(new Dimension(220, 10));

		splitLeft.setPreferredSize(new Dimension(200, 10));

		splitRight = new JPanel();
		splitRight.setBackground(Color.BLACK);
		splitRight.setMinimumSize(new Dimension(200, 10));

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitLeft, splitRight);

		splitPane.setBackground(Color.BLACK);

		splitRight.setLayout(new BorderLayout(0, 0));
		splitLeft.setLayout(new BorderLayout(0, 0));

		JPanel splitLeftHeader = new JPanel();
		splitLeftHeader.setBackground(Color.BLACK);
		splitLeftHeader.setPreferredSize(new Dimension(10, 70));
		splitLeft.add(splitLeftHeader, BorderLayout.NORTH);
		SpringLayout sl_splitLeftHeader = new SpringLayout();
		splitLeftHeader.setLayout(sl_splitLeftHeader);

		JLabel lblLibrary = new JLabel("Library");
		lblLibrary.setForeground(Color.LIGHT_GRAY);
		lblLibrary.setHorizontalAlignment(SwingConstants.CENTER);
		lblLibrary.setHorizontalTextPosition(SwingConstants.CENTER);
		sl_splitLeftHeader.putConstraint(SpringLayout.NORTH, lblLibrary, 10, SpringLayout.NORTH, splitLeftHeader);
		sl_splitLeftHeader.putConstraint(SpringLayout.WEST, lblLibrary, 10, SpringLayout.WEST, splitLeftHeader);
		// The east edge is anchored 190 px from the west edge, and the west edge 10 px from it, so
		// the label is a fixed 180 px wide; the search field below uses the same anchors.
		sl_splitLeftHeader.putConstraint(SpringLayout.EAST, lblLibrary, 190, SpringLayout.WEST, splitLeftHeader);
		splitLeftHeader.add(lblLibrary);

		textFieldsearch = new JTextField();
		sl_splitLeftHeader.putConstraint(SpringLayout.NORTH, textFieldsearch, 6, SpringLayout.SOUTH, lblLibrary);
		sl_splitLeftHeader.putConstraint(SpringLayout.WEST, textFieldsearch, 10, SpringLayout.WEST, splitLeftHeader);
		sl_splitLeftHeader.putConstraint(SpringLayout.EAST, textFieldsearch, 190, SpringLayout.WEST, splitLeftHeader);
		splitLeftHeader.add(textFieldsearch);
		textFieldsearch.setColumns(10);

		JScrollPane splitLeftScrollPane = new JScrollPane();
		splitLeftScrollPane.setBackground(Color.BLACK);
		splitLeft.add(splitLeftScrollPane, BorderLayout.CENTER);
		splitLeftScrollPanel = new JPanel();
		splitLeftScrollPanel.setBackground(Color.BLACK);
		splitLeftScrollPane.setViewportView(splitLeftScrollPanel);
		// Stacks the searchItem buttons vertically; each button's large maximum width lets
		// BoxLayout stretch it to the panel's width.
		BoxLayout bl = new BoxLayout(splitLeftScrollPanel, BoxLayout.Y_AXIS);
		splitLeftScrollPanel.setLayout(bl);

		getContentPane().add(splitPane, BorderLayout.CENTER);

		// The right side starts with a FilePanel built from an empty title; this call relies on
		// splitRight having been created above.
		setFilePanel(new FilePanel(""));

		// each edit restarts a 200 ms timer, so the search runs once typing pauses
		textFieldsearch.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent arg0) {

			}

			@Override
			public void removeUpdate(DocumentEvent arg0) {
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						SwingUtilities.invokeLater(() -> update());
					}
				}, 200);

			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						SwingUtilities.invokeLater(() -> update());
					}
				}, 200);
			}

			public void update() {
				// Empty search text reloads the list from disk, so files added to the folder since
				// then appear; the filter below then keeps every item, because every title
				// contains "".
				if (textFieldsearch.getText().equals("")) {
					try {
						loadAllFilessFromDir();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				System.out.println("u");
				ArrayList<searchItem> items = new ArrayList<>();
				for (searchItem item : searchItems) {
					if (item.search(textFieldsearch.getText())) {
						items.add(item);
						System.out.println("i");
					}
				}
				// Only the panel is cleared and refilled with the matches; searchItems keeps every
				// item, so a later, wider search can show hidden items again.
				splitLeftScrollPanel.removeAll();
				for (searchItem item : items) {
					splitLeftScrollPanel.add(item);
				}
				splitLeftScrollPanel.setBackground(Color.BLACK);
				// Both calls are needed after swapping children: revalidate lays them out again
				// and repaint redraws the area.
				mainUI.repaint();
				mainUI.revalidate();
			}
		});
		setVisible(true);

		// Started last, once the label exists and the frame is visible.
		startMouseCursorUILoop();

	}

	/**
	 * Adds a button to both searchItems and the visible panel; nothing is created on disk, and
	 * duplicate names are not checked, so adding "a" twice gives two buttons.
	 */
	public static void addFileToSideBar(String name) throws FileNotFoundException {
		searchItem item = new searchItem(name);
		if (searchItems == null)
			searchItems = new ArrayList<>();
		searchItems.add(item);
		splitLeftScrollPanel.add(item);
		splitLeftScrollPanel.setBackground(Color.BLACK);
		if (GUI.mainUI != null) {
			mainUI.repaint();
			mainUI.revalidate();
		}
	}

	/**
	 * Removes only the first item whose title equals name exactly. The break ends the for-each
	 * right after the list is modified, since continuing to iterate an ArrayList after remove can
	 * throw ConcurrentModificationException.
	 */
	public static void removeFileFromSideBar(String name) {
		for (searchItem item : searchItems) {
			if (item.title.equals(name)) {
				searchItems.remove(item);
				splitLeftScrollPanel.remove(item);
				if (GUI.mainUI != null) {
					mainUI.repaint();
					mainUI.revalidate();
				}
				break;
			}
		}
	}

	/**
	 * Whatever panel was on the right is discarded, and sp becomes the panel whose title and text
	 * save() reads.
	 */
	public static void setFilePanel(FilePanel sp) {
		currentSnipetPanel = sp;
		currentSnipetPanel.setBackground(Color.BLACK);
		splitRight.removeAll();
		if (mainUI == null)
			System.out.println("null");
		else
			System.out.println("!null");

		splitRight.add(sp);

		if (mainUI != null) {
			mainUI.revalidate();
		}
	}

	/**
	 * Rebuilds from scratch: both the list and the panel are emptied, the folder is created if
	 * missing, and one item is added per entry that listFiles returns, subdirectories included, in
	 * no guaranteed order.
	 */
	public static void loadAllFilessFromDir() throws FileNotFoundException {
		searchItems = new ArrayList<>();
		splitLeftScrollPanel.removeAll();
		if (!homeDir.exists()) {
			homeDir.mkdir();
		}
		for (File f : homeDir.listFiles()) {
			addFileToSideBar(f.getName());
			System.out.println("2ADD");
		}

	}

	/**
	 * Saves the current file panel's content to a file in the home directory named by the panel's title.
	 * 
	 * @throws IOException
	 */
	public static void save() throws IOException {
		// The title becomes the file name inside homeDir; the editor's HTML is turned into plain
		// text by FilePanel.htmlToText before writing.
		String title = currentSnipetPanel.textFieldtitle.getText();
		String content = FilePanel.htmlToText(currentSnipetPanel.snipetEditorPane.getText());
		// Nothing is written when the text is empty or the title has fewer than two characters;
		// for example, title "a" returns without saving.
		if (content.length() < 1 || title.length() < 2) {
			return;
		}
		File newFile = new File(homeDir, title);
		if (!newFile.exists()) {
			newFile.createNewFile();
		}
		// FileOutputStream truncates an existing file, so a save replaces the earlier content; the
		// catch prints the trace and rethrows so the caller still sees the failure.
		try (PrintStream out = new PrintStream(new FileOutputStream(newFile))) {
			out.print(content);
			System.out.println("SAVE:" + title + content);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * The loop never ends; an interrupt during the 100 ms sleep is only printed, and polling
	 * continues.
	 */
	public void startMouseCursorUILoop() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (true)

				{
					try {
						Thread.sleep(100);
						// The pointer is read only while the frame is visible.
						if (mainUI.isVisible()) {
							Point p = MouseInfo.getPointerInfo().getLocation();
							if (!mouseLoc.equals(p)) {
								mouseLBL.setText("Mouse: (" + p.x + "," + p.y + ")");
								mouseLoc = p;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public JLabel getMouseLBL() {
		return mouseLBL;
	}
}
