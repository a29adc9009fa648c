/*
 * Builds a non-modal dialog around a multi-select tree and centres it over the main frame. The
 * tree is built from the pipe-separated menu paths in
 * Params.navigation.configurableAccessMenuItems. Pressing Ok invokes a public no-argument
 * accessAssigned method on the parent object by reflection and then disposes the dialog.
 * getMenuAssignments turns the tree's current selection back into entries from that same item
 * list. Alt+F1 pressed in the tree or on either button opens the help page.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class MenuAccessAssignment implements KeyListener
{
	/**
	 * Target of the reflective accessAssigned call; it can be any object whose runtime class has a
	 * public no-argument method of that name.
	 */
	private Object parent;
	
	private EscapeDialog dialog;
	private JButton okayButton, cancelButton;
	private JTree menuAssignmentTree;
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel menuAssignmentTreeModel;

	/**
	 * Replaced with a fresh Vector on every getMenuAssignments call, so earlier results are not
	 * added to.
	 */
	private Vector<Object> menuAssignments = new Vector<Object>();

	MenuAccessAssignment(Object parent)
	{
		this.parent = parent;
		
		// The dialog is built and made visible here; because it is non-modal, the constructor
		// returns while the dialog is still open.
		createDialog();
	}
	
	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, "Custom World - Menu Access Assignment", false);
		
		JPanel assignmentPanel = setupMenuAssignmentTree();
		JPanel controlPanel = createControlPanel();
			
		dialog.getContentPane().add(assignmentPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);
		
		dialog.pack();
		
		//  Set the dialog in the center of the main frame.
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		// Half-size differences centre the dialog; for example, an 800-wide frame and a 400-wide
		// dialog give translateX 200, which is added to the frame's screen location and can be
		// negative if the dialog is larger.
		int translateX = (frameWidth / 2) - (dialogWidth / 2);
		int translateY = (frameHeight / 2) - (dialogHeight / 2);

		point.translate(translateX, translateY);
		dialog.setLocation(point);

		dialog.setVisible(true);
	}
	
	private JPanel setupMenuAssignmentTree()
	{
		rootNode = new DefaultMutableTreeNode("Custom World");
		menuAssignmentTreeModel = new DefaultTreeModel(rootNode);
		menuAssignmentTree = new JTree(menuAssignmentTreeModel);

		// Discontiguous selection lets several unrelated items be chosen at once; each selected
		// path becomes one assignment.
		menuAssignmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		menuAssignmentTree.setShowsRootHandles(true);
		menuAssignmentTree.putClientProperty("JTree.lineStyle", "Angled");
		menuAssignmentTree.setEditable(false);
		menuAssignmentTree.addKeyListener(this);
		
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(null);
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		menuAssignmentTree.setCellRenderer(renderer);

		createNodes();
		
		// Expands the root after the nodes are added so that the top-level menus are shown.
		menuAssignmentTree.expandRow(0);

		JScrollPane treeScroll = new JScrollPane(menuAssignmentTree);
		treeScroll.setPreferredSize(new Dimension(400, 300));

		JPanel treePanel = new JPanel();
		treePanel.add(treeScroll);
		
		return treePanel;
	}

	private void createNodes()
	{
		// menuPaths and menuNodes are parallel: index i holds a joined menu path and its tree
		// node, used to find parents and avoid duplicate menus.
		Vector<String> menuPaths = new Vector<String>();
		Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>();
		
		for (int i = 0; i < Params.navigation.configurableAccessMenuItems.size(); i++)
		{
			Vector configurableAccessMenuItem =  Params.navigation.configurableAccessMenuItems.elementAt(i);
			String menuItemPath = (String) configurableAccessMenuItem.elementAt(0);
			StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");
			
			// Every token but the last is a menu level and the last is the item; for example,
			// "File|Export|CSV" yields menu nodes File and File|Export and a leaf CSV under
			// File|Export.
			int numMenuLevels = menuItemPathTokenizer.countTokens();
			int menuLevel = 0;
			String previousPath = "";
			String currentPath = "";

			while (menuItemPathTokenizer.hasMoreTokens())
			{
				String menuItemPart = menuItemPathTokenizer.nextToken();
				menuLevel++;
				
				if (menuLevel < numMenuLevels)
				{
					DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);
					
					// previousPath keeps the parent's joined path before it is extended, so
					// indexOf can find the parent node.
					previousPath = currentPath;
					if (!currentPath.equals(""))
					{
						currentPath += "|";
					}
					currentPath += menuItemPart;
					

					// Menus shared by several items are created only once; later items reuse the
					// node already registered for that path.
					if (!menuPaths.contains(currentPath))
					{
						if (menuLevel == 1)
						{
							rootNode.add(menuNode); 
						}
						else
						{
							// The parent path was registered on an earlier level of this same
							// item, since levels are processed in order.
							int menu = menuPaths.indexOf(previousPath);
							DefaultMutableTreeNode parentMenuNode = menuNodes.elementAt(menu);
							parentMenuNode.add(menuNode);
						}
						menuNodes.addElement(menuNode);
						menuPaths.addElement(currentPath);
					}
				}
				else
				{
					DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);

					// currentPath now holds the full path minus its last token, which is the menu
					// this leaf belongs under; leaves are not added to menuPaths.
					int menu = menuPaths.indexOf(currentPath);
					DefaultMutableTreeNode menuNode = menuNodes.elementAt(menu);
					menuNode.add(menuItemNode);
				}
			}
		}
	}
	
	private JPanel createControlPanel()
	{
		// Create the ok and cancel buttons.
		okayButton = new JButton("Ok");
		okayButton.setMnemonic(KeyEvent.VK_O);
		okayButton.setMaximumSize(new Dimension(75, 25));
		okayButton.setPreferredSize(new Dimension(75, 25));

		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.setMaximumSize(new Dimension(75, 25));
		cancelButton.setPreferredSize(new Dimension(75, 25));

		okayButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The parent is notified before the dialog is disposed; Cancel only disposes.
				accessAssigned();
				dialog.dispose();
			}
		});
		
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		
		okayButton.addKeyListener(this);
		cancelButton.addKeyListener(this);

		JPanel controlPanel = new JPanel();
		// Left-aligned, with a 15-pixel horizontal gap and no vertical gap between the buttons.
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 00));
		controlPanel.add(okayButton);
		controlPanel.add(cancelButton);

		return controlPanel;
	}
	
	private void accessAssigned()
	{
		try
		{
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = null;
			Object[] arguments = null;
			// Null parameter types and arguments mean a no-argument lookup and call; any
			// reflection failure is only printed, and the Ok handler still disposes the dialog.
			Method accessAssignedMethod = parent.getClass().getMethod("accessAssigned", parameterTypes);
			accessAssignedMethod.invoke(parent, arguments);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}	
	}
	
	@SuppressWarnings("unchecked")
	public Vector getMenuAssignments()
	{
		menuAssignments = new Vector<Object>();
		
		// JTree returns null rather than an empty array when nothing is selected.
		TreePath[] selectedPaths = menuAssignmentTree.getSelectionPaths();
		
		// Nothing selected.
		if (selectedPaths == null)
		{
			return menuAssignments;
		}
		
		for (int i = 0; i < selectedPaths.length; i++)
		{
			Object[] path =  selectedPaths[i].getPath();
			String menuItemPath = "";
			
			// Starting at 1 skips the root node, so root > File > Export > CSV joins to
			// "File|Export|CSV", the same format as the configured paths.
			for (int j = 1; j < path.length; j++)
			{
				if (!menuItemPath.equals(""))
				{
					menuItemPath += "|";
				}
				menuItemPath += path[j];
			}
			
			// A selected menu node joins to a partial path that matches no item, so it adds
			// nothing; break keeps only the first matching item.
			for (int k = 0; k < Params.navigation.configurableAccessMenuItems.size(); k++)
			{
				Vector configurableAccessMenuItem =  Params.navigation.configurableAccessMenuItems.elementAt(k);
				if (((String) configurableAccessMenuItem.elementAt(0)).equals(menuItemPath))
				{
					String menuPath = (String) configurableAccessMenuItem.elementAt(0);
					String menuName = (String) configurableAccessMenuItem.elementAt(1);
					String menuItemName = (String) configurableAccessMenuItem.elementAt(2);
					
					// Each assignment is ordered menu name, item name, path, unlike the source
					// entry, which is ordered path, menu name, item name.
					Vector<Object> menuAssignment = new Vector<Object>();
					menuAssignment.addElement(menuName);
					menuAssignment.addElement(menuItemName);
					menuAssignment.addElement(menuPath);
					
					menuAssignments.addElement(menuAssignment);
					
					break;
				}
			}
		}
		
		return menuAssignments;
	}

	public void keyPressed(KeyEvent ke)
	{
		// The key code and modifiers are compared as a KeyStroke, so only Alt+F1 exactly opens
		// help.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke ctrlH = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);

		if (keyStroke.equals(ctrlH))
		{
			Params.navigation.showHelpPage(dialog, "MenuAccess.html");
		}
	}

	public void keyReleased(KeyEvent ke)
	{
	}

	public void keyTyped(KeyEvent ke)
	{
	}
	
	public void close()
	{
		// Disposes only if a dialog exists.
		if (dialog != null)
		{
			dialog.dispose();
		}
	}
}
