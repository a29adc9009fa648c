/*
 * A modal dialog for editing HTML with an HTMLEditor beside stacked Ok and Cancel buttons, built
 * once in the constructor and centred over the parent window. getText loads the given string into
 * the editor and shows the dialog, which blocks until it is disposed. It returns the edited
 * content if Ok was pressed, or Enter was typed on the focused Ok button; otherwise it returns the
 * string it was given.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class GetHTMLText
{
	private Window parentFrame;
	private String title;
	private EscapeDialog dialog;
	private JButton ok, cancel;
	private HTMLEditor text;
	private String returnText;
	
	GetHTMLText(Window parentFrame, String title)
	{
		this.parentFrame = parentFrame;
		this.title = title;
		
		createDialog();
	}
	
	private void createDialog()
	{
		// The dialog is created only for a JFrame or EscapeDialog parent; every later step uses
		// it.
		if (parentFrame instanceof JFrame)
			dialog = new EscapeDialog((JFrame)parentFrame, "Custom World - "+title, true);
		else if (parentFrame instanceof EscapeDialog)
			dialog = new EscapeDialog((EscapeDialog)parentFrame, "Custom World - "+title, true);
		
		ok = new JButton("Ok");
		ok.setMnemonic(KeyEvent.VK_O);
		ok.setPreferredSize(new Dimension(80, 25));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// returnText is set before dispose, so the blocked setVisible call in getText
				// returns with the edited content.
				returnText = text.getText();
				dialog.dispose();
			}
		});
		ok.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent ke)
			{
				// Typing Enter while Ok has focus does the same as clicking it.
				if (ke.getKeyChar() == '\n')
				{
					returnText = text.getText();
					dialog.dispose();
				}
			}
		});
		
		cancel = new JButton("Cancel");
		cancel.setMnemonic(KeyEvent.VK_C);
		cancel.setPreferredSize(new Dimension(80, 25));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel leaves returnText as the value getText preset.
				dialog.dispose();
			}
		});
		
		text = new HTMLEditor();
		text.setPreferredSize(new Dimension(800, 370));
		
		JPanel buttonDetailsPanel = new JPanel();
		// Two rows stack the buttons with a 3 pixel gap, and placing them North keeps them at the
		// top at their preferred height.
		buttonDetailsPanel.setLayout(new GridLayout(2, 0, 0, 3));
		buttonDetailsPanel.add(ok);
		buttonDetailsPanel.add(cancel);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonDetailsPanel, "North");
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout(5, 5));
		detailsPanel.add(text, "Center");
		detailsPanel.add(buttonPanel, "East");
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		dialog.getContentPane().add(detailsPanel, "Center");
		
		// Packing first gives the dialog its real size for the centring below.
		dialog.pack();
		
		Point point = parentFrame.getLocation();
	    int frameHeight = parentFrame.getHeight();
	    int frameWidth = parentFrame.getWidth();
	    
	    int dialogHeight = dialog.getHeight();
	    int dialogWidth = dialog.getWidth();
	     
		// For example a 1000 by 700 frame and a 900 by 400 dialog give offsets of 50 and 150 from
		// the frame's top left corner.
		int translateX = frameWidth / 2 - dialogWidth / 2;
		int translateY = frameHeight / 2 - dialogHeight / 2;
		
	    point.translate(translateX, translateY);
		dialog.setLocation(point);
	}
	
	public String getText(String text)
	{
		// Preset so that closing without Ok returns the input unchanged.
		returnText = text;
		
		this.text.setText(text);
		
		// The dialog is modal, so this call waits until Ok or Cancel disposes it.
		dialog.setVisible(true);
		
		return returnText;
	}
}
