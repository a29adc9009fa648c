/*
 * Builds and shows a non-modal dialog in which two radio buttons switch a read-only HTML pane
 * between a version-history page, whose URL is given to the constructor, and a bug-list page in
 * the help directory. The constructor creates the components and then calls createDialog. That
 * method wires the listeners, loads the version-history page, lays out the dialog, centres it over
 * its parent and makes it visible. Clicking a link inside the pane loads the linked page into the
 * same pane. Each failed page load is reported in an error message box.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class VersionHistory implements HyperlinkListener {
   private EscapeDialog parent;
   private String versionHistoryURL;
   /**
    * Built once when the class loads, so a later change to Params.helpDirectory does not change
    * this URL.
    */
   private static String bugListURL = "file:" + Params.helpDirectory + "/" + "BugList.html";

   private EscapeDialog dialog;

   private ButtonGroup versionGroup;
   private JRadioButton versionHistory;
   private JRadioButton bugList;
   private JEditorPane versionEditor;

   /**
    * The components must exist before createDialog runs, because its listeners and layout use
    * them; the dialog is already visible when the constructor returns.
    */
   VersionHistory(EscapeDialog parent, String versionHistoryURL) {
      this.parent = parent;
      this.versionHistoryURL = versionHistoryURL;
      versionGroup = new ButtonGroup();
      versionHistory = new JRadioButton("Version history", true);
      bugList = new JRadioButton("Bug list", false);
      versionEditor = new JEditorPane();
      createDialog();
   }

   private void createDialog() {
      // The false argument makes the dialog non-modal, so the parent window stays usable while it
      // is open.
      dialog = new EscapeDialog(parent, "Custom World - Version History", false);
      versionHistory.setForeground(Params.labelColour);
      bugList.setForeground(Params.labelColour);
      // Grouping the buttons makes them exclusive, so exactly one page choice is selected at a
      // time.
      versionGroup.add(versionHistory);
      versionGroup.add(bugList);

      versionEditor.addHyperlinkListener(this);

      versionHistory.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            if (versionHistory.isSelected()) {
               try {
                  versionEditor.setPage(versionHistoryURL);
               } catch (IOException e) {
                  JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });  
      
      bugList.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            if (bugList.isSelected()) {
               try {
                  versionEditor.setPage(VersionHistory.bugListURL);
               } catch (IOException e) {
                  JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         }
      });

      versionEditor.setEditable(false);
      versionEditor.setContentType("text/html");
      versionEditor.setBackground(Color.lightGray);
      try {
         // Loads the version history first, to match the radio button that starts selected.
         versionEditor.setPage(versionHistoryURL);
      } catch (IOException e) {
         JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }

      JPanel filterPanel = new JPanel();
      // Left-aligned, with a 20-pixel horizontal gap between the buttons and no vertical gap.
      filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
      filterPanel.add(versionHistory);
      filterPanel.add(bugList);

      JScrollPane versionPane = new JScrollPane(versionEditor);
      versionPane.setBackground(Color.lightGray);
      versionPane.setPreferredSize(new Dimension(750, 400));

      dialog.getContentPane().add(filterPanel, BorderLayout.NORTH);
      dialog.getContentPane().add(versionPane, BorderLayout.CENTER);
      // Packing must come before the size reads below, because the centring maths uses the
      // dialog's packed width and height.
      dialog.pack();
      // centre the dialog over its parent
      Point point = parent.getLocation();
      int parentHeight = parent.getHeight();
      int parentWidth = parent.getWidth();
      int dialogHeight = dialog.getHeight();
      int dialogWidth = dialog.getWidth();
      // Integer halves: for a parent 1000 wide and a dialog 770 wide, this gives 500 - 385 = 115.
      // The offset goes negative when the dialog is wider than the parent.
      int translateX = (parentWidth / 2) - (dialogWidth / 2);
      int translateY = (parentHeight / 2) - (dialogHeight / 2);
      point.translate(translateX, translateY);
      dialog.setLocation(point);
      dialog.setVisible(true);
   }

   /**
    * Only ACTIVATED events, which are clicks, load a page; hover enter and exit events are
    * ignored. Following a link leaves the radio selection unchanged.
    */
   public void hyperlinkUpdate(HyperlinkEvent le) {
      URL linkURL = le.getURL();
      if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
         try {
            versionEditor.setPage(linkURL);
         } catch (IOException e) {
            JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
      }
   }
}
