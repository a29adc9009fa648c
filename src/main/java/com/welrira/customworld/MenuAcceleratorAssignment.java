package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * MenuAcceleratorAssignment - Allows assignment of an accelerator key to a menu item
 */
class MenuAcceleratorAssignment implements KeyListener {

	private Object parent;
	private EscapeDialog dialog;

	private ButtonGroup assignmentGroup = new ButtonGroup();
	private JRadioButton removeAssignment = new JRadioButton(" Remove current assignment", false);
	private JRadioButton makeAssignment = new JRadioButton(" Set new assignment", true);
	private JButton okayButton;
	private JButton cancelButton;
	private JTree menuAssignmentTree;
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel menuAssignmentTreeModel;
	private String assignKeyText;
	private String menuName;
	private String menuItemName;
	private String menuItemPath;

	MenuAcceleratorAssignment(Object parent, String assignKeyText) {
		this.parent = parent;
		this.assignKeyText = assignKeyText;
		createDialog();
	}

	// Create and display the Menu assignment dialog
	private void createDialog() {

		dialog = new EscapeDialog(Params.frame, "Custom World - Menu Shortcut Assignment", false);

		// Create and add the assignment panel
		JPanel assignmentPanel = createAssignmentPanel();

		// Create and add the control panel
		JPanel controlPanel = createControlPanel();

		dialog.getContentPane().add(assignmentPanel, BorderLayout.CENTER);

		dialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);
		dialog.pack();

