/*
 * Shows a dialog where the user picks an import file and runs a database import on it, with Start
 * and Stop buttons, a percentage progress bar and a status label. The constructor builds and
 * centres the dialog, resets the bar and then shows it. Start hands the chosen file to an
 * ImportDatabase, which reports back through setProgress, setProgressLabel and the message,
 * completion, abort and exception methods. Stop and closing the window call its cancel, while the
 * completion, abort and exception paths dispose the dialog.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.ZipFileFilter;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ImportDatabaseDialog
{
	private EscapeDialog importDialog;
	
	private TextField importFilename = new TextField(30);
	
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton startImport, cancelImport;
	
	private JProgressBar progressBar;
	private JLabel progressLabel;
	
	/**
	 * Stays null until Start passes validation; the window listener tests it to tell whether there
	 * is an import to cancel.
	 */
	private ImportDatabase importDatabase = null;
	
	ImportDatabaseDialog()
	{
		//*********************************
		//***  Setup the Import dialog  ***
		//*********************************
		createDialog();
		init();

		// Shown only after the panel is built and the bar reset, so the dialog appears complete.
		importDialog.setVisible(true);
	}
	
	private void createDialog()
	{
		importDialog = new EscapeDialog(Params.frame, "Custom World - Import Database", true);
		importDialog.addWindowListener( new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				importFilename.requestFocus();
			}

			public void windowClosing(WindowEvent e)
			{
				if (importDatabase != null)
					importDatabase.cancel();
			}

			// Disposing the dialog from the completion, abort or exception methods also fires this
			// event, so cancel is called on the import then too, not only when the user closes the
			// window.
			public void windowClosed(WindowEvent e)
			{
				if (importDatabase != null)
					importDatabase.cancel();
			}
		});

		importDialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,0,0));

		importDialog.getContentPane().add(setupPanel());

		//***********************************
		//***  Size and centre the dialog ***
		//***********************************
		importDialog.pack();
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = importDialog.getSize();

		// The adjusted size is used only to compute the position; the dialog keeps its packed
		// size, and an over-tall dialog is placed as if it were half the screen height.
		if (dialogSize.height > screenSize.height)
			dialogSize.height = screenSize.height / 2;
		if (dialogSize.width > screenSize.width)
			dialogSize.width = screenSize.width;

		// For example, a 600x200 dialog on a 1920x1080 screen is placed at (660, 440).
		importDialog.setLocation((screenSize.width-dialogSize.width) / 2, (screenSize.height-dialogSize.height) / 2);						
	}

	private JPanel setupPanel()
	{
		/************************************
		 ***  Button to get a filename    ***
		 ************************************/
		getFilename.setPreferredSize(new Dimension(25,22));
		getFilename.setToolTipText("Select an import file");
		getFilename.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chooseFilename();
			}
		});

		/************************************
		 ***  Button to start the import  ***
		 ************************************/
 		startImport = new JButton("Start");
		startImport.setPreferredSize(new Dimension(75,25));
		startImport.setToolTipText("Import the database");
		startImport.setMnemonic('A');
		startImport.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				startProcess();
			}			
		});

		/***********************************
		 ***  Button to stop the import  ***
		 ***********************************/
		cancelImport = new JButton("Stop");
		cancelImport.setPreferredSize(new Dimension(75,25));
		cancelImport.setToolTipText("Cancel the database import");
		cancelImport.setMnemonic('O');
		// Stop is enabled only in startProcess, in the same event-thread step that creates
		// importDatabase, so stopProcess has an import to cancel.
		cancelImport.setEnabled(false);
		cancelImport.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				stopProcess();
			}			
		});
 
		/***********************************
 		 ***  Progress bar and indicator	  ***
 		 ***********************************/
		progressBar = new JProgressBar(0,0,100);
		progressBar.setPreferredSize(new Dimension(420,25));
		progressBar.setStringPainted(true);
		
		progressLabel = new JLabel(" ");
		progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
		progressLabel.setForeground(Color.black);
		
		/*************************************
		 ***  Construct the import panel   ***
		 *************************************/
		JPanel filePanel = new JPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		filePanel.add(new JLabel("Filename:"));
		filePanel.add(importFilename);
		filePanel.add(getFilename);

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		progressPanel.add(progressBar);
		
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		labelPanel.add(progressLabel);
		
		/****************************************
		 ***  Transfer panels into box areas  ***
		 ****************************************/
		Box panelBox = Box.createHorizontalBox();
		Box buttonBox = Box.createVerticalBox();
		Box detailBox = Box.createVerticalBox();

		Box fileBox = Box.createHorizontalBox();
		Box progressBox = Box.createHorizontalBox();
		Box labelBox = Box.createHorizontalBox();

		fileBox.add(filePanel);
		progressBox.add(progressPanel);
		labelBox.add(labelPanel);

		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(fileBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(progressBox);
		detailBox.add(Box.createVerticalStrut(10));
		detailBox.add(labelBox);

		buttonBox.add(Box.createVerticalStrut(3));
		buttonBox.add(startImport);
		buttonBox.add(Box.createVerticalStrut(12));
		buttonBox.add(cancelImport);
		buttonBox.add(Box.createVerticalStrut(20));

		panelBox.add(detailBox);
		panelBox.add(Box.createHorizontalStrut(10));
		panelBox.add(buttonBox);
		
		JPanel detailPanel = new JPanel();
		detailPanel.add(panelBox);

		/**********************************
	 	 ***  Return the detail panel  ***
	 	 **********************************/
		return detailPanel;
	}
	
	private void chooseFilename()
	{	
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Enter An Import File");
		fc.setApproveButtonMnemonic('O');
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setCurrentDirectory( new File(System.getProperty("user.dir")) );
		// Added as a choosable filter, so the chooser's accept-all option is still offered.
		fc.addChoosableFileFilter(new ZipFileFilter());

		// A cancelled chooser leaves whatever the field already holds.
		if (fc.showDialog(importDialog,"Ok") == JFileChooser.APPROVE_OPTION)
		{
			importFilename.setText(fc.getSelectedFile().getPath());
		}
	}
	
	private void init()
	{
		progressBar.setValue(0);
	}
	
	private void startProcess()
	{
		// You have to enter a file to import
		if (importFilename.getText().equals(""))
		{
			JOptionPane.showMessageDialog(Params.frame,
										  "Please enter an import filename",
										  "Custom World - Import Database",
										  JOptionPane.ERROR_MESSAGE);
			importFilename.requestFocus();
			return;
		}
		
		// Only an empty field is rejected above; this method does not check that the file exists
		// or what it contains.
		File importFile = new File(importFilename.getText());
		
		// Nothing in this class re-enables Start, so one dialog runs at most one import.
		startImport.setEnabled(false);
		cancelImport.setEnabled(true);

		importDatabase = new ImportDatabase(this,importFile);
		importDatabase.start();
	}

	private void stopProcess()
	{
		importDatabase.cancel();
	}
	
	public void setProgressLabel(String text)
	{
		progressLabel.setText(text);
	}
	
	public void setProgress(Long itemCountParam, Long numberOfItemsParam)
	{
        // Unboxing here throws a NullPointerException if either argument is null.
        long itemCount = itemCountParam;
        long numberOfItems = numberOfItemsParam;
		
		// The ratio is scaled to a whole percent: 37 of 150 gives 0.2467 * 100 = 24.67, rounded to
		// 25 and shown as "25%". With both counts zero, 0.0/0 is NaN, which Math.round turns into
		// 0.
		Double progressPct = Double.valueOf(Math.round(((double)itemCount/numberOfItems) * 100.0));
		int progress = progressPct.intValue();	
		progressBar.setValue(progress);
		progressBar.setString( Integer.toString(progress) + "%" );
	}
	
	public void processAborted()
	{
		// The message is only queued, so the dialog is disposed before it appears; it is parented
		// to the main frame, so it still shows.
		importDatabaseMessage("Process aborted","Custom World - Import Database");
				
		importDialog.dispose();
	}
	
	public void processCompleted()
	{
		importDatabaseMessage("The database has been imported","Custom World - Import Database");
				
		importDialog.dispose();
	}
	
	public void importDatabaseException(String exceptionMessage, String exceptionTitle)
	{
		// Queued on the event thread so an import running elsewhere can report errors without
		// touching Swing directly.
		EventQueue.invokeLater( new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(Params.frame,
											  exceptionMessage,
											  exceptionTitle,
											  JOptionPane.ERROR_MESSAGE);
				// showMessageDialog blocks, so the dialog closes only after the user dismisses the
				// error.
				importDialog.dispose();
			}
		});
	}
		
	public void importDatabaseMessage(String messageText, String messageTitle)
	{
		// Queued on the event thread like the exception path, but it leaves the dialog open; the
		// completion and abort methods dispose it themselves.
		EventQueue.invokeLater( new Runnable()
		{
			 public void run()
			 {
				JOptionPane.showMessageDialog(Params.frame,
					  						  messageText,
					  						  messageTitle,
					  						  JOptionPane.INFORMATION_MESSAGE);
			 }
		 });
	}
	
}
