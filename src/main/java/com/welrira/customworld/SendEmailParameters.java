/*
 * Carries every setting needed to send one email: sender name and address list, to, cc and bcc
 * lists, subject, body text, an optional attachments Vector, an importance number, a standard
 * letter name, a useOutlook flag and a COM Dispatch account handle. Values are stored and returned
 * exactly as given, with no checks, so nulls and any int pass through unchanged. Callers either
 * fill everything through one of the two long constructors, which differ only in taking
 * attachments, or start from the empty constructor and use the setters.
 */
package com.welrira.customworld;

import com.moyosoft.connector.com.Dispatch;

import java.util.Vector;

class SendEmailParameters
{
    private String                  fromName = null;
    private String                  fromList = null;
    private String                  toList = null;
    private String                  ccList = null;
    private String                  bccList = null;
    private String                  subject = null;
    private String                  message = null;
    /**
     * Raw Vector whose element type is not fixed here; it stays null unless the second constructor
     * or setAttachments supplies one.
     */
    private Vector                          attachments = null;
    /**
     * Defaults to 0 and no range is enforced, so the meaning of each value rests with whoever
     * reads it.
     */
    private int                     importanceType = 0;
    private String standardLetterName = null;
    /**
     * Starts true, so an object built with the no-argument constructor selects the useOutlook path
     * until setUseOutlook(false) is called.
     */
    private boolean useOutlook = true;
    /**
     * COM handle for the account to send from; null unless a constructor argument or
     * setOutlookAccount sets it.
     */
    private Dispatch                        outlookAccount = null;
    
    public SendEmailParameters()
    {
    }

    /**
     * Same as the constructor below except that attachments is left null.
     */
    public SendEmailParameters(String _fromName, String _fromList, String _toList, String _ccList, String _bccList, String _subject, String _message, int _importanceType, String _standardLetterName, boolean _useOutlook, Dispatch _outlookAccount)
    {
        fromName = _fromName;
        fromList = _fromList;
        toList = _toList;
        ccList = _ccList;
        bccList = _bccList;
        subject = _subject;
        message = _message;
        importanceType = _importanceType;
        standardLetterName = _standardLetterName;
        useOutlook = _useOutlook;
        outlookAccount = _outlookAccount;
    }

    /**
     * Keeps the caller's Vector reference itself, so later changes the caller makes to that Vector
     * show up here.
     */
    public SendEmailParameters(String _fromName, String _fromList, String _toList, String _ccList, String _bccList, String _subject, String _message, Vector _attachments, int _importanceType, String _standardLetterName, boolean _useOutlook, Dispatch _outlookAccount)
    {
        fromName = _fromName;
        fromList = _fromList;
        toList = _toList;
        ccList = _ccList;
        bccList = _bccList;
        subject = _subject;
        message = _message;
        attachments = _attachments;
        importanceType = _importanceType;
        standardLetterName = _standardLetterName;
        useOutlook = _useOutlook;
        outlookAccount = _outlookAccount;
    }
    
    public void setFromName(String _fromName)
    {
        fromName = _fromName;
    }
    
    public void setFromList(String _fromList)
    {
        fromList = _fromList;
    }
    
    public void setToList(String _toList)
    {
        toList = _toList;
    }
    
    public void setCCList(String _ccList)
    {
        ccList = _ccList;
    }
    
    public void setBCCList(String _bccList)
    {
        bccList = _bccList;
    }
    
    public void setSubject(String _subject)
    {
        subject = _subject;
    }
    
    public void setMessage(String _message)
    {
        message = _message;
    }
    
    public void setAttachments(Vector _attachments)
    {
        attachments = _attachments;
    }
    
    public void setImportanceType(int _importanceType)
    {
        importanceType = _importanceType;
    }
    
    public void setStandardLetterName(String _standardLetterName)
    {
        standardLetterName = _standardLetterName;
    }
    
    public void setUseOutlook(boolean _useOutlook)
    {
        useOutlook = _useOutlook;
    }
    
    public void setOutlookAccount(Dispatch _outlookAccount)
    {
        outlookAccount = _outlookAccount;
    }
    
    public String getFromName()
    {
        return fromName;
    }

    public String getFromList()
    {
        return fromList;
    }

    public String getToList()
    {
        return toList;
    }

    public String getCCList()
    {
        return ccList;
    }

    public String getBCCList()
    {
        return bccList;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Returns the stored reference, which is null when no attachments were given.
     */
    public Vector getAttachments()
    {
        return attachments;
    }

    public int getImportanceType()
    {
        return importanceType;
    }

    public String getStandardLetterName()
    {
        return standardLetterName;
    }

    public boolean getUseOutlook()
    {
        return useOutlook;
    }

    public Dispatch getOutlookAccount()
    {
        return outlookAccount;
    }
}