		// Position dialog in the center of the frame
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}

	// Create the Assignment panel
	private JPanel createAssignmentPanel() {

		// Assignment group
		assignmentGroup.add(removeAssignment);
		assignmentGroup.add(makeAssignment);
		removeAssignment.setMnemonic('R');
		makeAssignment.setMnemonic('S');

		removeAssignment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) { // Removing an assignment - no menu item needed
				menuAssignmentTree.setEnabled(false);
			}
		});

		makeAssignment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) { // Making an assignment - allow menu item selection
				menuAssignmentTree.setEnabled(true);
			}
		});

		removeAssignment.addKeyListener(this);
		makeAssignment.addKeyListener(this);

		// Create a panel for selecting the assignment
		JLabel assignKeyLabel = new JLabel(assignKeyText);
		assignKeyLabel.setFont(assignKeyLabel.getFont().deriveFont(16f));

		JPanel selectionPanel = new JPanel();
		selectionPanel.setLayout(new GridLayout(3, 0, 0, 0));
		selectionPanel.add(assignKeyLabel);
		selectionPanel.add(removeAssignment);
		selectionPanel.add(makeAssignment);

		// Create the menu assignment tree panel
		JPanel menuAssignmentTreePanel = setupMenuAssignmentTree();

		// Create the manager panels
		JPanel assignmentPanel = new JPanel();
		GridBagLayout assignmentLayout = new GridBagLayout();
		GridBagConstraints assignmentConstraints = new GridBagConstraints();
		assignmentPanel.setLayout(assignmentLayout);
		assignmentConstraints.gridwidth = GridBagConstraints.RELATIVE;
		assignmentConstraints.anchor = GridBagConstraints.NORTHWEST;
		assignmentConstraints.insets = new Insets(0, 5, 0, 0);
		assignmentLayout.setConstraints(selectionPanel, assignmentConstraints);
		assignmentPanel.add(selectionPanel);
		assignmentConstraints.gridwidth = GridBagConstraints.REMAINDER; 					// End row
		assignmentConstraints.anchor = GridBagConstraints.NORTHWEST;
		assignmentLayout.setConstraints(menuAssignmentTreePanel, assignmentConstraints);
		assignmentPanel.add(menuAssignmentTreePanel);

		return assignmentPanel;
	}

	// Set up the Menu assignment tree
	private JPanel setupMenuAssignmentTree() {

		// Create the root node and the tree
		rootNode = new DefaultMutableTreeNode("Custom World");
		menuAssignmentTreeModel = new DefaultTreeModel(rootNode);
		menuAssignmentTree = new JTree(menuAssignmentTreeModel);
		menuAssignmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		menuAssignmentTree.setShowsRootHandles(true);
		menuAssignmentTree.putClientProperty( "JTree.lineStyle", "Angled");
		menuAssignmentTree.setEditable(false);
		menuAssignmentTree.addKeyListener(this);

		// Set icons for tree nodes
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(null);
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		menuAssignmentTree.setCellRenderer(renderer);

		// Add a selection listener
		menuAssignmentTree.addTreeSelectionListener(new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) { // Menu item selected
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)menuAssignmentTree.getLastSelectedPathComponent();
				if (node == null) return;
				if (node.isLeaf()) { // A menu item has been selected - get its details
					getMenuItem(node);
				}
			}
		});

		// Create the tree nodes
		createNodes();
		menuAssignmentTree.expandRow(0);

		// Create the scroll pane and add the tree
		JScrollPane treeScroll = new JScrollPane(menuAssignmentTree);
		treeScroll.setPreferredSize(new Dimension(400, 300));
		JPanel treePanel = new JPanel();
		treePanel.add(treeScroll);

		return treePanel;
	}

	// Create the tree nodes
	private void createNodes() {

		// Create tree sections
		Vector<String> menuPaths = new Vector<String>(); // Store the menu full paths
		Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>(); // Store the menu nodes

		// Create the nodes
		for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
			Vector configurableAcceleratorMenuItem = (Vector)Params.navigation.configurableAcceleratorMenuItems.elementAt(i);
			String menuItemPath = (String)configurableAcceleratorMenuItem.elementAt(0);
			StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");
			int numMenuLevels = menuItemPathTokenizer.countTokens();
			int menuLevel = 0;
			String previousPath = "";
			String currentPath = "";
			while(menuItemPathTokenizer.hasMoreTokens()) { // More menu levels
				String menuItemPart = menuItemPathTokenizer.nextToken();
				menuLevel++;
				if (menuLevel < numMenuLevels) { // Not the menu item yet
					DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);
					previousPath = currentPath;
					if (!currentPath.equals("")) currentPath += "|";
					currentPath += menuItemPart;
					if (!menuPaths.contains(currentPath)) { // A new menu path
						if (menuLevel == 1) rootNode.add(menuNode); // Add to root
						else {
							int menu = menuPaths.indexOf(previousPath);
							DefaultMutableTreeNode parentMenuNode = menuNodes.elementAt(menu);
							parentMenuNode.add(menuNode);
						}
						menuNodes.addElement(menuNode);
						menuPaths.addElement(currentPath);
					}
				}
				else { // The menu item itself
					DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);
					int menu = menuPaths.indexOf(currentPath);
					DefaultMutableTreeNode menuNode = menuNodes.elementAt(menu);
					menuNode.add(menuItemNode);
				}
			}
		}
	}

	// Create the control panel
	private JPanel createControlPanel() {
		okayButton = new JButton("Ok");
		okayButton.setMnemonic('O');
		okayButton.setMaximumSize(new Dimension(75,25));
		okayButton.setPreferredSize(new Dimension(75, 25));
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setMaximumSize(new Dimension(75, 25));
		cancelButton.setPreferredSize(new Dimension(75, 25));

		okayButton.addActionListener(new ActionListener() { // Process dialog values
			public void actionPerformed(ActionEvent e) {

				if (checkMenuItemAccess()) { // User has access to menu item
					keyAssigned();
					dialog.dispose();
				}
				else { // No access
					JOptionPane.showMessageDialog(Params.frame, "You do not have access to this menu item", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		cancelButton.addActionListener(new ActionListener() { // Cancel dialog
			public void actionPerformed(ActionEvent e) {

				// Close dialog
				dialog.dispose();
			}
		});

		okayButton.addKeyListener(this);
		cancelButton.addKeyListener(this);

		// Create control panel
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
		controlPanel.add(okayButton);
		controlPanel.add(cancelButton);

		return controlPanel;
	}

	// Check to see if the user has access to the menu item
	private boolean checkMenuItemAccess() {

		// Check to see if System User ID - allows access to all menu items
		if (Params.userID.equals("SYSTEM")) return true; // Allow access

		boolean menuItemEnabled = false;

		if (menuItemName == null) { // No menu item selected - allow
			return true;
		}

		// Look for an access entry matching the menu and menu item
		MenuItemAccess menuItemAccess = null;
		for (int i = 0; i < Params.menuItemAccess.size(); i++) {
			menuItemAccess = Params.menuItemAccess.elementAt(i);
			if (menuItemAccess.getMenuName().equals(menuName) && menuItemAccess.getMenuItemName().equals(menuItemName)) {
				menuItemEnabled = true;
				break;
			}
		}

		return menuItemEnabled;
	}

	// Call the parent method to set the assigned key for a menu item
	private void keyAssigned() {
		try {
			Class[] parameterTypes = null;
			Object[] arguments = null;
			Method keyAssignedMethod = parent.getClass().getMethod("keyAssigned", parameterTypes);
			keyAssignedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// Get the menu item selected
	private void getMenuItem(DefaultMutableTreeNode node) {

		String menuItemPath = "";
		for (int i = 1; i < node.getUserObjectPath().length; i++) { // Skip root
			if (!menuItemPath.equals("")) menuItemPath += "|";
			menuItemPath += (String)node.getUserObjectPath()[i];
		}

		// Check to see if a configurable menu item
		for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
			Vector configurableAcceleratorMenuItem = (Vector)Params.navigation.configurableAcceleratorMenuItems.elementAt(i);
			if (((String)configurableAcceleratorMenuItem.elementAt(0)).equals(menuItemPath)) {
				// Set the menu item details
				this.menuItemPath = (String)configurableAcceleratorMenuItem.elementAt(0);
				menuName = (String)configurableAcceleratorMenuItem.elementAt(1);
				menuItemName = (String)configurableAcceleratorMenuItem.elementAt(2);
				break;
			}
		}
	}

	// Display help page on "ALT-F1"
	public void keyPressed(KeyEvent ke) {

		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);

		if (keyStroke.equals(altF1)) Params.navigation.showHelpPage(dialog, "MenuAccelerators.html");
	}

	public void keyReleased(KeyEvent ke) {}

	public void keyTyped(KeyEvent ke) {}

	// Return the assignment type: 0 none, 1 remove, 2 make
	public int getAssignmentType() {
		int assignmentType = 0;
		if (removeAssignment.isSelected()) assignmentType = 1;
		if (makeAssignment.isSelected()) assignmentType = 2;
		return assignmentType;
	}

	// Return the menu name
	public String getMenuName() {
		return menuName;
	}

	// Return the menu item name
	public String getMenuItemName() {
		return menuItemName;
	}

	// Return the menu item path
	public String getMenuItemPath() {
		return menuItemPath;
	}

	// Close dialog
	public void close() {
		if (dialog != null) dialog.dispose();
	}
}
