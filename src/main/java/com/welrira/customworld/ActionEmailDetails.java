/*
 * Shows a non-modal dialog for editing the standard letters tied to one action, then reports the
 * saved letters back to the object that opened it. find stores the row and action IDs, builds the
 * dialog, initialises and loads the letter panel, and shows it. The letter panel holds all
 * editable state, so modified and save just delegate to it. Closing the window or pressing Cancel
 * asks about unsaved changes, while saving goes through okayAction, which saves, notifies the
 * parent by reflection and disposes the dialog.
 */
package com.welrira.customworld;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ActionEmailDetails {
	/**
	 * Receives the actionEmailSaved callback; its runtime class must declare a public
	 * actionEmailSaved(Integer, Long, String), since getMethod finds only public methods.
	 */
	private Object parent = null;
	private EscapeDialog parentFrame;
	private EscapeDialog dialog;
	private JButton okay = new JButton ( "Ok" );
	private JButton cancel = new JButton ( "Cancel" );
	private TextField actionName = new TextField ( 30 );
	private ActionEmailStandardLetter standardLetters;
	private int actionID = 0;
	private int rowID = 0;
	/**
	 * Cleared before each discard or no-change dispose so the window listeners skip the save
	 * prompt from then on.
	 */
	private boolean checkModified = true;

	public ActionEmailDetails ( Object parent, EscapeDialog parentFrame ) {
		this.parent = parent;
		this.parentFrame = parentFrame;
		standardLetters = new ActionEmailStandardLetter ( this, this.parentFrame );
	}

	/**
	 * A fresh dialog is built on every call; the IDs are stored first because save and
	 * actionEmailSaved read them later, and the dialog is shown only after the letter panel is
	 * loaded.
	 */
	public	void find ( int rowID, int actionID, String action ) throws Exception {
		this.rowID = rowID;
		this.actionID = actionID;
		createDialog ( );
		init ( );
		actionName.setText ( action );
		standardLetters.find ( this.actionID );
		dialog.setVisible ( true );
	}

	private void createDialog ( ) {
		dialog = new EscapeDialog ( parentFrame, "Action Email", false );
		// Stops the close button from disposing the window before windowClosing can ask about
		// unsaved changes.
		dialog.setDefaultCloseOperation ( JDialog.DO_NOTHING_ON_CLOSE );
		dialog.addWindowListener ( new WindowAdapter ( ) {
			public void windowOpened ( WindowEvent e ) {
				actionName.requestFocus ( );
			}

			public void windowClosing ( WindowEvent e ) {
				if ( checkModified ) {
					if ( modified ( ) ) {
						// Yes goes through okayAction, which disposes only if saving and the
						// parent notification both succeed; otherwise an error is shown and the
						// dialog stays open.
						int option = JOptionPane.showConfirmDialog ( dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
						if ( option == JOptionPane.YES_OPTION ) {
							okayAction ( );
						} else {
							checkModified = false;
							dialog.dispose ( );
						}
					} else {
						checkModified = false;
						dialog.dispose ( );
					}
				}
			}

			// Fires after dispose; on the discard paths checkModified is already false, so the
			// prompt does not repeat.
			public void windowClosed ( WindowEvent e ) {
				if ( checkModified ) {
					if ( modified ( ) ) {
						int option = JOptionPane.showConfirmDialog ( dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
						if ( option == JOptionPane.YES_OPTION ) {
							okayAction ( );
						} else {
							checkModified = false;
							dialog.dispose ( );
						}
					} else {
						checkModified = false;
						dialog.dispose ( );
					}
				}
			}
		} );
		// New button instances are made on each build so listeners from an earlier dialog are not
		// carried over.
		okay = new JButton ( "Ok" );
		okay.setPreferredSize ( new Dimension ( 65, 22 ) );
		okay.addActionListener ( new ActionListener ( ) {
			public void actionPerformed ( ActionEvent ae ) {
				okayAction ( );
			}
		} );
		cancel = new JButton ( "Cancel" );
		cancel.setPreferredSize ( new Dimension ( 65, 22 ) );
		cancel.addActionListener ( new ActionListener ( ) {
			public void actionPerformed ( ActionEvent ae ) {
				if ( modified ( ) ) {
					int option = JOptionPane.showConfirmDialog ( dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
					if ( option == JOptionPane.YES_OPTION ) {
						okayAction ( );
					} else {
						checkModified = false;
						dialog.dispose ( );
					}
				} else {
					checkModified = false;
					dialog.dispose ( );
				}
			}
		} );
		// Read-only; it only displays the action name passed to find.
		actionName.setEditable ( false );
		JPanel okayPanel = new JPanel ( );
		okayPanel.setLayout ( new FlowLayout ( FlowLayout.LEFT, 0, 0 ) );
		okayPanel.add ( okay );
		JPanel cancelPanel = new JPanel ( );
		cancelPanel.setLayout ( new FlowLayout ( FlowLayout.LEFT, 0, 0 ) );
		cancelPanel.add ( cancel );
		JPanel buttonPanel = new JPanel ( );
		// Two rows stack Ok above Cancel with a 5-pixel gap; each sits in its own left-aligned
		// FlowLayout panel so it keeps its 65x22 preferred size instead of stretching.
		buttonPanel.setLayout ( new GridLayout ( 2, 0, 0, 5 ) );
		buttonPanel.add ( okayPanel );
		buttonPanel.add ( cancelPanel );
		JPanel controlPanel = new JPanel ( );
		controlPanel.setLayout ( new BorderLayout ( 5, 5 ) );
		controlPanel.add ( buttonPanel, BorderLayout.NORTH );
		controlPanel.setBorder ( new EmptyBorder ( 5, 5, 5, 5 ) );
		JPanel namePanel = new JPanel ( );
		namePanel.setLayout ( new FlowLayout ( FlowLayout.LEFT, 0, 0 ) );
		namePanel.add ( new JLabel ( "Action: " ) );
		namePanel.add ( actionName );
		JPanel detailPanel = new JPanel ( );
		detailPanel.setLayout ( new BorderLayout ( 5, 5 ) );
		detailPanel.add ( namePanel, BorderLayout.NORTH );
		detailPanel.add ( new JScrollPane ( standardLetters ), BorderLayout.CENTER );
		detailPanel.setBorder ( new EmptyBorder ( 5, 5, 5, 5 ) );
		dialog.getContentPane ( ).add ( detailPanel, BorderLayout.CENTER );
		dialog.getContentPane ( ).add ( controlPanel, BorderLayout.EAST );
		dialog.pack ( );
		// Centre Dialog
		Point point = parentFrame.getLocation ( );
		int frameHeight = parentFrame.getHeight ( );
		int frameWidth = parentFrame.getWidth ( );
		int dialogHeight = dialog.getHeight ( );
		int dialogWidth = dialog.getWidth ( );
		int translateX = ( frameWidth / 2 ) - ( dialogWidth / 2 );
		int translateY = ( frameHeight / 2 ) - ( dialogHeight / 2 );
		point.translate ( translateX, translateY );
		dialog.setLocation ( point );
	}

	private void init ( ) {
		standardLetters.init ( );
	}

	private boolean modified ( ) {
		return standardLetters.modified ( );
	}

	/**
	 * Save runs before notifying the parent, so the parent only hears of letters already saved;
	 * any exception from either step is shown over the parent frame.
	 */
	private void okayAction ( ) {
		try {
			save ( );
			actionEmailSaved ( );
			dialog.dispose ( );
		} catch ( Exception ex ) {
			JOptionPane.showMessageDialog ( parentFrame, ex.getMessage ( ), "Error", JOptionPane.ERROR_MESSAGE );
		}
	}

	private void save ( ) throws Exception {
		standardLetters.save ( actionID );
	}

	/**
	 * The int actionID is boxed as a Long to match the looked-up signature. Lookup and access
	 * failures become plain Exceptions with a message, while an exception thrown inside the
	 * parent's method is unwrapped and rethrown as itself.
	 */
	public void actionEmailSaved ( ) throws Exception {
		try {
			Class[] parameterTypes = { Integer.class, Long.class, String.class };
			Object[] arguments = { new Integer ( rowID ), new Long ( actionID ), standardLetters.getLetters() };
			Method actionEmailSavedMethod = parent.getClass ( ).getMethod ( "actionEmailSaved", parameterTypes );
			actionEmailSavedMethod.invoke ( parent, arguments );
		} catch ( NoSuchMethodException e ) {
			throw new Exception ( "No actionEmailSaved method found" );
		} catch ( IllegalAccessException e ) {
			throw new Exception ( "The actionEmailSaved method could not be accessed" );
		} catch ( InvocationTargetException e ) {
			throw ( Exception ) e.getCause ( );
		}
	}
}
