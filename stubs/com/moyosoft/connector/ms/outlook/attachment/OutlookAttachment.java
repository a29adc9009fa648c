/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): one attachment of a mail in
 * the stand-in mailbox; it holds the attached file's name, content id and content.
 */
package com.moyosoft.connector.ms.outlook.attachment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class OutlookAttachment
{
	private final String fileName;
	private final String contentId;
	private final byte[] content;

	public OutlookAttachment(String fileName, String contentId, byte[] content)
	{
		this.fileName = fileName;
		this.contentId = contentId;
		this.content = content;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getContentId()
	{
		return contentId;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void saveAsFile(File file)
	{
		try
		{
			Files.write(file.toPath(), content);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot save the attachment " + fileName + " as " + file, e);
		}
	}
}
