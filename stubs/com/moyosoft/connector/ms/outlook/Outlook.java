/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook), which needs Outlook running
 * on Windows. Here Outlook is a mailbox folder on disk:
 * - the folder is named by the system property customworld.outlook.folder (default: "Outlook" in the user's home
 *   folder); Outlook's folders are its sub-folders (Inbox, Outbox, Sent Items, Drafts and any others made there);
 * - a mail is one .eml (MIME) file, read and written with JavaMail;
 * - the current user is the system property customworld.outlook.user, "Name <address>" or a name (default: the
 *   login name);
 * - the accounts mails can be sent from are the system property customworld.outlook.accounts, a ";" separated
 *   list of "Name <address>" (default: the current user);
 * - a file signature.htm in the mailbox folder is the user's default signature, put in each new mail.
 */
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.recipient.OutlookRecipient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.internet.InternetAddress;

public class Outlook
{
	private static final String FOLDER_PROPERTY = "customworld.outlook.folder";
	private static final String USER_PROPERTY = "customworld.outlook.user";
	private static final String ACCOUNTS_PROPERTY = "customworld.outlook.accounts";

	private final File mailboxFolder;
	private final OutlookRecipient currentUser;
	private final List<OutlookRecipient> accounts = new ArrayList<OutlookRecipient>();

	public Outlook()
	{
		String folder = System.getProperty(FOLDER_PROPERTY, "").trim();
		if (folder.equals(""))
			mailboxFolder = new File(System.getProperty("user.home"), "Outlook");
		else
			mailboxFolder = new File(folder);
		for (FolderType type : FolderType.values())
		{
			File directory = new File(mailboxFolder, type.getFolderName());
			if (!directory.isDirectory() && !directory.mkdirs())
				throw new IllegalStateException("Cannot open the mailbox folder " + directory);
		}

		String user = System.getProperty(USER_PROPERTY, "").trim();
		if (user.equals(""))
			user = System.getProperty("user.name");
		currentUser = recipient(user);

		StringTokenizer t = new StringTokenizer(System.getProperty(ACCOUNTS_PROPERTY, ""), ";");
		while (t.hasMoreTokens())
		{
			String account = t.nextToken().trim();
			if (!account.equals(""))
				accounts.add(recipient(account));
		}
		if (accounts.isEmpty())
			accounts.add(currentUser);
	}

	// "Name <address>", "address" or a name alone (then the address is the login name at localhost)

	private static OutlookRecipient recipient(String text)
	{
		if (text.indexOf('@') >= 0)
		{
			try
			{
				InternetAddress address = new InternetAddress(text);
				String name = address.getPersonal();
				if (name == null || name.trim().equals(""))
					name = address.getAddress();
				return new OutlookRecipient(name, address.getAddress());
			}
			catch (Exception e)
			{
			}
		}
		return new OutlookRecipient(text, System.getProperty("user.name") + "@localhost");
	}

	public File getMailboxFolder()
	{
		return mailboxFolder;
	}

	public OutlookRecipient getCurrentUser()
	{
		return currentUser;
	}

	public OutlookFolder getDefaultFolder(FolderType type)
	{
		File directory = new File(mailboxFolder, type.getFolderName());
		directory.mkdirs();
		return new OutlookFolder(this, directory);
	}

	public FoldersCollection getFolders()
	{
		return new FoldersCollection(this, mailboxFolder);
	}

	// Application -> Session -> Accounts -> Count / Item(i) -> DisplayName, SmtpAddress, UserName

	public Dispatch getApplicationDispatch()
	{
		final Dispatch accountsDispatch = new Dispatch("Accounts")
		{
			@Override
			public Variant invokeGetter(String name)
			{
				if (name.equals("Count"))
					return new Variant(Integer.valueOf(accounts.size()));
				return super.invokeGetter(name);
			}

			@Override
			public Variant invokeMethod(String name, Variant[] arguments)
			{
				if (name.equals("Item"))
					return new Variant(accountDispatch(accounts.get(arguments[0].getInt() - 1)));
				return super.invokeMethod(name, arguments);
			}
		};
		final Dispatch sessionDispatch = new Dispatch("NameSpace")
		{
			@Override
			public Variant invokeGetter(String name)
			{
				if (name.equals("Accounts"))
					return new Variant(accountsDispatch);
				return super.invokeGetter(name);
			}
		};
		return new Dispatch("Application")
		{
			@Override
			public Variant invokeGetter(String name)
			{
				if (name.equals("Session"))
					return new Variant(sessionDispatch);
				return super.invokeGetter(name);
			}
		};
	}

	private static Dispatch accountDispatch(final OutlookRecipient account)
	{
		return new Dispatch("Account")
		{
			@Override
			public Variant invokeGetter(String name)
			{
				if (name.equals("DisplayName") || name.equals("UserName"))
					return new Variant(account.getName());
				if (name.equals("SmtpAddress"))
					return new Variant(account.getAddress());
				return super.invokeGetter(name);
			}
		};
	}
}
