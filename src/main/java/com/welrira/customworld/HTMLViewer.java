/*
 * A read-only panel built on the same sferyx HTML editor component, placed in a scroll pane and
 * stripped of its source editor, menu, toolbars and status bar. Editing is turned off in the
 * constructor. The methods forward focus, size, visibility, key listeners, caret, content, plain
 * text and printing to the component, and expose the scroll pane's border and vertical scroll bar
 * policy.
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

class HTMLViewer extends JPanel
{
	private JFrame dialog;
	private JScrollPane viewPanelScrollPane;
	private sferyx.administration.editors.HTMLEditor viewPanel = new sferyx.administration.editors.HTMLEditor();
	
	HTMLViewer(JFrame dialog)
	{
		// viewPanel is initialised at its declaration, before this constructor body runs, so it
		// can be wrapped and configured here.
		viewPanelScrollPane = new JScrollPane(viewPanel);
		
		viewPanel.setBrowsingInPreviewEnabled(true);
		viewPanel.setSourceEditorVisible(false);
		
		// Goes through the internal editor pane, so the content cannot be changed by typing.
		setEditable(false);
		viewPanel.setMainMenuVisible(false);
		viewPanel.setToolBarVisible(false);
		viewPanel.setFormattingToolbarVisible(false);
		viewPanel.setStatusBarVisible(false);
		
		PageFormat pgf = new PageFormat();
		Paper p = new Paper();
		p.setSize(604.8000000000001, 855.36);
    	p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
    	pgf.setPaper(p);
		viewPanel.setDefaultPrintPageFormat(pgf);
		
		setLayout(new BorderLayout());
		add(viewPanelScrollPane, BorderLayout.CENTER);
	}
	
    public void requestFocus()
    {
    	viewPanel.getInternalJEditorPane().requestFocus();
    }
    
	public void setPreferredSize(Dimension d)
	{
		// Sizing the component inside the scroll pane lets the pane scroll when its viewport is
		// smaller.
		viewPanel.setPreferredSize(d);		
	}
	
	public void setEditable(boolean b)
	{
		viewPanel.getInternalJEditorPane().setEditable(b);
	}
	
    public void setVisible(boolean b)
    {
    	// Hides only the inner component; the scroll pane and this panel stay visible.
    	viewPanel.setVisible(b);
    }
    
    public void addKeyListener(KeyListener l)
    {
		viewPanel.addKeyListener(l);
    }
    
    public void setScrollPaneBorder(Border b)
    {
    	// A null border is ignored, so the scroll pane keeps its current border.
    	if (b != null)
    		viewPanelScrollPane.setBorder(b);
    }
    
    public void setVerticalScrollBarPolicy(int policy)
    {
    	viewPanelScrollPane.setVerticalScrollBarPolicy(policy);
    }
    
    public int getCaretPosition()
    {
    	return viewPanel.getInternalJEditorPane().getCaretPosition();
    }
    
    public void setCaretPosition(int pos)
    {
    	viewPanel.getInternalJEditorPane().setCaretPosition(pos);
    }
    
    public void setText(String text)
	{
		viewPanel.setContent(text);
	}
	
	public String getText()
	{
		return viewPanel.getContent();
	}
	
	public String getPlainText()
	{
		// Returns the content as text without the HTML markup.
		return viewPanel.getPlainText();
	}

	public String getBodyText()
	{
		return viewPanel.getBodyContent();
	}
	
	public void print()
	{
		viewPanel.printFile();
	}
}
