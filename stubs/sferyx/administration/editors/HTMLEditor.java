// Stand-in for the Sferyx HTML editor component (sferyx.administration.editors.HTMLEditor): a panel around a
// JEditorPane with an HTMLEditorKit, with an edit/format menu, a tool bar and a formatting tool bar. The content is
// set and read as HTML, text is inserted at the caret, and the document is printed with the page format given.
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditor extends JPanel {

	private static final Pattern BODY = Pattern.compile("(?is)<body[^>]*>(.*)</body>");

	// The caret is kept within the document, as callers may give the length of the HTML source.
	private final JEditorPane editorPane = new JEditorPane() {
		public void setCaretPosition(int position) {
			super.setCaretPosition(Math.min(position, getDocument().getLength()));
		}
	};
	private final JMenuBar mainMenu = new JMenuBar();
	private final JToolBar toolBar = new JToolBar();
	private final JToolBar formattingToolBar = new JToolBar();
	private PageFormat printPageFormat;
	/**
	 * These two flags are only stored and nothing reads them. This stub has no status bar or
	 * source view, so setStatusBarVisible and setSourceEditorVisible change nothing on screen,
	 * unlike Sferyx's editor, which shows or hides those parts.
	 */
	private boolean statusBarVisible = true;
	private boolean sourceEditorVisible = true;
	private boolean browsingInPreviewEnabled;

	public HTMLEditor() {
		super(new BorderLayout());
		editorPane.setEditorKit(new HTMLEditorKit());
		editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		editorPane.setFont(new Font("Arial", Font.PLAIN, 12));
		editorPane.addHyperlinkListener(e -> {
			if (browsingInPreviewEnabled && !editorPane.isEditable()
				&& e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null
				&& Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		buildMenus();
		buildToolBars();

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		mainMenu.setAlignmentX(LEFT_ALIGNMENT);
		toolBar.setAlignmentX(LEFT_ALIGNMENT);
		formattingToolBar.setAlignmentX(LEFT_ALIGNMENT);
		top.add(mainMenu);
		top.add(toolBar);
		top.add(formattingToolBar);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(editorPane), BorderLayout.CENTER);
	}

	// ---- content -------------------------------------------------------------------------------------------

	// Replaces the whole document with the given HTML.
	public void setContent(String html) {
		editorPane.setText(html);
		editorPane.setCaretPosition(0);
	}

	// The whole document as HTML.
	public String getContent() {
		return editorPane.getText();
	}

	// The inner HTML of the document's body.
	public String getBodyContent() {
		String html = getContent();
		Matcher m = BODY.matcher(html);
		return m.find() ? m.group(1).trim() : html;
	}

	// The text of the document without markup.
	public String getPlainText() {
		Document doc = editorPane.getDocument();
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException ex) {
			return "";
		}
	}

	// Inserts text at the caret, in place of any selection.
	public void insertContent(String content) {
		editorPane.replaceSelection(content);
	}

	public JEditorPane getInternalJEditorPane() {
		return editorPane;
	}

	// The text component being edited (for spell checking).
	public JTextComponent getSelectedEditorComponent() {
		return editorPane;
	}

	public void addKeyListener(KeyListener l) {
		editorPane.addKeyListener(l);
	}

	// ---- printing ------------------------------------------------------------------------------------------

	public void setDefaultPrintPageFormat(PageFormat pageFormat) {
		printPageFormat = pageFormat;
	}

	// Prints the document, after the print dialog, on the page format set.
	public void printFile() {
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(editorPane.getPrintable(null, null), printPageFormat);
			if (job.printDialog()) {
				job.print();
			}
		} catch (PrinterException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
		}
	}

	// ---- settings ------------------------------------------------------------------------------------------

	// Hides the menus named (menuEdit, menuFormat) in a comma-separated list.
	public void setRemovedMenus(String names) {
		hideNamed(mainMenu, names);
	}

	// Hides the tool bar items named in a comma-separated list.
	public void setRemovedToolbarItems(String names) {
		hideNamed(toolBar, names);
		hideNamed(formattingToolBar, names);
	}

	public void setMainMenuVisible(boolean visible) {
		mainMenu.setVisible(visible);
	}

	public void setToolBarVisible(boolean visible) {
		toolBar.setVisible(visible);
	}

	public void setFormattingToolbarVisible(boolean visible) {
		formattingToolBar.setVisible(visible);
	}

	public void setStatusBarVisible(boolean visible) {
		statusBarVisible = visible;
	}

	public void setSourceEditorVisible(boolean visible) {
		sourceEditorVisible = visible;
	}

	// Whether links open in the browser while the document is read-only.
	public void setBrowsingInPreviewEnabled(boolean enabled) {
		browsingInPreviewEnabled = enabled;
	}

	public void setDefaultInitialFont(String family) {
		Font f = editorPane.getFont();
		editorPane.setFont(new Font(family, f.getStyle(), f.getSize()));
	}

	public void setDefaultInitialFontSize(String size) {
		editorPane.setFont(editorPane.getFont().deriveFont(Float.parseFloat(size)));
	}

	private static void hideNamed(Container container, String names) {
		Set<String> hidden = new HashSet<String>(Arrays.asList(names.split("\\s*,\\s*")));
		for (Component c : container.getComponents()) {
			if (c.getName() != null && hidden.contains(c.getName())) {
				c.setVisible(false);
			}
		}
	}

	// ---- menus and tool bars -------------------------------------------------------------------------------

	private void buildMenus() {
		JMenu edit = menu("menuEdit", "Edit");
		edit.add(item(new DefaultEditorKit.CutAction(), "Cut"));
		edit.add(item(new DefaultEditorKit.CopyAction(), "Copy"));
		edit.add(item(new DefaultEditorKit.PasteAction(), "Paste"));
		edit.addSeparator();
		JMenuItem selectAll = new JMenuItem("Select All");
		selectAll.addActionListener(e -> editorPane.selectAll());
		edit.add(selectAll);

		JMenu format = menu("menuFormat", "Format");
		format.add(item(new StyledEditorKit.BoldAction(), "Bold"));
		format.add(item(new StyledEditorKit.ItalicAction(), "Italic"));
		format.add(item(new StyledEditorKit.UnderlineAction(), "Underline"));
	}

	private JMenu menu(String name, String text) {
		JMenu menu = new JMenu(text);
		menu.setName(name);
		mainMenu.add(menu);
		return menu;
	}

	private JMenuItem item(Action action, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(onPane(action));
		return item;
	}

	private void buildToolBars() {
		toolBar.setFloatable(false);
		toolBar.add(button("cutButton", "Cut", "Cut", onPane(new DefaultEditorKit.CutAction())));
		toolBar.add(button("copyButton", "Copy", "Copy", onPane(new DefaultEditorKit.CopyAction())));
		toolBar.add(button("pasteButton", "Paste", "Paste", onPane(new DefaultEditorKit.PasteAction())));

		formattingToolBar.setFloatable(false);
		JComboBox<String> family = new JComboBox<String>(new String[] {"Arial", "Times New Roman", "Courier New", "Verdana", "Tahoma"});
		family.setName("fontFamily");
		family.setFocusable(false);
		family.setMaximumSize(family.getPreferredSize());
		family.addActionListener(e -> run(new StyledEditorKit.FontFamilyAction("font", (String)family.getSelectedItem())));
		formattingToolBar.add(family);
		JComboBox<String> size = new JComboBox<String>(new String[] {"8", "10", "12", "14", "18", "24", "36"});
		size.setName("fontSize");
		size.setSelectedItem("12");
		size.setFocusable(false);
		size.setMaximumSize(size.getPreferredSize());
		size.addActionListener(e -> run(new StyledEditorKit.FontSizeAction("size", Integer.parseInt((String)size.getSelectedItem()))));
		formattingToolBar.add(size);
		formattingToolBar.addSeparator();
		formattingToolBar.add(button("boldButton", "B", "Bold", onPane(new StyledEditorKit.BoldAction())));
		formattingToolBar.add(button("italicButton", "I", "Italic", onPane(new StyledEditorKit.ItalicAction())));
		formattingToolBar.add(button("underlineButton", "U", "Underline", onPane(new StyledEditorKit.UnderlineAction())));
		formattingToolBar.addSeparator();
		formattingToolBar.add(button("alignLeftButton", "Left", "Align left", onPane(new StyledEditorKit.AlignmentAction("left", 0))));
		formattingToolBar.add(button("alignCenterButton", "Centre", "Centre", onPane(new StyledEditorKit.AlignmentAction("center", 1))));
		formattingToolBar.add(button("alignRightButton", "Right", "Align right", onPane(new StyledEditorKit.AlignmentAction("right", 2))));
		formattingToolBar.addSeparator();
		formattingToolBar.add(button("unorderedListButton", "\u2022 List", "Bulleted list",
			onPane(new HTMLEditorKit.InsertHTMLTextAction("ul", "<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL))));
		formattingToolBar.add(button("orderedListButton", "1. List", "Numbered list",
			onPane(new HTMLEditorKit.InsertHTMLTextAction("ol", "<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL))));
	}

	private JButton button(String name, String text, String tip, java.awt.event.ActionListener action) {
		JButton b = new JButton(text);
		b.setName(name);
		b.setToolTipText(tip);
		b.setFocusable(false);
		b.addActionListener(action);
		return b;
	}

	// An action run on the editor pane whatever component fired it.
	private java.awt.event.ActionListener onPane(Action action) {
		return e -> run(action);
	}

	private void run(Action action) {
		action.actionPerformed(new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, null));
		editorPane.requestFocusInWindow();
	}
}
