package com.welrira.customworld;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class About implements HyperlinkListener {
  private JFrame frame;
  private EscapeDialog dialog;
  /**
   * Both panes are created along with the object, so createDialog can attach listeners and text to
   * them directly; they show HTML read-only.
   */
  private JEditorPane aboutDetails = new JEditorPane();
  private JEditorPane copyrightDetails = new JEditorPane();
  private JButton ok;

  /**
   * Building the object is enough to build and show the dialog; any exception thrown while
   * building is discarded, so a failure leaves no dialog and no message.
   */
  About(JFrame frame) {
    this.frame = frame;
    try {
      createDialog();
    } catch (Exception err) {}
  }

  private void createDialog() throws Exception {
    dialog = new EscapeDialog(frame, "Custom World", true);

    // hyperlink listener..
    aboutDetails.addHyperlinkListener(this);
    // Registering this object sends link activations from both panes to hyperlinkUpdate.
    copyrightDetails.addHyperlinkListener(this);

    // create buttons..
    ok = new JButton("Ok");
    ok.setMnemonic('O');
    ok.setPreferredSize(new Dimension(100, 25));

    // add listeners..
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });

    ok.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        // Swing reports Enter as the typed character newline, so pressing Enter while the button
        // has focus closes the dialog just as clicking does; the two panes below get the same
        // handler.
        if(ke.getKeyChar() == '\n') {
          dialog.dispose();
        }
      }
    });

    aboutDetails.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if(ke.getKeyChar() == '\n') {
          dialog.dispose();
        }
      }
    });

    copyrightDetails.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent ke) {
        if(ke.getKeyChar() == '\n') {
          dialog.dispose();
        }
      }
    });

    // create panel..
    JPanel splashPanel = new JPanel();
    splashPanel.setBackground(Color.white);
    // The right column stacks the icon, a 30 pixel gap and the Ok button vertically.
    Box splashBox = Box.createVerticalBox();
    Box imageBox = Box.createHorizontalBox();
    Box okBox = Box.createHorizontalBox();

    // create image label..
    imageBox.add(new JLabel(Images.helpAboutIcon));

    // add ok button..
    okBox.add(ok);

    // add to splash box..
    splashBox.add(imageBox);
    splashBox.add(Box.createVerticalStrut(30));
    splashBox.add(okBox);

    // add to splash panel..
    splashPanel.add(splashBox);

    // setup view..
    aboutDetails.setEditable(false);
    aboutDetails.setBackground(Color.WHITE);
    aboutDetails.setContentType("text/html");
    // The version history link is built as a file: URL under the help directory, so its
    // description contains VersionHistory.html, which hyperlinkUpdate tests for first.
    aboutDetails.setText(
      "<html><p><font face=\"tahoma\" size=4><b>Version: 4.18.000</b></font></p><p>" +
      "  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">" +
      "    <tr>" +
      "      <td><font face=\"tahoma\" size=3>Written by:</font></td>" +
      "      <td><font face=\"tahoma\" size=3>&nbsp;John Smith</font></td>" +
      "    </tr>" +
      "    <tr>" +
      "      <td></td>" +
      "      <td><font face=\"tahoma\" size=3>&nbsp;Example Software Ltd</font></td>" +
      "    </tr>" +
      "    <tr>" +
      "      <td></td>" +
      "      <td><font face=\"tahoma\" size=3>&nbsp;<a href=\"http://www.examplesoftware.example\">www.examplesoftware.example</a></font></td>" +
      "    </tr>" +
      "    <tr>" +
      "      <td></td>" +
      "      <td><font face=\"tahoma\" size=3>&nbsp;<a href=\"file:" + Params.helpDirectory + "/VersionHistory.html\">Version history</a></font></td>" +
      "    </tr>" +
      "  </table></p></html>"
    );

    // setup view 2..
    copyrightDetails.setEditable(false);
    copyrightDetails.setBackground(Color.WHITE);
    copyrightDetails.setContentType("text/html");
    // The year is read from Params.getCurrentDate each time the dialog is built, not fixed in the
    // text.
    copyrightDetails.setText(
      "<html><hr><div align=\"center\"><font face=\"tahoma\" size=2>Copyright &copy; Sample Labs Ltd " + Params.getCurrentDate().get(Calendar.YEAR) + "<br>" +
      "All Rights Reserved</font></div></html>"
    );

    // create panel..
    JPanel detailPanel = new JPanel();
    detailPanel.setBackground(Color.white);
    Box detailBox = Box.createVerticalBox();
    Box aboutBox = Box.createHorizontalBox();

    // add about details..
    aboutBox.add(aboutDetails);

    // add to detail box..
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(aboutBox);

    // add to detail panel..
    detailPanel.add(detailBox);

    // create panel..
    JPanel copyrightPanel = new JPanel();
    copyrightPanel.setBackground(Color.white);

    // add to copyright panel..
    copyrightPanel.add(copyrightDetails);

    // create box..
    Box workBox = Box.createVerticalBox();
    Box topBox = Box.createHorizontalBox();
    Box bottomBox = Box.createHorizontalBox();
    Box topLeftBox = Box.createVerticalBox();
    Box topRightBox = Box.createVerticalBox();

    // add..
    topLeftBox.add(detailPanel);
    topRightBox.add(splashPanel);
    topBox.add(topLeftBox);
    topBox.add(topRightBox);
    bottomBox.add(copyrightPanel);
    workBox.add(topBox);
    workBox.add(bottomBox);

    // add to dialog..
    dialog.getContentPane().add(workBox, BorderLayout.CENTER);
    // Packing must come before the size is read below, because pack is what gives the dialog its
    // width and height.
    dialog.pack();

    // resolve position..
    Point point = frame.getLocation();
    int frameHeight = frame.getHeight();
    int frameWidth = frame.getWidth();
    int dialogHeight = dialog.getHeight();
    int dialogWidth = dialog.getWidth();
    // The offsets centre the dialog on the frame using integer halves; for an 800 by 600 frame and
    // a 400 by 300 dialog they are 200 and 150, added to the frame's top-left corner. A dialog
    // larger than the frame gets negative offsets and sits up and left of that corner.
    int translateX = (frameWidth / 2) - (dialogWidth / 2);
    int translateY = (frameHeight / 2) - (dialogHeight / 2);

    // translate position..
    point.translate(translateX, translateY);

    // set position..
    dialog.setLocation(point);

    // show it..
    dialog.setVisible(true);
  }

  // --------------------
  // HyperlinkListener...
  // --------------------
  public void hyperlinkUpdate(HyperlinkEvent le) {
    // Only ACTIVATED events act, so hover enter and exit events are ignored. The order of the
    // tests matters: the version history link is a file URL that would otherwise fall to the last
    // branch, and a description containing https: does not contain http: and so is opened as a
    // document too.
    if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      if(le.getDescription().indexOf("VersionHistory.html") != -1) {
        // show version history..
        new VersionHistory(dialog, le.getDescription());
      } else if(le.getDescription().indexOf("http:") != -1) {
        // launch browser..
        try {
          // A failed launch shows the exception message in an error box over Params.frame, so the
          // handler does not end with an exception.
          BrowserLauncher.openURL(le.getDescription());
        } catch(Exception ex) {
          // bad url..
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      } else {
        // show document..
        new DisplayHTMLPage(dialog, le.getDescription());
      }
    }
  }
}
