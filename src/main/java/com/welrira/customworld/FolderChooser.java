/*
 * Builds a modal chooser over an Outlook folder collection and returns the folder picked in it.
 * The constructor makes a tree whose hidden root holds the top-level folders. Each folder's
 * sub-folders are read only when it is expanded. A double click on a row, Ok and Enter all go
 * through okayAction, which stores the selected node's folder and closes the dialog. The static
 * open method builds the chooser, shows it, and reads chosenFolder after the dialog has closed.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

// Modal dialog showing the Outlook folders as a tree; the sub-folders of a folder are read when it is expanded

class FolderChooser
{
	private EscapeDialog dialog;
	private JTree tree;
	/**
	 * Stays null unless okayAction finds a non-null folder, so pressing Cancel makes open return
	 * null.
	 */
	private OutlookFolder chosenFolder = null;

	private FolderChooser(JFrame owner, FoldersCollection folders)
	{
		OutlookFolderRootNode root = new OutlookFolderRootNode(folders);
		// The top level is filled in here because the will-expand listener only fills nodes as the
		// user expands them.
		root.createChildrens();
		final DefaultTreeModel model = new DefaultTreeModel(root);
		tree = new JTree(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				FolderTreeNode node = (FolderTreeNode)e.getPath().getLastPathComponent();
				// A node that already has children was loaded before and is not read again; a
				// folder with no sub-folders stays childless and is read again on each expansion.
				if (node.getChildCount() == 0)
				{
					node.createChildrens();
					// Without this event the tree would not show the children added after the
					// model was built.
					model.nodeStructureChanged(node);
				}
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});
		tree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// The path check ignores double clicks on empty space below the rows, so they do
				// not confirm whatever row is still selected.
				if (e.getClickCount() == 2 && tree.getPathForLocation(e.getX(), e.getY()) != null)
				{
					okayAction();
				}
			}
		});

		// With the root hidden, row 0 is the first top-level folder, so Ok works at once; with no
		// folders there is no row and nothing is selected.
		tree.setSelectionRow(0);

		JButton okay = new JButton("Ok");
		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okayAction();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okay);
		buttonPanel.add(cancel);

		JScrollPane treeScrollPane = new JScrollPane(tree);
		treeScrollPane.setPreferredSize(new Dimension(300, 350));

		dialog = new EscapeDialog(owner, "Choose A Folder", true);
		JPanel dialogPanel = new JPanel(new BorderLayout(0, 5));
		dialogPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
		dialogPanel.add(treeScrollPane, BorderLayout.CENTER);
		dialogPanel.add(buttonPanel, BorderLayout.SOUTH);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(dialogPanel, BorderLayout.CENTER);
		dialog.getRootPane().setDefaultButton(okay);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
	}

	private void okayAction()
	{
		TreePath path = tree.getSelectionPath();
		if (path != null)
		{
			chosenFolder = ((FolderTreeNode)path.getLastPathComponent()).getFolder();
			// A node whose getFolder gives null keeps the dialog open with chosenFolder null, so
			// such a row cannot be chosen.
			if (chosenFolder != null)
			{
				dialog.dispose();
			}
		}
	}

	// Returns the chosen folder, or null when the dialog is cancelled

	public static OutlookFolder open(JFrame owner, FoldersCollection folders)
	{
		FolderChooser chooser = new FolderChooser(owner, folders);
		// The dialog is modal, so this call returns only after Ok or Cancel disposes it, and
		// chosenFolder is settled by the next line.
		chooser.dialog.setVisible(true);
		return chooser.chosenFolder;
	}
}
