/*
 * Builds a help-topic tree and reports the chosen page to the parent object by calling its public
 * setHelpURL(String) through reflection. setupPanel builds the root, the fixed "Getting help"
 * topics and the "Menus" subtree, which createMenuNodes derives from the pipe-separated menu paths
 * in Params.navigation. Every node that has a page is paired with its page name in helpTopicNodes,
 * and each lookup walks that list in order. Selecting a node sends its page name, or null if it
 * has none, unless highlightHelpTopic has turned showHelpPage off while it changes the selection.
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class HelpTopics extends JPanel {
	
	private Object parent;
	private JTree helpTopicTree;
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel helpTopicTreeModel;
	
	/**
	 * Holds the pairs of tree node and page name in insertion order; lookups by node or by page
	 * name return the first match, so a page name listed twice always resolves to its first node.
	 */
	private Vector<HelpTopicNode> helpTopicNodes = new Vector<HelpTopicNode>();
	
	/**
	 * While false, selection changes in the tree update only the highlight and send nothing to the
	 * parent.
	 */
	private boolean showHelpPage = true;
	
	HelpTopics (Object parent) {
		this.parent = parent;
		this.add(this.setupPanel(),BorderLayout.CENTER);
	}
	
	private JPanel setupPanel () {
		// Setup Help Topics
		rootNode = new DefaultMutableTreeNode("Help Topics");
		
		helpTopicTreeModel = new DefaultTreeModel(rootNode);
		
		// The root is registered too, so selecting "Help Topics" shows index.html.
		helpTopicNodes.add(new HelpTopicNode(rootNode,"index.html"));
		
		helpTopicTree = new JTree(helpTopicTreeModel);
		helpTopicTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		helpTopicTree.setShowsRootHandles(true);
		helpTopicTree.putClientProperty("JTree.lineStyle","Angled");
		helpTopicTree.setEditable(false);
		
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(Images.helpTopicIcon);
		renderer.setOpenIcon(Images.openHelpTopicsIcon);
		renderer.setClosedIcon(Images.closedHelpTopicsIcon);
		helpTopicTree.setCellRenderer(renderer);

		helpTopicTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// This is null when a selection is cleared; showHelpURL matches no entry for null
				// and so sends null to the parent.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)helpTopicTree.getLastSelectedPathComponent();
				if (showHelpPage) {
					showHelpURL(selectedNode);
				}
			}
		});
		
		this.createNodes();
		
		// Runs after createNodes so that expanding row 0, the root, shows the topic groups that
		// were just added.
		helpTopicTree.expandRow(0);
		
		JScrollPane treeScroll = new JScrollPane(helpTopicTree);
		treeScroll.setPreferredSize(new Dimension(320,420));
				
		JPanel treePanel = new JPanel();
		treePanel.add(treeScroll);
				
		return treePanel;
	}
	
	private void createNodes () {
		DefaultMutableTreeNode topicNode = null;
			
		topicNode = new DefaultMutableTreeNode("Getting help");
		rootNode.add(topicNode);
		this.createGettingHelpNodes(topicNode);
		
		topicNode = new DefaultMutableTreeNode("Menus");
		rootNode.add(topicNode);
		this.createMenuNodes(topicNode);
	}
	
	private void createGettingHelpNodes (DefaultMutableTreeNode parentNode) {
		DefaultMutableTreeNode topicNode = null;
		
		topicNode = new DefaultMutableTreeNode("Getting help while you work");
		helpTopicNodes.add(new HelpTopicNode(topicNode,"GettingHelp.html"));
		parentNode.add(topicNode);
		
		topicNode = new DefaultMutableTreeNode("Using tables");
		helpTopicNodes.add(new HelpTopicNode(topicNode,"TableHelp.html"));
		parentNode.add(topicNode);
		
		topicNode = new DefaultMutableTreeNode("Editing data");
		helpTopicNodes.add(new HelpTopicNode(topicNode,"EditingDataHelp.html"));
		parentNode.add(topicNode);
	}
	
	/**
	 * Turns paths such as "File|Export|CSV" into nested nodes: "File" and "File|Export" become
	 * menu nodes, each created once and found again through the parallel lists menuPaths and
	 * menuNodes, which share indexes; "CSV" becomes a leaf under the "File|Export" node and is
	 * paired with its help page.
	 */
	private void createMenuNodes (DefaultMutableTreeNode parentNode) {
		Vector<String> menuPaths = new Vector<String>();
		Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>();
				
		for (int i=0 ; i<Params.navigation.menuItemHelpTopics.size() ; i++) {
			MenuItemHelpTopic menuItemHelpTopic = Params.navigation.menuItemHelpTopics.elementAt(i);
		
			String menuItemPath = menuItemHelpTopic.getMenuItemPath();
			String helpURL = menuItemHelpTopic.getHelpURL();
			
			StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath,"|");
			int numMenuLevels = menuItemPathTokenizer.countTokens();
			int menuLevel = 0;
			String previousPath = "";
			String currentPath = "";
			DefaultMutableTreeNode menuNode;
			while (menuItemPathTokenizer.hasMoreTokens()) {
				String menuItemPart = menuItemPathTokenizer.nextToken();
				menuLevel++;
				// Each token before the last names a menu; the last token names the menu item
				// itself.
				if (menuLevel < numMenuLevels) {
					menuNode = new DefaultMutableTreeNode(menuItemPart);
					
					previousPath = currentPath;
					if (!currentPath.equals("")) {
						currentPath += "|";
					}
					currentPath += menuItemPart;
					
					// A menu already made by an earlier path is reused, so items that share a
					// prefix end up under one node.
					if (!menuPaths.contains(currentPath)) {
						if (menuLevel == 1) {
							parentNode.add(menuNode);
						}
						else {
							// previousPath holds the path one level up, which was stored in an
							// earlier step and gives the index of the parent node.
							int menu = menuPaths.indexOf(previousPath);
							DefaultMutableTreeNode parentMenuNode = menuNodes.elementAt(menu);
							parentMenuNode.add(menuNode);
						}
						menuNodes.addElement(menuNode);
						menuPaths.addElement(currentPath);
					}
				}
				else {
					DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);
					helpTopicNodes.add(new HelpTopicNode(menuItemNode,helpURL));
					
					// currentPath still holds the full menu path without the last token, so this
					// finds the menu that holds the item.
					int menu = menuPaths.indexOf(currentPath);
					
					DefaultMutableTreeNode menuNode2 = menuNodes.elementAt(menu);
					menuNode2.add(menuItemNode);
				}
			}
		}
	}
	
	/**
	 * Finds the node by equality in helpTopicNodes and sends its page name; nodes without a page,
	 * such as group nodes, send null.
	 */
	private void showHelpURL (DefaultMutableTreeNode node) {
		for (int i=0 ; i<helpTopicNodes.size() ; i++) {
			HelpTopicNode helpTopicNode = helpTopicNodes.elementAt(i);
			
			if (helpTopicNode.getNode().equals(node)) {
				String helpURL = helpTopicNode.getHelpURL();
				setHelpURL(helpURL);
				return;
			}
		}
		setHelpURL(null);
	}
	
	
	/**
	 * getMethod finds public methods only, so the parent must declare a public setHelpURL(String).
	 * Reflection errors are printed and not thrown, so a parent without that method just shows no
	 * page.
	 */
	private void setHelpURL (String helpURL) {
		try {
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = String.class;
		
			Object[] arguments = new Object[1];
			arguments[0] = helpURL;
		
			Method setHelpURLMethod = parent.getClass().getMethod("setHelpURL",parameterTypes);
		
			setHelpURLMethod.invoke(parent,arguments);
		}
		catch (java.lang.NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (java.lang.IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expands the path to the first node with this page name and makes it the only selection.
	 * clearSelection fires the listener with null before addSelectionPath fires it with the node,
	 * so the parent is sent null and then the page.
	 */
	public void showHelpTopic (String helpURL) {
		for (int i=0 ; i<helpTopicNodes.size() ; i++) {
			HelpTopicNode helpTopicNode = helpTopicNodes.elementAt(i);
			if (helpTopicNode.getHelpURL().equals(helpURL)) {
				DefaultMutableTreeNode node = helpTopicNode.getNode();
				
				helpTopicTree.makeVisible(new TreePath(node.getPath()));
				helpTopicTree.clearSelection();
				helpTopicTree.addSelectionPath(new TreePath(node.getPath()));
				return;
			}
		}
	}
	
	public void highlightHelpTopic (String helpURL) {
		for (int i=0 ; i<helpTopicNodes.size() ; i++) {
			HelpTopicNode helpTopicNode = helpTopicNodes.elementAt(i);
			if (helpTopicNode.getHelpURL().equals(helpURL)) {
				DefaultMutableTreeNode node = helpTopicNode.getNode();
				
				// select the node without opening its help page
				showHelpPage = false;
				helpTopicTree.makeVisible(new TreePath(node.getPath()));
				helpTopicTree.clearSelection();
				helpTopicTree.addSelectionPath(new TreePath(node.getPath()));
				// The flag is restored only after both selection changes, because the listener
				// runs during clearSelection and during addSelectionPath and both calls must be
				// skipped.
				showHelpPage = true;
				return;
			}
		}
	}
	
	/**
	 * Pairs a tree node with its page name, because the tree nodes hold only their display text.
	 */
	class HelpTopicNode {
		DefaultMutableTreeNode node;
		String helpURL;
		
		HelpTopicNode (DefaultMutableTreeNode node, String helpURL) {
			this.node = node;
			this.helpURL = helpURL;
		}
		
		public DefaultMutableTreeNode getNode() {return node;}
		public String getHelpURL() {return helpURL;}
	}
	
}
