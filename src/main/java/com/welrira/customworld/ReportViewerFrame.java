package com.welrira.customworld;

import com.crystaldecisions.ReportViewer.ReportViewerBean;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;

public class ReportViewerFrame extends JFrame 
{
  // Constants
  private final int WIDTH = 900;      // Width of the frame
  private final int HEIGHT = 600;     // Height of the frame
  
  // Create and configure the report viewer
  private ReportViewerBean reportViewer = new ReportViewerBean();
  private ReportClientDocument reportClientDoc = new ReportClientDocument();
  
  /**
   * Create a new report frame and display
   */
  public ReportViewerFrame(ReportClientDocument reportClientDoc) throws Exception
  {
    
    // Initialise the report document we wish to view
    this.reportClientDoc = reportClientDoc;
    
    URL iconURL = ApplicationMain.class.getResource("Images/applicationIcon.jpg");
    Image iconImage = Toolkit.getDefaultToolkit().getImage(iconURL);
    setResizable(true);
    setTitle("Custom World - Report Viewer");
    setIconImage(iconImage);
    
    // Set the desired size of the viewer
    reportViewer.setPreferredSize(new Dimension(WIDTH, HEIGHT));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(reportViewer);
    pack();
    
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        try
        {
          closeReport();
        }
        catch (ReportSDKException ex)
        {
          ex.printStackTrace();
        }
        dispose();
      }
    }
    );
    
    // Initialise the report viewer
    reportViewer.setReportSource(reportClientDoc.getReportSource());
    reportViewer.init();
    reportViewer.start();
    
    // Set viewer features
    reportViewer.setHasGroupTree(false);
    reportViewer.setHasRefreshButton(false);
    reportViewer.setShowCrystalLogo(false);
    reportViewer.setShowLogo(false);
    
    // Centre dialog on screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getPreferredSize();
    if (frameSize.height > screenSize.height) 
    {
      frameSize.height = screenSize.height/2;
    }
    if (frameSize.width > screenSize.width) 
    {
      frameSize.width = screenSize.width;
    }
    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    setVisible(true);
    
  }
  
  // Close the report and the viewer
  private void closeReport()throws ReportSDKException
  {
    reportClientDoc.close();
    reportViewer.closeCurrentView();
    reportViewer.destroy();
  }
  
}
