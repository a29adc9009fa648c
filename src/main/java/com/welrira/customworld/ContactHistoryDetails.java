/*
 * Shows a non-modal dialog for entering or viewing one contact-history record: date/time, contact
 * type, direction, user, notes, and an optional file, email or letter. A caller opens it with
 * addDetails or viewDetails, which fill the controls and take a snapshot of their values. The type
 * and direction listeners switch a card panel between a blank pane, an email reading pane and a
 * letter viewer, then resize and recentre the dialog. Ok validates the form and asks the owning
 * object, reached by reflection, to save through its saveDetails(Byte, Integer) method; the
 * entered values are exposed through the public getters. Cancel or closing compares the controls
 * against the snapshot and offers to save. Import copies a chosen mail item, its attachments and
 * its inline image references into the database and an attachment folder under one commit.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.attachment.AttachmentsIterator;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * The panel is not added to the dialog's content. It acts as the key listener for every field and
 * as the owner passed to the email reading pane; all visible controls live in the dialog built by
 * createDialog.
 */
class ContactHistoryDetails extends JPanel implements KeyListener {

    /**
     * Owner object whose saveDetails, dialogClosed and contactEmailSent methods are looked up by
     * name and called through reflection. It needs no shared interface, but those methods must be
     * public and have exactly the parameter types used below.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Holds every control. It is created once in the constructor and disposed by Ok, Cancel, a No
     * answer to the save prompt, or close().
     */
    private MyEscapeDialog dialog;
    private long contactID;
    /**
     * mode and rowId are not read here except to be boxed and passed back to the owner's
     * saveDetails; setMode and setRow change them between uses of the same dialog.
     */
    private byte mode;
    private int rowId;
    /**
     * Passed unchanged to ImportEmail.selectEmail when the user imports a message.
     */
    private String contactEmailAddresses;
    private JButton
        okay = new JButton("Ok"),
        cancel = new JButton("Cancel"),
        print = new JButton("Print");
    private DateTimeField contactDateTime = new DateTimeField(10);
    private JComboBox
        contactType = new JComboBox(Params.contactTypes),
        contactDirection = new JComboBox(Params.contactDirections),
        user = new JComboBox();
    private TextArea
        contactNotes = new TextArea();
    private JScrollPane contactNotesPane = new JScrollPane(contactNotes);
    private JLabel correspondenceFilenameLabel = new JLabel("File: ");
    private TextField correspondenceFilename = new TextField(33);
    private JButton
        getFilename = new JButton(Images.moreIcon),
        viewFile = new JButton(Images.openIcon);
    private JButton
        importEmail = new JButton("Import ...");
    /**
     * Card layout for the contactDetailsPanel field, with three cards: "" (an empty panel),
     * "Email" and "Letter". The type and direction listeners choose which one is shown.
     */
    private CardLayout contactDetailsLayout = new CardLayout();
    private JPanel contactDetailsPanel = new JPanel();
    /**
     * Identifier of the linked email row; 0 means none. It is set by viewDetails or by a
     * successful import, reset to 0 by clear and by a failed import, and decides whether the
     * import button is offered.
     */
    private long emailID = 0;
    private EmailReadingPane emailMessageDetails = new EmailReadingPane(this);
    private JScrollPane emailMessageDetailsPane = new JScrollPane(emailMessageDetails);
    /**
     * Identifier of the linked letter; 0 means none. While it is 0, choosing the letter type
     * forces the direction to index 2 and locks it.
     */
    private long letterID = 0;
    private HTMLViewer letter;
    private JScrollPane letterDetailsPane;
    private JPanel letterPanel;
    /**
     * Read-only editor loaded with the same letter text as the viewer. It is not added to any
     * panel and exists to supply getBodyText to print().
     */
    private HTMLEditor letterText;
    /**
     * Snapshot of the values shown when the dialog was opened. modified() compares the live
     * controls against these fields to decide whether Cancel should prompt.
     */
    private String originalContactDateTime = "";
    private int originalContactType = 0;
    private int originalContactDirection = 0;
    private String originalUserID = "";
    private String originalContactNotes = "";
    private String originalCorrespondenceFilename = "";
    private long originalEmailID = 0;
    /**
     * Parallel lists kept in step with the user combo box: position i in each list and in the
     * combo's items describes the same user, with a blank entry at position 0.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();

    /**
     * Stores the owner context, then builds the dialog and loads data into it. The dialog stays
     * hidden until addDetails or viewDetails shows it.
     */
    ContactHistoryDetails(Object parent, JFrame parentFrame, long contactID, byte mode, int rowId, String contactEmailAddresses) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.contactID = contactID;
        this.mode = mode;
        this.rowId = rowId;
this.contactEmailAddresses = contactEmailAddresses;
        createDialog();
        init();
    }

    /**
     * Builds every control, listener and panel once. The sizes set here are later overridden by
     * the type and direction listeners, which call reDraw to repack and recentre the dialog.
     */
    private void createDialog() {
        dialog = new MyEscapeDialog(parentFrame, Params.licensedApplicationTitle + " - Contact History Details", false);
        // Closing from the title bar goes through the same unsaved-changes prompt as the Cancel
        // button.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });
        letterText = new HTMLEditor();
        letterText.setPreferredSize(new Dimension(750, 550));
        letterText.setEditable(false);
        contactNotes.setLineWrap(true);
        contactNotes.setWrapStyleWord(true);
        okay.setMnemonic('O');
        okay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Validation failures and save errors arrive as exceptions and are shown here,
                // which leaves the dialog open for correction.
                try {
                    okayAction();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancel.setMnemonic('C');
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
        // Print and Import start hidden. The type listener reveals Print only for the letter type,
        // and Import only for the email type when no email is linked yet.
        print.setVisible(false);
        print.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        importEmail.setVisible(false);
        letter = new HTMLViewer(parentFrame);
        letterDetailsPane = new JScrollPane(letter);
        letter.setPreferredSize(new Dimension(750, 400));
        letter.setScrollPaneBorder(new LineBorder(Color.white, 5));
        letterPanel = new JPanel();
        letterPanel.setBackground(new Color(163, 162, 187));
        letterPanel.setLayout(new BorderLayout());
        letterPanel.add(letterDetailsPane, BorderLayout.CENTER);
        letterPanel.setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(Color.black)));
        contactType.setPreferredSize(new Dimension(100, 22));
        contactType.setEditable(false);
        contactType.setBackground(Color.white);
        contactType.setFont(contactType.getFont().deriveFont(Font.PLAIN));
        // Rebuilds the layout for the chosen type. Index 1 shows the email card and hides the file
        // row. Index 2 shows the letter card when the direction is 1, and otherwise the file row.
        // Index 3 hides the file row and gives the notes 400 pixels of height. Every other index,
        // including 0, shows the file row with a short notes box. Each branch sets the dialog's
        // preferred and minimum size, then reDraw repacks and recentres it.
        contactType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (contactType.getSelectedIndex() == 1) {
                    contactDetailsLayout.show(contactDetailsPanel, "Email");
                    correspondenceFilenameLabel.setVisible(false);
                    correspondenceFilename.setVisible(false);
                    getFilename.setVisible(false);
                    viewFile.setVisible(false);
                    // Import is offered only while no email is linked, so an existing email cannot
                    // be replaced from here.
                    if (emailID == 0) {
                        importEmail.setVisible(true);
                    } else {
                        importEmail.setVisible(false);
                    }
                    print.setVisible(false);
                    contactNotesPane.setPreferredSize(new Dimension(400, 100));
                    contactNotesPane.setMinimumSize(new Dimension(400, 100));
                    contactDetailsPanel.setPreferredSize(new Dimension(750, 400));
                    dialog.setPreferredSize(new Dimension(800, 700));
                    dialog.setMinimumSize(new Dimension(800, 700));
                    reDraw();
                } else if (contactType.getSelectedIndex() == 2) {
                    // A new letter, with letterID 0, is locked to direction 2, which sends it to
                    // the file-row branch below. Only an existing letter whose direction is 1
                    // shows the letter card.
                    if (letterID == 0) {
                        contactDirection.setSelectedIndex(2);
                        contactDirection.setEnabled(false);
                    }
                    importEmail.setVisible(false);
                    if (contactDirection.getSelectedIndex() == 1) {
                        contactDetailsLayout.show(contactDetailsPanel, "Letter");
                        correspondenceFilenameLabel.setVisible(false);
                        correspondenceFilename.setVisible(false);
                        getFilename.setVisible(false);
                        viewFile.setVisible(false);
                        contactNotesPane.setPreferredSize(new Dimension(400, 100));
                        contactNotesPane.setMinimumSize(new Dimension(400, 100));
                        contactDetailsPanel.setPreferredSize(new Dimension(750, 400));
                        dialog.setPreferredSize(new Dimension(800, 700));
                        dialog.setMinimumSize(new Dimension(800, 700));
                    } else {
                        contactDetailsLayout.show(contactDetailsPanel, "");
                        correspondenceFilenameLabel.setVisible(true);
                        correspondenceFilename.setVisible(true);
                        getFilename.setVisible(true);
                        viewFile.setVisible(true);
                        contactNotesPane.setPreferredSize(new Dimension(400, 100));
                        contactNotesPane.setMinimumSize(new Dimension(400, 100));
                        contactDetailsPanel.setPreferredSize(new Dimension(1, 1));
                        dialog.setPreferredSize(new Dimension(600, 250));
                        dialog.setMinimumSize(new Dimension(600, 250));
                    }
                    print.setVisible(true);
                    reDraw();
                } else {
                    // Leaving the email and letter types resets the direction to its blank first
                    // entry and unlocks it, undoing the lock applied for new letters.
                    contactDetailsLayout.show(contactDetailsPanel, "");
                    contactDirection.setSelectedIndex(0);
                    contactDirection.setEnabled(true);
                    importEmail.setVisible(false);
                    if (contactType.getSelectedIndex() == 3) {
                        correspondenceFilenameLabel.setVisible(false);
                        correspondenceFilename.setVisible(false);
                        getFilename.setVisible(false);
                        viewFile.setVisible(false);
                        contactNotesPane.setPreferredSize(new Dimension(400, 400));
                        contactNotesPane.setMinimumSize(new Dimension(400, 400));
                        contactDetailsPanel.setPreferredSize(new Dimension(1, 1));
                        dialog.setPreferredSize(new Dimension(600, 520));
                        dialog.setMinimumSize(new Dimension(600, 520));
                    } else {
                        correspondenceFilenameLabel.setVisible(true);
                        correspondenceFilename.setVisible(true);
                        getFilename.setVisible(true);
                        viewFile.setVisible(true);
                        contactNotesPane.setPreferredSize(new Dimension(400, 100));
                        contactNotesPane.setMinimumSize(new Dimension(400, 100));
                        contactDetailsPanel.setPreferredSize(new Dimension(1, 1));
                        dialog.setPreferredSize(new Dimension(600, 250));
                        dialog.setMinimumSize(new Dimension(600, 250));
                    }
                    print.setVisible(false);
                    reDraw();
                }
            }
        });
        contactDirection.setPreferredSize(new Dimension(100, 22));
        contactDirection.setEditable(false);
        contactDirection.setBackground(Color.white);
        contactDirection.setFont(contactDirection.getFont().deriveFont(Font.PLAIN));
        // Repeats the type listener's size rules so that changing only the direction still re-lays
        // out the dialog. For letters it switches between the letter card (direction 1) and the
        // file row.
        contactDirection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (contactType.getSelectedIndex() == 1) {
                    contactNotesPane.setPreferredSize(new Dimension(400, 100));
                    contactNotesPane.setMinimumSize(new Dimension(400, 100));
                    contactDetailsPanel.setPreferredSize(new Dimension(750, 400));
                    dialog.setPreferredSize(new Dimension(800, 700));
                    dialog.setMinimumSize(new Dimension(800, 700));
                    reDraw();
                } else if (contactType.getSelectedIndex() == 2) {
                    if (contactDirection.getSelectedIndex() == 1) {
                        contactDetailsLayout.show(contactDetailsPanel, "Letter");
                        correspondenceFilenameLabel.setVisible(false);
                        correspondenceFilename.setVisible(false);
                        getFilename.setVisible(false);
                        viewFile.setVisible(false);
                        contactNotesPane.setPreferredSize(new Dimension(400, 100));
                        contactNotesPane.setMinimumSize(new Dimension(400, 100));
                        contactDetailsPanel.setPreferredSize(new Dimension(750, 400));
                        dialog.setPreferredSize(new Dimension(800, 700));
                        dialog.setMinimumSize(new Dimension(800, 700));
                    } else {
                        contactDetailsLayout.show(contactDetailsPanel, "");
                        correspondenceFilenameLabel.setVisible(true);
                        correspondenceFilename.setVisible(true);
                        getFilename.setVisible(true);
                        viewFile.setVisible(true);
                        contactNotesPane.setPreferredSize(new Dimension(400, 100));
                        contactNotesPane.setMinimumSize(new Dimension(400, 100));
                        contactDetailsPanel.setPreferredSize(new Dimension(1, 1));
                        dialog.setPreferredSize(new Dimension(600, 250));
                        dialog.setMinimumSize(new Dimension(600, 250));
                    }
                    reDraw();
                } else {
                    if (contactType.getSelectedIndex() == 3) {
                        correspondenceFilenameLabel.setVisible(false);
                        correspondenceFilename.setVisible(false);
                        getFilename.setVisible(false);
                        viewFile.setVisible(false);
                        contactNotesPane.setPreferredSize(new Dimension(400, 400));
                        contactNotesPane.setMinimumSize(new Dimension(400, 400));
                        contactDetailsPanel.setPreferredSize(new Dimension(1, 1));
                        dialog.setPreferredSize(new Dimension(600, 520));
                        dialog.setMinimumSize(new Dimension(600, 520));
                    } else {
                        correspondenceFilenameLabel.setVisible(true);
                        correspondenceFilename.setVisible(true);
                        getFilename.setVisible(true);
                        viewFile.setVisible(true);
                        contactNotesPane.setPreferredSize(new Dimension(400, 100));
                        contactNotesPane.setMinimumSize(new Dimension(400, 100));
                        contactDetailsPanel.setPreferredSize(new Dimension(1, 1));
                        dialog.setPreferredSize(new Dimension(600, 250));
                        dialog.setMinimumSize(new Dimension(600, 250));
                    }
                    print.setVisible(false);
                    reDraw();
                }
            }
        });
        user.setPreferredSize(new Dimension(200, 22));
        user.setEditable(false);
        user.setBackground(Color.white);
        user.setFont(user.getFont().deriveFont(Font.PLAIN));
        // The panel listens for keys on each field, so Alt+F1 pressed in any of them reaches
        // keyPressed.
        contactDateTime.addKeyListener(this);
        contactType.addKeyListener(this);
        contactDirection.addKeyListener(this);
        user.addKeyListener(this);
        contactNotes.addKeyListener(this);
        correspondenceFilename.addKeyListener(this);
        getFilename.addKeyListener(this);
        viewFile.addKeyListener(this);
        okay.addKeyListener(this);
        cancel.addKeyListener(this);
        getFilename.setPreferredSize(new Dimension(25, 22));
        getFilename.setMinimumSize(new Dimension(25, 22));
        getFilename.setMaximumSize(new Dimension(25, 22));
        getFilename.setToolTipText("Select a file");
        getFilename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFilename();
            }
        });
        viewFile.setPreferredSize(new Dimension(22, 22));
        viewFile.setToolTipText("Open the file");
        viewFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty name is ignored. Otherwise the platform's default application opens the
                // file, and a failure such as a missing file is shown as a message.
                if (!correspondenceFilename.getText().equals("")) {
                    try {
                        Desktop.getDesktop().open(new File(correspondenceFilename.getText()));
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Custom World - Contact Details", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        importEmail.setPreferredSize(new Dimension(80, 22));
        importEmail.setToolTipText("Import email details");
        importEmail.setMnemonic('I');
        importEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    importEmail();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Custom World - Contact Details", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // On opening, focus goes to the type selector for a record with no email or letter. When
        // one is linked, focus goes to the notes, because the type selector is then disabled.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (emailID <= 0 && letterID <= 0) {
                    contactType.requestFocus();
                } else {
                    contactNotes.requestFocus();
                }
            }
            // windowClosed fires after dispose, so closing through Ok, Cancel or close() tells the
            // owner through its dialogClosed method.
            public void windowClosed(WindowEvent e) {
                dialogClosed();
            }
        });
        JPanel
            contactTypePanel = new JPanel(),
            contactDirectionPanel = new JPanel(),
            contactDateTimePanel = new JPanel(),
            contactNotesPanel = new JPanel(),
            correspondenceFilenamePanel = new JPanel();
        contactTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactTypePanel.add(contactType);
        contactDirectionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactDirectionPanel.add(contactDirection);
        contactDirectionPanel.add(new JLabel("    User: "));
        contactDirectionPanel.add(user);
        contactDirectionPanel.add(new JLabel("    "));
        contactDirectionPanel.add(importEmail);
        contactDateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactDateTimePanel.add(contactDateTime);
        contactNotesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactNotesPanel.add(contactNotesPane);
        correspondenceFilenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        correspondenceFilenamePanel.add(correspondenceFilename);
        correspondenceFilenamePanel.add(new JLabel("  "));
        correspondenceFilenamePanel.add(getFilename);
        correspondenceFilenamePanel.add(new JLabel("  "));
        correspondenceFilenamePanel.add(viewFile);
        Box
            fieldBox = Box.createVerticalBox(),
            contactTypeBox = Box.createHorizontalBox(),
            contactDirectionBox = Box.createHorizontalBox(),
            contactDateTimeBox = Box.createHorizontalBox(),
            contactNotesBox = Box.createHorizontalBox(),
            correspondenceFilenameBox = Box.createHorizontalBox();
        contactTypeBox.add(new JLabel("Type:"));
        contactTypeBox.add(Box.createHorizontalStrut(30));
        contactTypeBox.add(contactTypePanel);
        contactDirectionBox.add(new JLabel("Contact:"));
        contactDirectionBox.add(Box.createHorizontalStrut(15));
        contactDirectionBox.add(contactDirectionPanel);
        contactDateTimeBox.add(new JLabel("Date/time: "));
        contactDateTimeBox.add(Box.createHorizontalStrut(1));
        contactDateTimeBox.add(contactDateTimePanel);
        contactNotesBox.add(new JLabel("Notes:        "));
        contactNotesBox.add(contactNotesPanel);
        correspondenceFilenameBox.add(Box.createHorizontalStrut(59));
        correspondenceFilenameBox.add(correspondenceFilenamePanel);
        fieldBox.add(contactTypeBox);
        fieldBox.add(Box.createVerticalStrut(2));
        fieldBox.add(contactDirectionBox);
        fieldBox.add(Box.createVerticalStrut(2));
        fieldBox.add(contactDateTimeBox);
        fieldBox.add(Box.createVerticalStrut(2));
        fieldBox.add(contactNotesBox);
        fieldBox.add(Box.createVerticalStrut(2));
        fieldBox.add(correspondenceFilenameBox);
        // This local panel holds the field rows and shadows the card-panel field of the same name.
        // The statements below that say this.contactDetailsPanel address the field.
        JPanel contactDetailsPanel = new JPanel();
        contactDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        contactDetailsPanel.add(fieldBox);
        JPanel
            buttonsPanel = new JPanel(),
            buttonPanel = new JPanel();
        // Four grid rows for two buttons leave two empty rows of button height below Cancel.
        buttonsPanel.setLayout(new GridLayout(4, 0, 0, 3));
        buttonsPanel.add(okay);
        buttonsPanel.add(cancel);
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(buttonsPanel, BorderLayout.NORTH);
        buttonPanel.add(print, BorderLayout.SOUTH);
        buttonPanel.setBorder(new EmptyBorder(0, 0, 10, 0));
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(contactDetailsPanel, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.EAST);
        // The card names given here are the keys that the listeners pass to
        // contactDetailsLayout.show. The empty name is the blank card used for every type without
        // an email or letter body.
        this.contactDetailsPanel.setLayout(contactDetailsLayout);
        this.contactDetailsPanel.add("", new JPanel());
        this.contactDetailsPanel.add("Email", emailMessageDetailsPane);
        this.contactDetailsPanel.add("Letter", letterPanel);
        JPanel contactPanel = new JPanel();
        contactPanel.setLayout(new BorderLayout());
        contactPanel.add(topPanel, BorderLayout.NORTH);
        contactPanel.add(this.contactDetailsPanel, BorderLayout.CENTER);
        contactPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(contactPanel, BorderLayout.CENTER);
        dialog.pack();
        // Centres the dialog over the parent frame. For a frame at (100, 50) sized 1000x800 and a
        // packed dialog of 600x250, the offsets are 500-300=200 and 400-125=275, so the dialog is
        // placed at (300, 325).
        Point point = parentFrame.getLocation();
        int
            frameHeight = parentFrame.getHeight(),
            frameWidth = parentFrame.getWidth(),
            dialogHeight = dialog.getHeight(),
            dialogWidth = dialog.getWidth(),
            translateX = frameWidth / 2 - dialogWidth / 2,
            translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
    }

    /**
     * Repacks the dialog to the sizes most recently set by the listeners and recentres it with the
     * same arithmetic as createDialog, so it stays centred as it grows from 600x250 to 800x700.
     */
    private void reDraw() {
        dialog.pack();
        Point point = parentFrame.getLocation();
        int
            frameHeight = parentFrame.getHeight(),
            frameWidth = parentFrame.getWidth(),
            dialogHeight = dialog.getHeight(),
            dialogWidth = dialog.getWidth(),
            translateX = frameWidth / 2 - dialogWidth / 2,
            translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        repaint();
    }

    /**
     * Maps an ID to its display name through the parallel lists. A null ID is treated as blank and
     * matches the blank entry at position 0, giving an empty name; an unknown ID also gives an
     * empty name.
     */
    private String getUserName(String userID) {
        String userName = "";
        if (userID == null) {
            userID = "";
        }
        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }
        return userName;
    }

    /**
     * Reverse of getUserName. If two users share a display name, indexOf finds the first, so the
     * ID of the earlier one in name order is returned.
     */
    private String getUserID(String userName) {
        String userID = "";
        if (userName == null) {
            userName = "";
        }
        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }
        return userID;
    }

    /**
     * Reloads the user list from tblUser, ordered by name. The blank first entry is added to all
     * three lists together so the combo index and the list positions stay aligned; getUserName,
     * getUserID, clear and addDetails rely on this.
     */
    private void getUsers() throws Exception {
        user.removeAllItems();
        userIDs.removeAllElements();
        userNames.removeAllElements();
        user.addItem("");
        userIDs.addElement("");
        userNames.addElement("");
        String query =
            " select UserID," +
            "\t UserName from" +
            "\t tblUser order by UserName";
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
            while (resultSet.next()) {
                String
                    userID = resultSet.getString(1),
                    userName = resultSet.getString(2);
                // Values are trimmed before they are stored, so a padded column value such as 'ABC
                // ' is kept and matched as 'ABC'.
                if (userID != null) {
                    userID = userID.trim();
                }
                if (userName != null) {
                    userName = userName.trim();
                }
                user.addItem(userName);
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Opens a single-file chooser in the working directory. Only an approved choice replaces the
     * filename field, so cancelling keeps the previous value.
     */
    private void chooseFilename() {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Choose A File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        if (fc.showDialog(dialog, "Ok") == JFileChooser.APPROVE_OPTION) {
            correspondenceFilename.setText(fc.getSelectedFile().getPath());
        }
    }

    /**
     * Imports one mail item chosen by the user as a new email row, and does nothing when
     * selectEmail returns false. Otherwise it reads the message fields and saves the attachments
     * to the system temp directory. It cuts and quotes the text for SQL, rewrites inline image
     * sources, inserts the email and attachment rows, copies the attachment files into a per-email
     * folder and commits. Finally it shows the email and prefills the date, direction and notes.
     */
    private void importEmail() throws Exception {
        // Wait cursors are set on the frame, this panel and the button, and are reset after the
        // import block.
        parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.importEmail.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
ImportEmail importEmail = new ImportEmail();
if (importEmail.selectEmail(contactEmailAddresses)) {
        Object message = importEmail.getSelectedEmail();
        // The current user's name from the mail application. A sender equal to it marks the
        // message as sent rather than received.
        String
            userEmailName = Params.outlookApplication.getCurrentUser().getName(),
            userEmailAddress = Params.outlookApplication.getCurrentUser().getName();
        // A separate date field with the shared display format turns the message's received time
        // into the database form used in the insert.
        DateTimeField sentDate = new DateTimeField();
        sentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        String
            fromList = "",
            toList = "",
            ccList = "",
            bccList = "",
            subject = "",
            messageText = "";
        boolean attachment = false;
        Vector<EmailAttachmentFile> attachmentFiles = new Vector<EmailAttachmentFile>();
        int importanceType = 0;
        fromList = ((OutlookMail) message).getSenderName();
        toList = ((OutlookMail) message).getTo();
        ccList = ((OutlookMail) message).getCC();
        bccList = ((OutlookMail) message).getBCC();
        subject = ((OutlookMail) message).getSubject();
        messageText = ((OutlookMail) message).getHTMLBody();
        if (((OutlookMail) message).getAttachmentsCount() > 0) {
            attachment = true;
        }
        sentDate.setDateTime(((OutlookMail) message).getReceivedTime());
        // Importance is stored as 1 for high, 2 for low and 0 for normal; any other value keeps
        // the initial 0.
        if (((OutlookMail) message).getImportance() == ImportanceType.HIGH) importanceType = 1;
        if (((OutlookMail) message).getImportance() == ImportanceType.LOW) importanceType = 2;
        if (((OutlookMail) message).getImportance() == ImportanceType.NORMAL) importanceType = 0;
        boolean received = true;
        if (fromList.equals(userEmailName) || fromList.equals(userEmailAddress)) {
            received = false;
        }
        // A temporary file is created only to learn the system temp directory from its parent.
        // Attachments are written there before being copied to the attachment folder.
        String tempDir = File.createTempFile("tmp", "tmp").getParentFile().getPath();
        AttachmentsIterator iterator = ((OutlookMail) message).getAttachments().iterator();
        while (iterator.hasNext()) {
            OutlookAttachment attachFile = iterator.nextItem();
            // getAttachmentFile keeps only the last part of the attachment's name and rejects
            // names that resolve outside the temp directory, so saveAsFile writes only into that
            // directory.
            File attachmentFile = getAttachmentFile(tempDir, attachFile.getFileName());
            attachFile.saveAsFile(attachmentFile);
            // The content ID is kept with each file so that cid: references in the HTML body can
            // be matched below.
            attachmentFiles.addElement(new EmailAttachmentFile(attachmentFile, attachFile.getContentId()));
        }
        // Each address list and the subject are cut to their first 200 characters; for example, a
        // 250-character subject keeps characters 0 to 199.
        if (fromList != null && fromList.length() > 200) {
            StringBuffer hold = new StringBuffer(fromList);
            hold.setLength(200);
            fromList = hold.toString();
        }
        if (toList != null && toList.length() > 200) {
            StringBuffer hold = new StringBuffer(toList);
            hold.setLength(200);
            toList = hold.toString();
        }
        if (ccList != null && ccList.length() > 200) {
            StringBuffer hold = new StringBuffer(ccList);
            hold.setLength(200);
            ccList = hold.toString();
        }
        if (bccList != null && bccList.length() > 200) {
            StringBuffer hold = new StringBuffer(bccList);
            hold.setLength(200);
            bccList = hold.toString();
        }
        if (subject != null && subject.length() > 200) {
            StringBuffer hold = new StringBuffer(subject);
            hold.setLength(200);
            subject = hold.toString();
        }
        // Non-null values are wrapped in single quotes after SQLStringFormat. A null value stays
        // null, and string concatenation then writes the bare word null into the insert, which
        // stores SQL NULL.
        if (fromList != null) {
            fromList = "'" + StringManager.SQLStringFormat(fromList) + "'";
        }
        if (toList != null) {
            toList = "'" + StringManager.SQLStringFormat(toList) + "'";
        }
        if (ccList != null) {
            ccList = "'" + StringManager.SQLStringFormat(ccList) + "'";
        }
        if (bccList != null) {
            bccList = "'" + StringManager.SQLStringFormat(bccList) + "'";
        }
        if (subject != null) {
            subject = "'" + StringManager.SQLStringFormat(subject) + "'";
        }
        // The attachment flag is written as the quoted literal 'T' when the message has any
        // attachments, and 'F' otherwise.
        String attachments = "'F'";
        if (attachment) {
            attachments = "'T'";
        }
        String saveStatement = null;
        try {
            // The new ID is fetched first because the rewritten image paths and the attachment
            // folder both contain it.
            emailID = IDGenerator.getID("tblEmail", "ID");
            int
                index = 0,
                ind = 0;
            // Point inline image sources at the copies stored in the attachment directory
            while (true) {
                // Each pass finds the next <img tag at or after index, trying lowercase first and
                // uppercase only when no lowercase tag remains. It then finds the src attribute
                // and its double-quoted value; any failed search ends the loop.
                ind = messageText.indexOf("<img", index);
                if (ind < 0) {
                    ind = messageText.indexOf("<IMG", index);
                    if (ind < 0) {
                        break;
                    } else {
                        index = ind;
                    }
                } else {
                    index = ind;
                }
                ind = messageText.indexOf("src", index);
                if (ind < 0) {
                    ind = messageText.indexOf("SRC", index);
                    if (ind < 0) {
                        break;
                    } else {
                        index = ind;
                    }
                } else {
                    index = ind;
                }
                // The value runs from just after the first double quote that follows src up to the
                // next double quote. index is left at the start of the value, so the next pass
                // searches onward from there.
                index = messageText.indexOf("\"", index);
                if (index < 0) {
                    break;
                }
                index++;
                int end = messageText.indexOf("\"", index);
                if (end < 0) {
                    break;
                }
                String imageFilename = messageText.substring(index, end);
                for (int i = 0; i < attachmentFiles.size(); i++) {
                    File f = attachmentFiles.elementAt(i).getAttachmentFile();
                    String contentID = "cid:" + attachmentFiles.elementAt(i).getContentID();
                    if (imageFilename.indexOf(f.getName()) >= 0 || imageFilename.equalsIgnoreCase(contentID)) {
                        File directory = new File(System.getProperty("user.dir"), Params.attachmentDirectory);
                        directory = new File(directory, "" + emailID);
                        imageFilename = "file://" + new File(directory, f.getName()).getPath();
                        break;
                    }
                }
                // An unmatched value is written back unchanged, so the splice only alters matched
                // sources.
                messageText = messageText.substring(0, index) + imageFilename + messageText.substring(end);
            }
            if (messageText != null) {
                messageText = "'" + StringManager.SQLStringFormat(messageText) + "'";
            }
            // The body is always recorded as text/html because the message's HTML body is what is
            // stored. The date is sentDate's database form of the received time.
            saveStatement =
                " insert into tblEmail" +
                "\t(ID," +
                "\t FromList," +
                "\t ToList," +
                "\t CCList," +
                "\t BCCList," +
                "\t Subject," +
                "\t SentReceivedDate," +
                "\t MessageContentType," +
                "\t Attachments," +
                "\t Importance," +
                "\t MessageText) values (" +
                emailID + "," +
                fromList + "," +
                toList + "," +
                ccList + "," +
                bccList + "," +
                subject + "," +
                sentDate.getDBDateTime() + "," +
                "'text/html'," +
                attachments + "," +
                importanceType + "," +
                messageText + ")";
            DatabaseManager.executeUpdate("db_statement", saveStatement);
            // Attachment files are copied from the temp directory into a folder named by the email
            // ID under the attachment directory. Each gets a row with a 1-based AttachmentID, so
            // the third attachment is stored as 3.
            if (attachmentFiles != null && !attachmentFiles.isEmpty()) {
                File directory = new File(Params.attachmentDirectory, "" + emailID);
                FileManager.createDirectory(directory);
                for (int i = 0; i < attachmentFiles.size(); i++) {
                    File emailAttachment = attachmentFiles.elementAt(i).getAttachmentFile();
                    File attachmentFile = new File(directory, emailAttachment.getName());
                    FileManager.copyFile(emailAttachment, attachmentFile);
                    int attachmentID = i + 1;
                    saveStatement =
                        " insert into tblEmailAttachment" +
                        "\t(EmailID," +
                        "\t AttachmentID," +
                        "\t Filename) values (" +
                        emailID + "," +
                        attachmentID + "," +
                        "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "')";
                    DatabaseManager.executeUpdate("db_statement", saveStatement);
                }
            }
            // The connection is committed only after every insert succeeds, so the email row and
            // its attachment rows appear together.
            DatabaseManager.commit("db");
            // After the commit, the email pane loads the new row and the form is prefilled. The
            // date comes from the sent date and the direction is set to 2 with a received note; it
            // is switched to direction 1 with a sent note when the sender is the current user.
            emailMessageDetails.readEmail(emailID, contactID);
            contactDateTime.setDateTime(sentDate.getDateTime());
            contactDirection.setSelectedIndex(2);
            contactNotes.setText("Email received from the contact\nSubject: " + subject);
            if (received == false) {
                contactDirection.setSelectedIndex(1);
                contactNotes.setText("Email sent to the contact\nSubject: " + subject);
            }
        } catch (Exception ex) {
            // On any failure, emailID returns to 0 so getEmailID and modified() do not report the
            // failed email. The database work is rolled back, and the error goes to the button
            // listener to be shown.
            emailID = 0;
            try {
                DatabaseManager.rollback("db");
            } catch (Exception e) {}
            throw ex;
        }
}
        // Cursors are reset here on the normal path, including when no email was selected.
        parentFrame.setCursor(Cursor.getDefaultCursor());
        this.setCursor(Cursor.getDefaultCursor());
        this.importEmail.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Keeps only the last part of fileName and places it in the canonical directory, then requires
     * the file's canonical parent to be that directory. For the name a/b/c.txt the result is
     * directory/c.txt; the name .. resolves to the directory's parent and throws.
     */
    private File getAttachmentFile(String directory, String fileName) throws Exception {
        File base = new File(directory).getCanonicalFile();
        File file = new File(base, new File(fileName).getName());
        if (!base.equals(file.getCanonicalFile().getParentFile())) {
            throw new Exception("Invalid attachment file name: " + fileName);
        }
        return file;
    }

    /**
     * Loads the letter body by letterID on the second statement handle and shows it in both the
     * viewer and the hidden editor used by print. With no matching row, both keep their previous
     * text.
     */
    private void setLetterDetails() throws Exception {
        String query =
            " select LetterText from" +
            "\t tblLetter where" +
            "\t ID = " + letterID;
        try {
            ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
            if (resultSet.next()) {
                String letterText = resultSet.getString(1);
                if (letterText != null) {
                    letterText = letterText.trim();
                }
                letter.setText(letterText);
                this.letterText.setText(letterText);
                this.letterText.setCaretPosition(0);
            }
            resultSet.close();
        } catch (Exception ex) {
            try {
                DatabaseManager.rollback("db");
            } catch (Exception e) {}
            throw ex;
        }
    }

    /**
     * Validates in screen order, focusing the first offending control and throwing its message for
     * the caller to show: the date, then the type, then the direction, which is not required for
     * type index 5. The dialog is disposed only after saveDetails succeeds, so a failed save keeps
     * the user's input.
     */
    private void okayAction() throws Exception {
        if (contactDateTime.getText().equals("")) {
            contactDateTime.requestFocus();
            throw new Exception("Enter a date/time for the contact");
        }
        if (contactType.getSelectedIndex() == 0) {
            contactType.requestFocus();
            throw new Exception("Select a contact type");
        }
        if (contactDirection.getSelectedIndex() == 0 && contactType.getSelectedIndex() != 5) {
            contactDirection.requestFocus();
            throw new Exception("Select a contact direction");
        }
        try {
            saveDetails();
            dialog.dispose();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * With no changes the dialog simply closes. Otherwise Yes runs the Ok path, which closes only
     * if validation and saving succeed; No closes without saving; Cancel, or dismissing the
     * prompt, keeps the dialog open.
     */
    private void cancelAction() {
        if (modified()) {
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.CANCEL_OPTION) {
                return;
            }
            if (option == JOptionPane.NO_OPTION) {
                dialog.dispose();
            }
            if (option == JOptionPane.YES_OPTION) {
                try {
                    okayAction();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            dialog.dispose();
        }
    }

    /**
     * Prints the letter body taken from the hidden editor, with a line break added after each
     * closing paragraph tag so paragraphs stay separated in the report. Yes and No choose whether
     * the report includes the header; Cancel prints nothing.
     */
    private void print() {
        try {
            String letterTxt = letterText.getBodyText();
            letterTxt = letterTxt.replaceAll("</p>", "</p><br/>");
            int option = JOptionPane.showConfirmDialog(dialog, "Do you want to include the header?", "Include Header", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                Params.crystalReport.runStandardLetterReport(letterTxt, true, CrystalReport.PREVIEW_REPORT, "");
            } else if (option == JOptionPane.NO_OPTION) {
                Params.crystalReport.runStandardLetterReport(letterTxt, false, CrystalReport.PREVIEW_REPORT, "");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs once after createDialog. It sets the date format, loads the users (showing a failure
     * rather than passing it on) and initialises the email pane.
     */
    private void init() {
        contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
        try {
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        emailMessageDetails.init();
    }

    /**
     * Resets the controls for a new record. Setting the type index to 0 fires the type listener,
     * which shows the file row and the blank card. A failure to clear the date is ignored.
     */
    private void clear() {
        try {
            contactDateTime.setDateTime("");
        } catch (Exception e) {}
        contactType.setSelectedIndex(0);
        contactDirection.setSelectedIndex(0);
        user.setSelectedIndex(0);
        contactNotes.setText("");
        correspondenceFilename.setText("");
        emailID = 0;
        emailMessageDetails.clear();
    }

    /**
     * Reports whether any control differs from the snapshot, after normalising null snapshots to
     * empty so the string comparisons cannot fail. If the original user is SYSTEM and the combo
     * shows the blank user, that is not counted as a change. This matters when SYSTEM has no entry
     * in the list, because getUserName then gives a blank selection.
     */
    private boolean modified() {
        if (originalContactDateTime == null) originalContactDateTime = "";
        if (originalUserID == null) originalUserID = "";
        if (originalContactNotes == null) originalContactNotes = "";
        if (originalCorrespondenceFilename == null) originalCorrespondenceFilename = "";
        if (!contactDateTime.getText().equals(originalContactDateTime)) return true;
        if (contactType.getSelectedIndex() != originalContactType) return true;
        if (contactDirection.getSelectedIndex() != originalContactDirection) return true;
        if (!getUserID((String) user.getSelectedItem()).equals(originalUserID)) {
            if (!originalUserID.equals("SYSTEM") || !getUserID((String) user.getSelectedItem()).equals("")) {
                return true;
            }
        }
        if (!contactNotes.getText().equals(originalContactNotes)) return true;
        if (!correspondenceFilename.getText().equals(originalCorrespondenceFilename)) return true;
        if (emailID != originalEmailID) return true;
        return false;
    }

    /**
     * Asks the owner to save the record by calling its public saveDetails(Byte, Integer) with the
     * current mode and row. A reflection failure becomes a RuntimeException with a short message.
     * An exception thrown by the owner is rethrown with its own message, so the Ok handler shows
     * it.
     */
    private void saveDetails() {
        try {
            Class[] parameterTypes = new Class[] {Byte.class, Integer.class};
            Object[] arguments = new Object[] {new Byte(mode), new Integer(rowId)};
            Method saveDetailsMethod = parent.getClass().getMethod("saveDetails", parameterTypes);
            saveDetailsMethod.invoke(parent, arguments);
        } catch (java.lang.NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException("No saveDetails method found");
        } catch (java.lang.IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("The saveDetails method could not be accessed");
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getCause().getMessage(), e.getCause());
        }
    }

    /**
     * Notifies the owner through a public no-argument dialogClosed method if it has one. A missing
     * or failing method is only printed, so closing never fails here.
     */
    private void dialogClosed() {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method dialogClosedMethod = parent.getClass().getMethod("dialogClosed", parameterTypes);
            dialogClosedMethod.invoke(parent, arguments);
        } catch (java.lang.NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload with the ten-argument signature. It forwards the mail fields to the eight-argument
     * overload and, if that returns normally, tells the user the email was sent.
     */
    public void contactEmailSent(Long contactID, String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType, String standardLetterName) throws Exception {
        contactEmailSent(emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType);
        JOptionPane.showMessageDialog(dialog, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Passes the mail details to the owner's public contactEmailSent with the same eight parameter
     * types. An exception thrown inside the owner is unwrapped and rethrown as it is.
     */
    public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector emailAttachments, Integer importanceType) throws Exception {
        try {
            Class[] parameterTypes = new Class[] {String.class, String.class, String.class, String.class, String.class, String.class, Vector.class, Integer.class};
            Object[] arguments = new Object[] {emailToList, emailCCList, emailBCCList, emailFromList, emailSubject, emailMessage, emailAttachments, importanceType};
            Method contactEmailSentMethod = parent.getClass().getMethod("contactEmailSent", parameterTypes);
            contactEmailSentMethod.invoke(parent, arguments);
        } catch (java.lang.NoSuchMethodException e) {
            throw new Exception("No contactEmailSent method found");
        } catch (java.lang.IllegalAccessException e) {
            throw new Exception("The contactEmailSent method could not be accessed");
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Builds a keystroke from the key code and modifiers and compares it with Alt+F1 to trigger
     * help; other keys pass through.
     */
    public void keyPressed(KeyEvent ke) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
        KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK);
        if (keyStroke.equals(altF1)) {
            help();
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    public void help() {
    }

    /**
     * Shows an existing record. Selecting the type fires its listener before emailID and letterID
     * are assigned, so the import button it may reveal is hidden again below. The date snapshot is
     * read back from the field so it matches the field's own formatting. A linked email or letter
     * locks the type and date (and the direction for letters) and loads the body; the dialog is
     * shown even if loading fails.
     */
    public void viewDetails(Calendar contactDateTime, int contactType, int contactDirection, String userID, String contactNotes, String correspondenceFilename, long emailID, long letterID) {
        this.contactDateTime.setDateTime(contactDateTime);
        this.contactType.setSelectedIndex(contactType);
        this.contactDirection.setSelectedIndex(contactDirection);
        user.setSelectedItem(getUserName(userID));
        this.contactNotes.setText(contactNotes);
        this.correspondenceFilename.setText(correspondenceFilename);
        this.emailID = emailID;
        this.letterID = letterID;
        this.contactNotes.setCaretPosition(0);
        importEmail.setVisible(false);
        originalContactDateTime = this.contactDateTime.getText();
        originalContactType = contactType;
        originalContactDirection = contactDirection;
        originalUserID = userID;
        originalContactNotes = contactNotes;
        originalCorrespondenceFilename = correspondenceFilename;
        originalEmailID = emailID;
        try {
            if (this.emailID > 0) {
                this.contactType.setEnabled(false);
                this.contactDateTime.setEnabled(false);
                emailMessageDetails.readEmail(this.emailID, contactID);
                this.contactNotes.requestFocus();
            }
            if (this.letterID > 0) {
                this.contactType.setEnabled(false);
                this.contactDirection.setEnabled(false);
                this.contactDateTime.setEnabled(false);
                setLetterDetails();
                this.contactNotes.requestFocus();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        dialog.setVisible(true);
    }

    /**
     * Opens an empty form for a new record. After clear, the snapshot is reset to blanks, then the
     * user in Params.userID is preselected and recorded as the original user, so the preselection
     * alone does not count as a change.
     */
    public void addDetails() {
        clear();
        originalContactDateTime = "";
        originalContactType = 0;
        originalContactDirection = 0;
        originalUserID = "";
        originalContactNotes = "";
        originalCorrespondenceFilename = "";
        originalEmailID = 0;
        user.setSelectedItem(getUserName(Params.userID));
        originalUserID = Params.userID;
        dialog.setVisible(true);
    }

    /**
     * Disposes the dialog without the unsaved-changes prompt; the window listener still notifies
     * the owner.
     */
    public void close() {
        if (dialog != null) {
            dialog.dispose();
        }
    }

    public Calendar getContactDateTime() {
        return contactDateTime.getDateTime();
    }

    public int getContactType() {
        return contactType.getSelectedIndex();
    }

    /**
     * Returns the direction index. In importEmail, 1 marks mail sent to the contact and 2 marks
     * mail received from it.
     */
    public int getMadeOrReceived() {
        return contactDirection.getSelectedIndex();
    }

    /**
     * Maps the selected display name back to its ID; the blank entry gives an empty string.
     */
    public String getUserID() {
        return getUserID((String) user.getSelectedItem());
    }

    public String getContactNotes() {
        return contactNotes.getText();
    }

    public String getCorrespondenceFilename() {
        return correspondenceFilename.getText();
    }

    /**
     * Returns 0 when no email is linked, including after a failed import.
     */
    public long getEmailID() {
        return emailID;
    }

    public long getLetterID() {
        return letterID;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setRow(int rowId) {
        this.rowId = rowId;
    }

    public void popupClosed() {
        dialog.requestFocus();
    }

    /**
     * Routes the base dialog's cancel() to cancelAction, so that path also goes through the
     * unsaved-changes prompt.
     */
    class MyEscapeDialog extends EscapeDialog {

        public MyEscapeDialog(Frame owner, String title, boolean modal) {
            super(owner, title, modal);
        }

        public void cancel() {
            cancelAction();
        }

    }

    /**
     * Pairs an attachment saved in the temp directory with its content ID. The pair is used to
     * match cid: image sources and to copy the file into the email's folder.
     */
    class EmailAttachmentFile {

        private File attachmentFile;
        private String contentID;

        EmailAttachmentFile() {
        }

        EmailAttachmentFile(File attachmentFile, String contentID) {
            this.attachmentFile = attachmentFile;
            this.contentID = contentID;
        }

        private File getAttachmentFile() {
            return attachmentFile;
        }

        private String getContentID() {
            return contentID;
        }

    }

}
