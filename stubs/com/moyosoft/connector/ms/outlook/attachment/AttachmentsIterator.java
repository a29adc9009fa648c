/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): walks the attachments of a
 * mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

import java.util.Iterator;

public class AttachmentsIterator
{
	private final Iterator<OutlookAttachment> attachments;

	AttachmentsIterator(Iterator<OutlookAttachment> attachments)
	{
		this.attachments = attachments;
	}

	public boolean hasNext()
	{
		return attachments.hasNext();
	}

	public OutlookAttachment nextItem()
	{
		return attachments.next();
	}
}
