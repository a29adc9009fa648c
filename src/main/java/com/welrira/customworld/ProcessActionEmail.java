/*
 * Sends the emails set up for an action and records each one that is sent. Building an object runs
 * processEmail at once: it finds the customer from the job if needed, reads the customer's
 * address, then opens one prefilled EmailParameterDialog per tblActionEmail row for the action.
 * sendEmail takes a SendEmailParameters, sends through Outlook or the other SendEmail path, and
 * then calls emailSent. emailSent writes the tblEmail row, copies the attachments into a folder
 * named after the new email ID, adds a contact history row, and commits or rolls back on "db".
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.StringManager;

import java.awt.Window;
import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ProcessActionEmail
{
	/**
	 * Zero means the customer is unknown; processEmail may replace it with the job's customer, and
	 * the later inserts use whatever value it holds.
	 */
	private long customerID;
	private long jobID;
	private long appointmentID;
	private int actionID;
	/**
	 * The first constructor gives an empty vector, and the second stores the caller's vector;
	 * attachments only reach the dialog when it is not empty.
	 */
	private Vector<File> attachments;
	/**
	 * Owner window of the "email has been sent" message.
	 */
	private Window parentFrame;

	/**
	 * All the work runs inside the constructor, so a database failure in processEmail comes out of
	 * new as an exception.
	 */
	ProcessActionEmail(long customerID, long jobID, long appointmentID, int action, Window parentFrame) throws Exception
	{
		this.customerID = customerID;
		this.jobID = jobID;
		this.appointmentID = appointmentID;
		this.actionID = action;
		this.attachments = new Vector<File>();
		this.parentFrame = parentFrame;
		
		processEmail();
	}
	
	ProcessActionEmail(long customerID, long jobID, long appointmentID, int action, Vector<File> attachments, Window parentFrame) throws Exception
	{
		this.customerID = customerID;
		this.jobID = jobID;
		this.appointmentID = appointmentID;
		this.actionID = action;
		this.attachments = attachments;
		this.parentFrame = parentFrame;
		
		processEmail();
	}
	
	private void processEmail() throws Exception
	{
		// Only runs when the customer is unknown but a job is given; if the job has no row,
		// customerID stays 0 and no address is looked up.
		if(customerID == 0 && jobID != 0)
		{
			String statement = " select CustomerID from" +
							 "   tblJob" +
							 " where" +
							 "  ID = " + jobID;
			try {
				ResultSet rst = DatabaseManager.executeQuery("db_statement", statement);
				if(rst.next())
					customerID = rst.getLong(1);
				rst.close();
			} catch (Exception e) {
				throw e;
			}
		}
		
		// Stays empty when there is no customer or no matching row, and becomes null if the stored
		// address is SQL NULL.
		String emailTo = "";
		if(customerID != 0)
		{		
			String statement = " select EmailAddress from" +
							 "   tblCustomer" +
							 " where" +
							 "  ID = " + customerID;
			try {
				ResultSet rst = DatabaseManager.executeQuery("db_statement", statement);
				if(rst.next())
					emailTo = rst.getString(1);
				rst.close();
			} catch (Exception e) {
				throw e;
			}
		}
		
		boolean stdLetterFound = false;
		
		// The left join keeps action rows with no standard letter; for those rows the letter name
		// comes back null and getInt gives 0 for the letter ID.
		String statement = " select tblActionEmail.ID," +
						 "        tblStandardLetter.ID," + 
						 "        tblStandardLetter.Name," +
						 "        tblActionEmail.EmailSubject" +
						 " from" +
						 "   tblActionEmail left join tblStandardLetter on" +
						 "\t tblStandardLetter.ID = tblActionEmail.StandardLetterID" +
						 " where" +
						 "  tblActionEmail.ActionID = " + actionID;
		try {
			ResultSet rst = DatabaseManager.executeQuery("db_statement2", statement);
			// Each matching row opens its own dialog in turn, so an action with two rows prompts
			// the user twice with the same recipient.
			while(rst.next())
			{
				long actionEmailID = rst.getLong(1);
				int standardLetterID = rst.getInt(2);
				String standardLetterName = rst.getString(3);
				String emailSubject = rst.getString(4);
				
				if(standardLetterName != null) {standardLetterName = standardLetterName.trim();}
				if(emailSubject != null) {emailSubject = emailSubject.trim();}
				
				stdLetterFound = true;
				
				email(emailTo, standardLetterName, emailSubject);
			}
			rst.close();
		} catch (Exception e) {
			throw e;
		}
		
		if(!stdLetterFound)
		{
			// Find the action's index for the log message
			int ID = 0;
			// If actionID is not in actionIDs, ID stays 0 and the message names actions[0].
			for(int i=0; i<ActionEmail.actionIDs.length; i++)
			{
				if(ActionEmail.actionIDs[i] == actionID)
				{
					ID = i;
					break;
				}
			}
			
			System.out.println("No standard letter found for action: " + ActionEmail.actions[ID]);
		}
	}
	
	private void email(String emailTo, String standardLetterName, String emailSubject) throws Exception
	{
		String emailName = "";
		String emailAddress = "";
		boolean useOutlook = true;
		
		// Outlook is used only when the setting is on and the shared Params.outlookApplication can
		// be created or reused; any exception while getting the current user falls back to the
		// non-Outlook path.
		if(Params.useOutlookEmail)
		{
			try
			{
				if(Params.outlookApplication == null)
					Params.outlookApplication = new Outlook();
			
				emailName = Params.outlookApplication.getCurrentUser().getName();
				emailAddress = Params.outlookApplication.getCurrentUser().getName();
			}
			catch (Exception e)
			{
				useOutlook = false;
			}
		}
		else
		{
			useOutlook = false;
		}
		
		// The dialog gets this object plus the customer, job, appointment, sender, recipient,
		// letter and subject values gathered above.
		EmailParameterDialog emailParameterDialog = new EmailParameterDialog(this, useOutlook);
		emailParameterDialog.setCustomerID(customerID);
		emailParameterDialog.setJobID(jobID);
		emailParameterDialog.setAppointmentID(appointmentID);
		emailParameterDialog.setFromName(emailName);
		emailParameterDialog.setFromList(emailAddress);
		emailParameterDialog.setToList(emailTo);
		emailParameterDialog.setStandardLetter(standardLetterName);
		emailParameterDialog.setSubject(emailSubject);
		if(!attachments.isEmpty()) {emailParameterDialog.setAttachments(attachments);}
		emailParameterDialog.getParameters();
	}
	
	public void sendEmail(SendEmailParameters parameters) throws Exception
	{
		// A null parameter object returns at once, so nothing is sent, logged or confirmed.
		if(parameters == null)
			return;
		
		String emailFromName = null;
		String emailFromList = null;
		String emailToList = null;
		String emailCCList = null;
		String emailBCCList = null;
		String emailSubject = null;
		String emailMessage = null;
		Vector emailAttachments = null;
		int importanceType = 0;
		String standardLetterName = "";
		boolean useOutlook = false;
		Dispatch outlookAccount = null;
		
		emailFromName = parameters.getFromName();
		emailFromList = parameters.getFromList();
		emailToList = parameters.getToList();
		emailCCList = parameters.getCCList();
		emailBCCList = parameters.getBCCList();
		emailSubject = parameters.getSubject();
		emailMessage = parameters.getMessage();
		emailAttachments = parameters.getAttachments();
		importanceType = parameters.getImportanceType();
		standardLetterName = parameters.getStandardLetterName();
		useOutlook = parameters.getUseOutlook();
		outlookAccount = parameters.getOutlookAccount();
		
		// Nulls become empty strings here, so the text fields reach emailSent as quoted '' values
		// instead of SQL NULL.
		if(emailFromName == null)
			emailFromName = "";
		if(emailFromList == null)
			emailFromList = "";
		if(emailToList == null)
			emailToList = "";
		if(emailCCList == null)
			emailCCList = "";
		if(emailBCCList == null)
			emailBCCList = "";
		if(emailSubject == null)
			emailSubject = "";
		if(emailMessage == null)
			emailMessage = "";
		
		if(useOutlook)
		{
			// Send email with Outlook
			if(emailAttachments != null && !emailAttachments.isEmpty())
			{
				SendEmail.sendOutlookMsg(
					emailToList, 
					emailCCList, 
					emailBCCList, 
					emailSubject, 
					emailMessage, 
					emailAttachments, 
					importanceType,
					outlookAccount,
					false);
			}
			else
			{
				SendEmail.sendOutlookMsg(
					emailToList, 
					emailCCList, 
					emailBCCList, 
					emailSubject, 
					emailMessage, 
					importanceType,
					outlookAccount,
					false);
			}
		}
		else
		{
			// Send email without Outlook
			SendEmail.sendEmail(
				emailToList, 
				emailCCList, 
				emailBCCList, 
				emailSubject, 
				emailMessage, 
				emailAttachments);
		}
		
		// Recording runs only after the send call returns without throwing, and the confirmation
		// only appears after emailSent has committed.
		this.emailSent(
			emailToList, 
			emailCCList, 
			emailBCCList, 
			emailFromList, 
			emailSubject, 
			emailMessage, 
			emailAttachments, 
			importanceType, 
			standardLetterName);
		
		JOptionPane.showMessageDialog(parentFrame, "The email has been sent", "Email", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void emailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList, String emailSubject, String emailMessage, Vector<File> emailAttachments, int emailImportance, String standardLetterName) throws Exception
	{
		String statement = "";
		
		// Each non-null value is escaped and wrapped in quotes for the SQL text; a null stays null
		// and concatenates as the word null, which inserts SQL NULL.
		if(emailFromList != null) {emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";}
		if(emailToList != null) {emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";}
		if(emailCCList != null) {emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";}
		if(emailBCCList != null) {emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";}
		if(emailSubject != null) {emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";}
		if(emailMessage != null) {emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";}
		
		// Flag stored in tblEmail.Attachments: 'T' when at least one file is attached, otherwise
		// 'F'.
		String attachments = "'F'";
		if(emailAttachments != null && !emailAttachments.isEmpty())
		{
			attachments = "'T'";
		}
		
		// One timestamp is used for both the email's SentReceivedDate and the contact history
		// ContactDateTime, so the two rows match.
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		emailSentDate.setDateTime(Params.getCurrentTime());
		
		try
		{
			// The new ID is both the tblEmail key and the name of the attachment folder, and it
			// links the attachment and contact history rows.
			long emailID = IDGenerator.getID("tblEmail", "ID");
			
			statement = " insert into tblEmail" +
						"	(ID," +
						"	 FromList," +
						"	 ToList," +
						"	 CCList," +
						"	 BCCList," +
						"	 Subject," +
						"	 SentReceivedDate," +
						"	 MessageContentType," +
						"	 Attachments," +
						"	 Importance," +
						"	 MessageText)" +
						" values (" +
						 emailID 				+ "," +
						 emailFromList 			+ "," +
						 emailToList 			+ "," +
						 emailCCList 			+ "," +
						 emailBCCList 			+ "," +
						 emailSubject 			+ "," +
						 emailSentDate.getDBDateTime() + "," +
						 "'text/html',"			+
						 attachments			+ "," +
						 emailImportance		+ "," +
						 emailMessage +
						")";
			DatabaseManager.executeUpdate("db_statement", statement);
			
			// Save the attachments
			if(emailAttachments != null && !emailAttachments.isEmpty())
			{
				// For example, emailID 57 gives the folder attachmentDirectory/57, and each file
				// keeps its own name inside it.
				File directory = new File(Params.attachmentDirectory, "" + emailID);
				FileManager.createDirectory(directory);
				
				for(int i=0; i<emailAttachments.size(); i++)
				{
					File emailAttachment = emailAttachments.elementAt(i);
					File attachmentFile = new File(directory, emailAttachment.getName());
					FileManager.copyFile(emailAttachment, attachmentFile);
					
					// Attachment IDs are 1-based positions in the vector, so three files get IDs
					// 1, 2 and 3.
					int attachmentID = i+1;
					statement = " insert into tblEmailAttachment" +
								"	(EmailID," +
								"	 AttachmentID," +
								"	 Filename)" +
								" values (" +
								 emailID + "," +
								 attachmentID + "," +
								 "'" + StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath())) + "'" +
								")";
					DatabaseManager.executeUpdate("db_statement", statement);
				}
			}
			
			// Save the contact history
			int ID = this.getContactHistoryID();
			String notes = "";
			if(standardLetterName != null && !standardLetterName.equals(""))
			{
				// emailSubject already carries the quotes and escaping added above, so the note
				// shows the subject in quotes before notes is escaped again.
				notes = standardLetterName + " email sent to the customer" +
					"\nSubject: " + emailSubject;
			}
			else
			{
				notes = "Email sent to the customer" +
					"\nSubject: " + emailSubject;
			}
			
			notes = "'" + StringManager.SQLStringFormat(notes) + "'";
			statement = " insert into tblContactHistory" +
						"	(CustomerID," +
						"	 ID," +
						"	 ContactDateTime," +
						"	 ContactType," +
						"	 MadeOrReceived," +
						"	 UserID," +
						"	 ContactNotes," +
						"	 EmailID)" +
						" values (" +
						 customerID + "," +
						 ID + "," +
						 emailSentDate.getDBDateTime() + "," +
						 1 + "," +
						 1 + "," +
						 "'" + Params.userID + "'," +
						 notes + "," +
						 emailID +
						")";
			DatabaseManager.executeUpdate("db_statement", statement);
			
			// The commit is issued only after every insert and file copy has run; any exception
			// leads to a rollback, and a failed rollback is ignored so the caller sees the
			// original exception.
			DatabaseManager.commit("db");
		}
		catch (Exception e)
		{
			try
			{
				DatabaseManager.rollback("db");
			} catch (Exception ex){}
			throw e;
		}
	}
	
	/**
	 * Returns max(ID)+1 for the customer; with no rows the max is SQL NULL, getInt gives 0 and the
	 * result is 1, while existing IDs 1 to 4 give 5.
	 */
	private int getContactHistoryID() throws Exception
	{
		int contactHistoryID = 0;
		
		String statement = " select max(ID) from" +
						 "	 tblContactHistory" +
						 " where" +
						 "	 CustomerID = " + customerID;
		try {
			ResultSet rst = DatabaseManager.executeQuery("db_statement", statement);
			if(rst.next())
			{
				contactHistoryID = rst.getInt(1);
			}
			rst.close();
		} catch (Exception ex) { throw ex; }
		contactHistoryID++;
		
		return contactHistoryID;
	}
}
