/*
 * A panel wrapping the sferyx HTML editor component, configured in the constructor with some menus
 * and toolbar items removed, Arial 12 as the starting font and a fixed print page format. The
 * public methods forward focus, size, editability, visibility, key listeners, caret, content,
 * insertion and printing either to the wrapped component or to its internal editor pane.
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JPanel;

class HTMLEditor extends JPanel
{
	private sferyx.administration.editors.HTMLEditor editPanel = new sferyx.administration.editors.HTMLEditor();
	
	HTMLEditor()
	{
		// Both calls take comma-separated names of the menus and toolbar items to remove.
		editPanel.setRemovedMenus("menuFile,menuView,menuTools,menuWindow,menuHelp");
		editPanel.setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton,printFileButton,saveToolbarSeparator,printToolbarSeparator,imageMapRectButton,imageMapCircleButton,imageMapPolyButton,styleClasses");
		
		editPanel.setStatusBarVisible(false);
		editPanel.setBrowsingInPreviewEnabled(true);
		
		editPanel.setDefaultInitialFont("Arial");
		editPanel.setDefaultInitialFontSize("12");
		
		PageFormat pgf = new PageFormat();
		Paper p = new Paper();
		// PageFormat units are 1/72 inch, and the imageable area below covers the whole paper, so
		// no margins are reserved.
		p.setSize(604.8000000000001, 855.36);
    	p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
    	pgf.setPaper(p);
		editPanel.setDefaultPrintPageFormat(pgf);
		
		setLayout(new BorderLayout());
		add(editPanel, BorderLayout.CENTER);
	}
	
    public void requestFocus()
    {
    	// Focus goes to the internal editor pane, where typing lands, rather than to this panel.
    	editPanel.getInternalJEditorPane().requestFocus();
    }
    
	public void setPreferredSize(Dimension d)
	{
		// Sets the preferred size on the wrapped component, so this panel's BorderLayout takes its
		// size from it.
		editPanel.setPreferredSize(d);		
	}
	
	public void setEditable(boolean b)
	{
		editPanel.getInternalJEditorPane().setEditable(b);
	}
	
    public void setVisible(boolean b)
    {
    	// Only the wrapped component is hidden; this panel itself stays visible.
    	editPanel.setVisible(b);
    }
    
    public void addKeyListener(KeyListener l)
    {
		// Listeners are added to the wrapped component, not to this panel.
		editPanel.addKeyListener(l);
    }
    
    public int getCaretPosition()
    {
    	return editPanel.getInternalJEditorPane().getCaretPosition();
    }
    
    public void setCaretPosition(int pos)
    {
    	editPanel.getInternalJEditorPane().setCaretPosition(pos);
    }
    
    public void setText(String text)
	{
		editPanel.setContent(text);
	}
	
	public String getText()
	{
		// Returns the full document, while getBodyText returns only the body content.
		return editPanel.getContent();
	}

	public String getBodyText()
	{
		return editPanel.getBodyContent();
	}
	
	public sferyx.administration.editors.HTMLEditor getEditPanel()
	{
		return editPanel;
	}
	
	public void insertString(String str) throws Exception
	{
		editPanel.insertContent(str);
		// Returns focus to the editor pane after the insert.
		requestFocus();
 	}		
	
	public void print()
	{
		editPanel.printFile();
	}
}
