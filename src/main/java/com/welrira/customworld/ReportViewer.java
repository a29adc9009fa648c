/*
 * Shows a Report component in a scrolling frame with a toolbar for paging, jumping to a page,
 * printing, Excel export, charting, zoom and help. The constructor builds the toolbar with every
 * action disabled, then init enables actions to suit the page count and shows page 1, and only
 * then packs, centres and shows the frame. Every page change goes through showPage, which asks the
 * report for the page and then rebuilds the button states and the "Page x of n" label from the
 * report's own current page. Print, export and chart are passed by reflection to the parent
 * object, which may leave any of them out. The slider maps steps 1 to 20 to scales 0.1 to 2.0 and
 * pushes each new scale to the report.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ReportViewer extends JFrame implements KeyListener {
  
  /**
   * Receives the print, exportToExcel and chart requests, looked up by name on its runtime class;
   * it needs no shared type.
   */
  private Object parent;
  private Report report;
  private boolean exportToExcelEnabled = false;
  private boolean chartEnabled = false;
  private JScrollPane reportPane;
  private JButton navigateFirst, navigateBack, navigateForward, navigateLast;
  private JLabel navigateLabel = new JLabel();
  private TextField goToPage = new TextField(4);
  private JButton go;
  private JButton print;
  private JButton exportToExcel;
  private JButton chart;
  private JSlider scaleSlider;
  private JButton viewFullPage;
  private JButton screenHelp;
  /**
   * Zoom factor kept in step with the slider: it starts from the report's own scale and is then
   * rewritten only by setScale.
   */
  private double scale = 1.0;
  
  ReportViewer(Object parent, Report report, boolean exportToExcelEnabled, boolean chartEnabled) {
    
    // Initialise parameters
    this.parent = parent;
    this.report = report;
    this.exportToExcelEnabled = exportToExcelEnabled;
    this.chartEnabled = chartEnabled;
    // Read before the toolbar is built, because setupNavigationPanel uses it to place the slider
    // on the matching step.
    scale = this.report.getScale();
    
    // Setup report pane
    reportPane = new JScrollPane(this.report);
    reportPane.setPreferredSize(new Dimension(693,519));
    
    // Setup the viewer panel
    JPanel navigationPanel = setupNavigationPanel();
    JPanel viewerPanel = new JPanel();
    viewerPanel.setLayout(new BorderLayout());
    viewerPanel.add(navigationPanel, BorderLayout.NORTH);
    viewerPanel.add(reportPane, BorderLayout.CENTER);
    viewerPanel.setBorder(new EmptyBorder(5,5,5,5));
    getContentPane().add(viewerPanel);
    setTitle(report.getReportTitle());
    setIconImage(Images.iconImage);
    
    // Setup report viewer
    init();
    pack();
    
    // Centre dialog on screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Only the centring uses the clamped values; the frame keeps its packed size. For example, a
    // 1920x1080 screen and a 720x600 frame give a location of (600, 240).
    Dimension frameSize = getPreferredSize();
    if (frameSize.height > screenSize.height) {
      // A frame taller than the screen is centred as if it were half the screen's height, so its
      // top edge lands a quarter of the way down.
      frameSize.height = screenSize.height/2;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    setVisible(true);
    
  }
  
  private JPanel setupNavigationPanel() {
    
    // Setup the buttons etc
    navigateFirst = new JButton(Images.firstIcon);
    navigateBack = new JButton(Images.previousIcon);
    navigateForward = new JButton(Images.nextIcon);
    navigateLast = new JButton(Images.lastIcon);
    go = new JButton(Images.goIcon);
    print = new JButton(Images.printIcon);
    exportToExcel = new JButton(Images.excelIcon);
    chart = new JButton(Images.chartIcon);
    viewFullPage = new JButton(Images.viewFullScreenIcon);
    screenHelp = new JButton(Images.screenHelpIcon);
    
    // Setup button tooltips
    navigateFirst.setToolTipText("First page");
    navigateBack.setToolTipText("Previous page");
    navigateForward.setToolTipText("Next page");
    navigateLast.setToolTipText("Last page");
    go.setToolTipText("Go to page");
    print.setToolTipText("Print");
    exportToExcel.setToolTipText("Export to Excel");
    chart.setToolTipText("Chart");
    viewFullPage.setToolTipText("View the full report page");
    screenHelp.setToolTipText("Help using this screen");
    
    // Setup button sizes
    navigateFirst.setPreferredSize(new Dimension(22, 22));
    navigateBack.setPreferredSize(new Dimension(22, 22));
    navigateForward.setPreferredSize(new Dimension(22, 22));
    navigateLast.setPreferredSize(new Dimension(22, 22));
    go.setPreferredSize(new Dimension(24, 21));
    print.setPreferredSize(new Dimension(22, 22));
    exportToExcel.setPreferredSize(new Dimension(22, 22));
    chart.setPreferredSize(new Dimension(22, 22));
    viewFullPage.setPreferredSize(new Dimension(22, 22));
    screenHelp.setPreferredSize(new Dimension(22, 22));
    
    // Enable/disable buttons as required
    navigateFirst.setEnabled(false);
    navigateBack.setEnabled(false);
    navigateForward.setEnabled(false);
    navigateLast.setEnabled(false);
    go.setEnabled(false);
    print.setEnabled(false);
    exportToExcel.setEnabled(false);
    chart.setEnabled(false);
    viewFullPage.setEnabled(false);
    
    // Setup label font
    navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
    navigateLabel.setForeground(Color.black);
    
    // Setup scale slider
    scaleSlider = new JSlider(JSlider.HORIZONTAL, 1, 20, 14);
    scaleSlider.setMaximumSize(new Dimension(100, 22));
    scaleSlider.setPreferredSize(new Dimension(100, 22));
    scaleSlider.setToolTipText("Scale the report");
    scaleSlider.setPaintTicks(true);
    scaleSlider.setValue(getScaleIncrement());
    
    // Setup button listeners
    navigateFirst.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // gotoPage cannot fail for page 1 here, because this button is enabled only when the
          // report has pages; the catch just follows the same pattern as the other buttons.
          gotoPage(1);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
                                   );
    navigateBack.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // No range check is needed, because Previous is enabled only when the current page is
        // above 1.
        previousPage();
      }
    }
                                  );
    navigateForward.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Next is enabled only when the current page is below the page count, so the page asked
        // for here is always in range.
        nextPage();
      }
    }
                                     );
    navigateLast.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          gotoPage(report.getNumberOfPages());
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
                                  );
    go.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          // Text that is not a number throws NumberFormatException, and its message is shown in
          // the same error dialog as an out-of-range page.
          int page = Integer.parseInt(goToPage.getText());
          gotoPage(page);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
                        );
    print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        print();
      }
    }
                           );
    exportToExcel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        exportToExcel();
      }
    }
                                   );
    chart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        chart();
      }
    }
                           );
    viewFullPage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Layout 1 zooms to step 8 (0.8) and any other layout to step 6 (0.6). Setting the value
        // fires the slider's change listener, which rescales the report; if the slider is already
        // on that step, no change event fires and nothing happens.
        if (report.getPageLayout() == 1) {
          scaleSlider.setValue(8);
        } else {
          scaleSlider.setValue(6);
        }
      }
    }
                                  );
    screenHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        help();
      }
    }
                                );
    scaleSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        // The scale slider has been changed
        setScale(((JSlider)ce.getSource()).getValue());
        report.reScale(scale);
      }
    }
                                 );
    
    // Make sure the help and close keys work from every component
    navigateFirst.addKeyListener(this);
    navigateBack.addKeyListener(this);
    navigateForward.addKeyListener(this);
    navigateLast.addKeyListener(this);
    navigateLabel.addKeyListener(this);
    goToPage.addKeyListener(this);
    go.addKeyListener(this);
    print.addKeyListener(this);
    exportToExcel.addKeyListener(this);
    chart.addKeyListener(this);
    viewFullPage.addKeyListener(this);
    scaleSlider.addKeyListener(this);
    screenHelp.addKeyListener(this);
    report.addKeyListener(this);
    
    // Setup navigation panel
    JPanel navPanel = new JPanel();
    navPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
    navPanel.add(navigateFirst);
    navPanel.add(navigateBack);
    // The blank labels only add spacing, since the FlowLayout has no horizontal gap.
    navPanel.add(new JLabel("     "));
    navPanel.add(navigateLabel);
    navPanel.add(new JLabel("     "));
    navPanel.add(navigateForward);
    navPanel.add(navigateLast);
    navPanel.add(new JLabel("     Go to page: "));
    navPanel.add(goToPage);
    navPanel.add(go);
    navPanel.add(new JLabel("     "));
    navPanel.add(print);
    navPanel.add(new JLabel("  "));
    navPanel.add(exportToExcel);
    navPanel.add(new JLabel("  "));
    navPanel.add(chart);
    navPanel.add(new JLabel("     "));
    navPanel.add(scaleSlider);
    navPanel.add(new JLabel("     "));
    navPanel.add(viewFullPage);
    navPanel.add(new JLabel("     "));
    navPanel.add(screenHelp);
    
    return navPanel;
    
  }
  
  private void init() {
    
    // Takes care of enabling/disabling certain buttons depending on the number of pages in the report
    
    if (report.getNumberOfPages() == 0) {
      // There are no pages, don't need any navigation, printing or exporting
      print.setEnabled(false);
      exportToExcel.setEnabled(false);
      chart.setEnabled(false);
      goToPage.setEnabled(false);
      go.setEnabled(false);
      viewFullPage.setEnabled(false);
      navigateFirst.setVisible(false);
      navigateBack.setVisible(false);
      navigateForward.setVisible(false);
      navigateLast.setVisible(false);
      navigateLabel.setVisible(false);
    } else {
      // There is at least one page, first one is to be shown
      report.showPage(1);
      print.setEnabled(true);
      if (exportToExcelEnabled) {
        exportToExcel.setEnabled(true);
      } else {
        exportToExcel.setEnabled(false);
      }
      if (chartEnabled) {
        chart.setEnabled(true);
      } else {
        chart.setEnabled(false);
      }
      // Jumping to a page only makes sense when there is more than one page, so one-page reports
      // keep the field and Go disabled.
      if (report.getNumberOfPages() > 1) {
        goToPage.setEnabled(true);
        go.setEnabled(true);
      } else {
        goToPage.setEnabled(false);
        go.setEnabled(false);
      }
      viewFullPage.setEnabled(true);
      navigateForward.setVisible(true);
      navigateLabel.setVisible(true);
      navigateLast.setVisible(true);
      // First and Back stay visible from construction and are disabled here because the report
      // starts on page 1.
      navigateFirst.setEnabled(false);
      navigateBack.setEnabled(false);
      // A one-page report has current page equal to the page count, so Forward and Last are
      // disabled as well and every arrow is off.
      if (report.getCurrentPage() != report.getNumberOfPages()) {
        navigateForward.setEnabled(true);
        navigateLast.setEnabled(true);
      } else {
        navigateForward.setEnabled(false);
        navigateLast.setEnabled(false);
      }
      navigateLabel.setText("Page " + report.getCurrentPage() + " of " + report.getNumberOfPages());
    }
    
    // Reset cursor
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    
  }
  
  private void nextPage() {
    // Shows the next page in the report
    showPage(report.getCurrentPage() + 1);
  }
  
  private void previousPage() {
    // Shows the previous page in the report
    showPage(report.getCurrentPage() - 1);
  }
  
  /**
   * Precondition: pageNumber must lie between 1 and the page count. For example, with 3 pages,
   * asking for page 5 throws with the message "Page number must be between 1 and 3", which the
   * button listeners show in a dialog.
   */
  private void gotoPage(int pageNumber) throws Exception {
    
    // Goes to a specific page
    if ((pageNumber < 1) || (pageNumber > report.getNumberOfPages())) {
      throw new Exception("Page number must be between 1 and " + report.getNumberOfPages());
    }
    showPage(pageNumber);
  }
  
  private void showPage(int pageNumber) {
    
    // Shows the specified page number (1 to n)
    Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The view scrolls back to the top before the new page is drawn, so each page opens at its top
    // rather than at the last page's scroll position.
    reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getMinimum());
    report.showPage(pageNumber);
    // The states are worked out from the report's current page rather than from pageNumber, so the
    // buttons and label always match what the report is actually showing.
    if (report.getCurrentPage() == 1) {
      navigateFirst.setEnabled(false);
      navigateBack.setEnabled(false);
    } else {
      navigateFirst.setEnabled(true);
      navigateBack.setEnabled(true);
    }
    // On a one-page report this branch and the one above both hold, so all four arrows end up
    // disabled.
    if (report.getCurrentPage() == report.getNumberOfPages()) {
      navigateForward.setEnabled(false);
      navigateLast.setEnabled(false);
    } else {
      navigateForward.setEnabled(true);
      navigateLast.setEnabled(true);
    }
    navigateLabel.setText("Page " + report.getCurrentPage() + " of " + report.getNumberOfPages());
    Params.frame.setCursor(Cursor.getDefaultCursor());
    setCursor(Cursor.getDefaultCursor());
    
  }
  
  /**
   * getMethod finds only a public print(JFrame) on the parent's class, including inherited ones.
   * This viewer is passed as the argument, so the parent can use it as the owner of any dialogs it
   * opens.
   */
  public void print() {
    
    // Calls the parents print method
    try {
      Class[] parameterTypes = new Class[]{JFrame.class};
      Object[] arguments = new Object[]{this};
      Method printMethod = parent.getClass().getMethod("print", parameterTypes);
      printMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      // Ignore this because a print method has not been implemented which is allowed
    } catch (IllegalAccessException e) {
      // IllegalAccessException can still occur when a public method is declared in a class that is
      // not accessible from here.
      JOptionPane.showMessageDialog(this, "Could not access the print method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      // The parent's own exception is unwrapped, so the user sees its message rather than the
      // reflection wrapper's.
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    
  }
  
  public void exportToExcel() {
    
    // Calls the parents exportToExcel method
    try {
      Class[] parameterTypes = new Class[]{JFrame.class};
      Object[] arguments = new Object[]{this};
      Method exportToExcelMethod = parent.getClass().getMethod("exportToExcel", parameterTypes);
      exportToExcelMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      // Ignore this because an exportToExcel method has not been implemented which is allowed
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(this, "Could not access the exportToExcel method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    
  }
  
  public void chart() {
    
    // Calls the parents chart() method
    try {
      // A null parameter-type array makes getMethod look for a public chart() that takes no
      // arguments. Likewise, null arguments are accepted by invoke for a method with no
      // parameters.
      Class[] parameterTypes = null;
      Object[] arguments = null;
      Method chartMethod = parent.getClass().getMethod("chart", parameterTypes);
      chartMethod.invoke(parent, arguments);
    } catch (NoSuchMethodException e) {
      // Ignore this because a chart method has not been implemented which is allowed
    } catch (IllegalAccessException e) {
      JOptionPane.showMessageDialog(this, "Could not access the chart method of " + parent.getClass().getName() + "\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    } catch (InvocationTargetException e) {
      JOptionPane.showMessageDialog(this, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    
  }
  
  /**
   * Maps each slider step to a tenth of its value, for example 14 to 1.4. Any step outside 1 to 20
   * leaves scale unchanged, but the slider's own range of 1 to 20 keeps it inside that range.
   */
  private void setScale(int scaleIncrement) {
    
    // Sets the scale
    switch (scaleIncrement) {
      case 1: scale = 0.1; break;
      case 2: scale = 0.2; break;
      case 3: scale = 0.3; break;
      case 4: scale = 0.4; break;
      case 5: scale = 0.5; break;
      case 6: scale = 0.6; break;
      case 7: scale = 0.7; break;
      case 8: scale = 0.8; break;
      case 9: scale = 0.9; break;
      case 10: scale = 1.0; break;
      case 11: scale = 1.1; break;
      case 12: scale = 1.2; break;
      case 13: scale = 1.3; break;
      case 14: scale = 1.4; break;
      case 15: scale = 1.5; break;
      case 16: scale = 1.6; break;
      case 17: scale = 1.7; break;
      case 18: scale = 1.8; break;
      case 19: scale = 1.9; break;
      case 20: scale = 2.0; break;
    }
    
  }
  
  /**
   * Inverse of setScale: it returns the smallest step whose scale is at least the current one, so
   * 1.25 maps to 13 and 1.0 maps to 10. The same double literals as setScale are used, so an exact
   * tenth maps back to its own step.
   */
  private int getScaleIncrement() {
    
    if (scale <= 0.1) {
      return 1;
    } else if (scale <= 0.2) {
      return 2;
    } else if (scale <= 0.3) {
      return 3;
    } else if (scale <= 0.4) {
      return 4;
    } else if (scale <= 0.5) {
      return 5;
    } else if (scale <= 0.6) {
      return 6;
    } else if (scale <= 0.7) {
      return 7;
    } else if (scale <= 0.8) {
      return 8;
    } else if (scale <= 0.9) {
      return 9;
    } else if (scale <= 1.0) {
      return 10;
    } else if (scale <= 1.1) {
      return 11;
    } else if (scale <= 1.2) {
      return 12;
    } else if (scale <= 1.3) {
      return 13;
    } else if (scale <= 1.4) {
      return 14;
    } else if (scale <= 1.5) {
      return 15;
    } else if (scale <= 1.6) {
      return 16;
    } else if (scale <= 1.7) {
      return 17;
    } else if (scale <= 1.8) {
      return 18;
    } else if (scale <= 1.9) {
      return 19;
    } else if (scale <= 2.0) {
      return 20;
    } else {
      // Any scale above 2.0 falls back to step 1, the smallest zoom, rather than to the largest.
      return 1;
    }
    
  }
  
  private void help() {
    
    // Gets the help page for this screen
    String helpURL = Params.navigation.getCurrentApplicationScreen().getHelpURL();
    Params.navigation.showHelpPageLink(this, helpURL, "ReportViewer.html");
    
  }
  
  public void keyPressed(KeyEvent ke) {
    // Only implemented so that help page is accessible from the keyboard
    KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
    final KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, Event.ALT_MASK);
    if (keyStroke.equals(altF1)) {
      help();
    }
  }
  
  public void keyReleased(KeyEvent ke) {}
  
  public void keyTyped(KeyEvent ke) {
    // Only implemented so that the viewer is closed on ESC
    if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
      // hide dialog
      this.setVisible(false);
    }
  }
  
}
