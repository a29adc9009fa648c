/*
 * Stand-in for the Moyosoft Java Outlook Connector (COM bridge to Microsoft Outlook): the attachments of a mail.
 */
package com.moyosoft.connector.ms.outlook.attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsCollection
{
	private final List<OutlookAttachment> attachments;

	public AttachmentsCollection(List<OutlookAttachment> attachments)
	{
		this.attachments = new ArrayList<OutlookAttachment>(attachments);
	}

	public AttachmentsIterator iterator()
	{
		return new AttachmentsIterator(attachments.iterator());
	}
}
