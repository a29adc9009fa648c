/*
 * Builds a non-modal help window with a topics panel beside an HTML viewer, centred over the main
 * frame, and keeps a back/forward browsing history. Clicked file links load into the viewer and
 * highlight the matching topic, while http and https links open in an external browser. loadURL
 * records each new page. back and forward move a pointer through the recorded pages and clear
 * addToHistory while they run, so any loadURL reached during them does nothing.
 */
package com.welrira.customworld;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help implements HyperlinkListener
{
	private HelpTopics helpTopics;
	private JFrame parentFrame;
	private EscapeDialog parentDialog;
	private String url;
	
	private EscapeDialog dialog;
	private JEditorPane helpEditor = new JEditorPane();
	private JButton back, forward;

	/**
	 * URLHistoryPointer is the index of the page shown. Entries after it are pages reachable with
	 * Forward.
	 */
	private Vector URLHistory = new Vector();
	private int URLHistoryPointer = 0;
	private URL currentURL = null;
	/**
	 * While false, loadURL ignores every request.
	 */
	private boolean addToHistory = true;
	
	Help(JFrame parentFrame, String url)
	{
		this.parentFrame = parentFrame;
		this.url = url;
		
		helpTopics = new HelpTopics(this);
		createDialog();
	}

	Help(EscapeDialog parentDialog, String url)
	{
		this.parentDialog = parentDialog;
		this.url = url;
		
		helpTopics = new HelpTopics(this);
		createDialog();
	}
	
	private void createDialog()
	{
		// Each constructor sets exactly one parent, so the null check picks the dialog's owner.
		if (parentFrame != null)
			dialog = new EscapeDialog(parentFrame, "Help", false);
		else
			dialog = new EscapeDialog(parentDialog, "Help", false);
		
		JToolBar helpToolBar = helpToolBar();
		
		helpEditor.setEditable(false);
		helpEditor.addHyperlinkListener(this);
		
		JScrollPane helpPane = new JScrollPane(helpEditor);
		
		JSplitPane helpSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, helpTopics, helpPane);
		helpSplit.setOneTouchExpandable(true);
		helpSplit.setDividerSize(10);
		helpSplit.setDividerLocation(335);
		helpSplit.setPreferredSize(new Dimension(850, 450));
		
		dialog.getContentPane().add(helpToolBar, BorderLayout.NORTH);
		dialog.getContentPane().add(helpSplit, BorderLayout.CENTER);
		
		// Without a requested page, the topics panel is asked for index.html.
		if (url != null)
			helpTopics.showHelpTopic(url);
		else
			helpTopics.showHelpTopic("index.html");
		
		// Packing first gives the dialog its real size, which the centring below reads.
		dialog.pack();
		
		// Centring always uses Params.frame, even when the owner is a dialog.
		Point point = Params.frame.getLocation();
	    int frameHeight = Params.frame.getHeight();
	    int frameWidth = Params.frame.getWidth();
	    
	    int dialogHeight = dialog.getHeight();
	    int dialogWidth = dialog.getWidth();
	     
		// For a frame 1000 wide and a dialog 850 wide, translateX is 500 - 425 = 75. A dialog
		// larger than the frame gives a negative offset, placing it left of or above the frame.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		
	    point.translate(translateX, translateY);
		dialog.setLocation(point);
		dialog.setVisible(true);
	}
	
	private JToolBar helpToolBar()
	{
		JToolBar helpToolBar = new JToolBar();
		helpToolBar.setFloatable(false);

		back = new JButton(Images.backIcon);
		forward = new JButton(Images.forwardIcon);
		back.setToolTipText("Back Alt-B");
		forward.setToolTipText("Forward Alt-F");
		back.setMnemonic(KeyEvent.VK_B);
		forward.setMnemonic(KeyEvent.VK_F);
		back.setMaximumSize(new Dimension(22, 22));
		forward.setMaximumSize(new Dimension(22, 22));
		back.setEnabled(false);
		forward.setEnabled(false);
		back.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				back();
			}
		});
		forward.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				forward();
			}
		});
		helpToolBar.add(back);
		helpToolBar.add(forward);
		
		return helpToolBar;
	}
	
	private void loadURL(String urlPath)
	{
		try
		{
			URL url = new URL("file:"+Params.helpDirectory+"/"+urlPath);
			loadURL(url);
		}
		catch(MalformedURLException e)
		{
			JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}	
	}
	
	private void loadURL(URL url)
	{
		// Skips null, the page already shown, and calls made while back or forward run.
		if (url != null && !url.equals(currentURL) && addToHistory)
		{
			try
			{
				helpEditor.setPage(url);
				// The first page becomes entry 0 and leaves Back disabled.
				if (URLHistory.isEmpty())
				{
					URLHistory.addElement(url);
					URLHistoryPointer = 0;
				}
				else
				{
					// Loading after going back discards forward entries. With history [A,B,C] and
					// pointer 1, loading D gives [A,B,D] with pointer 2.
					URLHistoryPointer++;
					URLHistory.setSize(URLHistoryPointer);
					URLHistory.addElement(url);
					back.setEnabled(true);
					forward.setEnabled(false);
				}
			}
			catch(IOException e)
			{
				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			currentURL = url;
		}	
	}
	
	private void back()
	{
		// Keeps the topic update below from adding this page to the history again.
		addToHistory = false;
		if (URLHistoryPointer > 0)
		{
			URLHistoryPointer--;
			URL url = (URL)URLHistory.elementAt(URLHistoryPointer);
			currentURL = url;
			try
			{
				helpEditor.setPage(url);
				// Topics are matched by file name only, so file:/help/intro.html becomes
				// intro.html.
				File helpFile = new File(url.getFile());
				helpTopics.showHelpTopic(helpFile.getName());
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			forward.setEnabled(true);
			// At the first entry there is nothing left to go back to.
			if (URLHistoryPointer == 0)
			{
				back.setEnabled(false);
			}
		}
		addToHistory = true;
	}
	private void forward()
	{
		addToHistory = false;
		if (URLHistoryPointer < URLHistory.size())
		{
			URLHistoryPointer++;
			URL url = (URL)(URLHistory.elementAt(URLHistoryPointer));
			currentURL = url;
			try
			{
				helpEditor.setPage(url);
				File helpFile = new File(url.getFile());
				helpTopics.showHelpTopic(helpFile.getName());
			}
			catch(IOException e)
			{
				JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			back.setEnabled(true);		
			// At the last entry there is nothing left to go forward to.
			if (URLHistoryPointer == URLHistory.size()-1)
			{
				forward.setEnabled(false);
			}
		}
		addToHistory = true;
	}

	public void hyperlinkUpdate(HyperlinkEvent le)
	{
		URL linkURL = le.getURL();
		
		// Only clicks act. Hover enter and exit events are ignored.
		if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			if (linkURL.getProtocol().equalsIgnoreCase("file"))
			{
				loadURL(linkURL);
				
				File helpFile = new File(linkURL.getFile());
				// Highlights the topic even when loadURL skipped a page that was already shown.
				helpTopics.highlightHelpTopic(helpFile.getName());
			}
			else if (linkURL.getProtocol().equalsIgnoreCase("http") || linkURL.getProtocol().equalsIgnoreCase("https"))
			{
				try
				{
					BrowserLauncher.openURL(linkURL.toString());
				}
				catch (Exception ex)
				{
					// Launch failures are reported against the main frame rather than the help
					// dialog.
					JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	public void setHelpURL(String helpURL)
	{
		// A null path clears the viewer but leaves the history and currentURL unchanged.
		if (helpURL != null)
			loadURL(helpURL);
		else
			helpEditor.setText("");
	}
}
