/*
 * Dialog that collects a job reference and an export file name, then hands them to an ExportJob
 * that writes the job out as XML and, if the compress box is ticked, also as a zip. The
 * constructor builds the window, then loads the default backup folder from tblParameters into the
 * file name field, and only then shows it. Pressing Start checks the inputs, looks up the job's ID
 * by its reference and starts the ExportJob, which then reports back through setProgress,
 * setProgressLabel, processCompleted, processAborted, exportJobException and exportJobMessage.
 * Closing the window or pressing Stop cancels the running job.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ExportJobDialog
{
    private EscapeDialog exportDialog;
    
    private TextField jobReference = new TextField(10);
    private TextField exportFilename = new TextField(30);
    private JButton getExportFilename = new JButton(Images.moreIcon);    
    
    private JCheckBox compressFile = new JCheckBox(" Compress file", false);    
    
    private JButton startExport;
    private JButton cancelExport;
    
    private JProgressBar progressBar;    
    private JLabel progressLabel;
    
    /**
     * Stays null until Start passes every check, so the close handlers and stopProcess all rely on
     * it being set by startProcess.
     */
    private ExportJob exportJob = null;
    
    /**
     * Zip file named after the export file with its extension swapped for .zip, set on each Start
     * and opened by processCompleted when compression was chosen.
     */
    private File compressedExportFile;
    
    // Export file with the .xml extension applied
    private File uncompressedExportFile;
    
    /**
     * Read once in init from the database, and used both to build the default file name and as the
     * file chooser's starting folder.
     */
    private String defaultBackupFolder;    

    //  Constructor
    
    ExportJobDialog () 
    {        
        // The panel and its widgets must exist before init runs, because init writes into
        // progressBar and exportFilename.
        createDialog();
        init();
        exportDialog.setVisible(true);
        
       }
    
    //  Create Dialog
    
    private void createDialog ()
    {
        exportDialog = new EscapeDialog(Params.frame, "Custom World - Export Job Details", true);
        exportDialog.addWindowListener
            (new WindowAdapter() 
                {                    
                    public void windowOpened(WindowEvent e) 
                    {
                        jobReference.requestFocus();                        
                       }
                    // Cancelling on both closing and closed makes a running export stop whether
                    // the window is closed by the user or disposed by code.
                    public void windowClosing(WindowEvent e)
                    {                   
                        if (exportJob != null) exportJob.cancel();
                       }
                    public void windowClosed(WindowEvent e)
                    {                   
                        if (exportJob != null) exportJob.cancel();
                       }
                });

        exportDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        exportDialog.getContentPane().add(setupPanel());
        exportDialog.pack();
                
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();        
        Dimension dialogSize = exportDialog.getSize();
        
        // An over-tall dialog is given half the screen height only for working out the centred
        // position; the dialog itself keeps its packed size.
        if (dialogSize.height > screenSize.height) dialogSize.height = screenSize.height / 2;
        if (dialogSize.width > screenSize.width) dialogSize.width = screenSize.width;

        exportDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);                    
       }
    
    //  Setup Panel

    private JPanel setupPanel()
    {
        getExportFilename.setPreferredSize(new Dimension(25,22));
        getExportFilename.setToolTipText("Select an export file");
        getExportFilename.addActionListener
            (new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                        chooseFilename(exportFilename);
                       }       
                });

        startExport = new JButton("Start");                       
        startExport.setPreferredSize(new Dimension(75,25));
        startExport.setToolTipText("Export the job");                
        // Mnemonic letters are set here independently of the button captions, so Alt plus that
        // letter triggers the button.
        startExport.setMnemonic('A');
        startExport.addActionListener
            (new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                        startProcess();
                       }       
                });
        
        cancelExport = new JButton("Stop");                       
        cancelExport.setPreferredSize(new Dimension(75,25));
        cancelExport.setToolTipText("Cancel the export of the job");                
        cancelExport.setMnemonic('O');        
        // Stop stays disabled until startProcess has created a job, so stopProcess is not reached
        // with exportJob still null through this button.
        cancelExport.setEnabled(false);        
        cancelExport.addActionListener
            (new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                        stopProcess();
                       }       
                });
        
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setPreferredSize(new Dimension(422,25));
        progressBar.setStringPainted(true);   
        
        progressLabel = new JLabel(" ");
        progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
        progressLabel.setForeground(Color.black);                
        
        JPanel jobReferencePanel = new JPanel();
        jobReferencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        jobReferencePanel.add(new JLabel("Job reference (CRN): "));
        jobReferencePanel.add(jobReference);        

        JPanel exportFilePanel = new JPanel();
        exportFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        exportFilePanel.add(new JLabel("Filename: "));
        exportFilePanel.add(exportFilename);
        exportFilePanel.add(getExportFilename);

        JPanel compressFilePanel = new JPanel();
        compressFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        compressFilePanel.add(compressFile);
        
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        progressPanel.add(progressBar);               
        
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        labelPanel.add(progressLabel);
        
        // The layout puts the detail rows in one vertical column and the Start and Stop buttons in
        // a second column to their right, with struts setting the gaps between rows.
        Box panelBox = Box.createHorizontalBox();
        Box buttonBox = Box.createVerticalBox();
        Box detailBox = Box.createVerticalBox();
        Box jobReferenceBox = Box.createHorizontalBox();
        Box exportFileBox = Box.createHorizontalBox();
        Box compressFileBox = Box.createHorizontalBox();
        Box progressBox = Box.createHorizontalBox();
        Box labelBox = Box.createHorizontalBox();
        
        jobReferenceBox.add(jobReferencePanel);
        exportFileBox.add(exportFilePanel);
        compressFileBox.add(compressFilePanel);
        progressBox.add(progressPanel);
        labelBox.add(labelPanel);
        
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(jobReferenceBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(exportFileBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(compressFileBox);
        detailBox.add(Box.createVerticalStrut(5));
        detailBox.add(progressBox);
        detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(labelBox);

        buttonBox.add(Box.createVerticalStrut(40));
        buttonBox.add(startExport);
        buttonBox.add(Box.createVerticalStrut(11));
        buttonBox.add(cancelExport);
        
        panelBox.add(detailBox);
        panelBox.add(Box.createHorizontalStrut(10));
        panelBox.add(buttonBox);

        JPanel detailPanel = new JPanel();        
        detailPanel.add(panelBox);        
        
        return(detailPanel);
       }
    
    //  Choose export file

    private void chooseFilename(TextField fileName)
    {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Enter An Export File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);        
        fc.setMultiSelectionEnabled(false);        
        // Starts browsing in the folder read from tblParameters; the picked path replaces the text
        // of the field passed in.
        fc.setCurrentDirectory(new File(defaultBackupFolder));
        
        if (fc.showDialog(exportDialog, "Ok") == JFileChooser.APPROVE_OPTION) fileName.setText(fc.getSelectedFile().getPath());                
       }
    
    //  Initialise
    
    private void init()
    {
        progressBar.setValue(0);        
        
        String query = " select DefaultBackupFolder from   tblParameters where  ID = 1";

        try
        {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);                
            if (resultSet.next())
            {                
                defaultBackupFolder = resultSet.getString(1); 
                // A null column falls back to the program's working directory; if no row comes
                // back or the query fails, the folder is left null.
                if (defaultBackupFolder != null) defaultBackupFolder = defaultBackupFolder.trim();
                else defaultBackupFolder = System.getProperty("user.dir");
               }
            resultSet.close();
           }
        catch (Exception ex)
        {           
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Custom World - Export Job", JOptionPane.ERROR_MESSAGE);                                           
           }
        
        // With a null folder, the File(String, String) constructor uses the child name alone,
        // giving a bare DatabaseExport.xml relative to the working directory.
        File exportFile = new File(defaultBackupFolder, "DatabaseExport.xml");        
        exportFilename.setText(exportFile.getPath());                                
       }
    
    //  Start process

    private void startProcess()
    {
        // Empty inputs are rejected before any file or database work, and focus moves to the field
        // that needs filling.
        if (jobReference.getText().equals("")) 
        { 
            JOptionPane.showMessageDialog(Params.frame, "Please enter a job reference", "Custom World - Export Job", JOptionPane.ERROR_MESSAGE);                                                       
            jobReference.requestFocus();
            return;
           }
        
        if (exportFilename.getText().equals("")) 
        { 
            JOptionPane.showMessageDialog(Params.frame, "Please enter an export filename", "Custom World - Export Job", JOptionPane.ERROR_MESSAGE);                                                       
            exportFilename.requestFocus();
            return;            
           }
           
        File f = new File(exportFilename.getText());
        String extension = FileManager.getFileExtension(f);
        
        File exportFile;
        
        // The export is always written with an .xml extension: a name with no extension gets .xml
        // added, e.g. C:\backup\job becomes C:\backup\job.xml, a different extension is swapped
        // for xml, and an existing xml extension of any case is kept.
        if (extension == null || extension.equals("")) exportFile = new File(exportFilename.getText() + ".xml");        
        else if (!extension.equalsIgnoreCase("xml")) exportFile = FileManager.changeFileExtension(f, "xml");
        else exportFile = new File(exportFilename.getText());                     
                
        // Since exportFile now has an extension, the last dot marks where it starts, so
        // C:\backup\job.xml yields the zip name C:\backup\job.zip.
        int i = exportFile.getPath().lastIndexOf('.');
        String compressedFilename = exportFile.getPath().substring(0, i) + ".zip";        
        
        compressedExportFile = new File(compressedFilename);        
        uncompressedExportFile = exportFile;
        
        long jobID = 0;

        // The typed reference goes through StringManager.SQLStringFormat before being placed
        // inside the quoted literal of the query.
        String query = " select ID" +
                       " from   tblJob" +
                       " where  Reference = '" + StringManager.SQLStringFormat(jobReference.getText()) + "'";    
            
        try
        {            
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
                    
            // A jobID of 0 stands for "no job found": it stays 0 when the query returns no rows,
            // and the check below stops the export in that case.
            if (resultSet.next()) jobID = resultSet.getLong(1);                        
            resultSet.close();            
            } 
        catch (Exception ex)
        {           
            JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Custom World - Export Job", JOptionPane.ERROR_MESSAGE);                                           
            return;
           }               
           
        if (jobID == 0)     
        {
            JOptionPane.showMessageDialog(Params.frame, "No matching job found", "Custom World - Export Job", JOptionPane.ERROR_MESSAGE);                                                       
            jobReference.requestFocus();
            return;                                
           }                            
                                
        // Buttons are switched only after every check has passed, so a failed Start leaves the
        // dialog ready for another try.
        startExport.setEnabled(false);
        cancelExport.setEnabled(true);
                
        // Both paths pass the .xml file; the compressed form also passes the zip file for the job
        // to write.
        if (compressFile.isSelected()) exportJob = new ExportJob(this, jobID, exportFile, compressedExportFile);        
        else exportJob = new ExportJob(this, jobID, exportFile);                

        exportJob.start();
       }
    
    //  Stop process

    private void stopProcess()
    {
        exportJob.cancel();
       }   
    
    public void setProgressLabel(String text)
    {
        progressLabel.setText(text);
       }
        
    //  Set progress
    
    public void setProgress(Long itemCountParam, Long numberOfItemsParam)
    {        
        long itemCount = itemCountParam;
        long numberOfItems = numberOfItemsParam;
                    
        // The fraction is scaled to a whole percentage, e.g. 37 of 120 items gives 0.3083 × 100 =
        // 30.83, which rounds to 31 and shows as "31%"; 0 of 0 gives NaN, which Math.round turns
        // into 0.
        Double progressPct = new Double(Math.round(((double) itemCount / (double) numberOfItems) * 100));
        
        int progress = progressPct.intValue();
                            
        progressBar.setValue(progress);
        progressBar.setString(progress + "%");        
       }
    
    //  Process aborted

    public void processAborted()
    {
        // The message box is queued on the event dispatch thread while the dialog is disposed
        // straight away, so the message appears after the dialog has gone.
        exportJobMessage("Process aborted", "Custom World - Export Job");

        exportDialog.dispose();
       }
    
    //  Process completed

    public void processCompleted()
    {
        exportDialog.dispose();
        
        // Lists whichever file matches the compress choice, reading the checkbox as it stands when
        // the job finishes.
        if (compressFile.isSelected()) new ExportedFileList(compressedExportFile);
        else new ExportedFileList(uncompressedExportFile);
       }
    
    //  Export job exception

    public void exportJobException(final String exceptionMessage, final String exceptionTitle)
    {
        // Runs both the error box and the dispose on the event dispatch thread, whatever thread
        // calls this method, and disposes only after the user has dismissed the message.
        EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);                                                       
                    exportDialog.dispose(); 
                   }
               });
       }
    
    //  Export job message

    public void exportJobMessage(final String messageText, final String messageTitle)
    {
        // Only shows an information box on the event dispatch thread and leaves the dialog open,
        // unlike exportJobException.
        EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    JOptionPane.showMessageDialog(Params.frame, messageText, messageTitle, JOptionPane.INFORMATION_MESSAGE);
               }
           });
       }  
}
