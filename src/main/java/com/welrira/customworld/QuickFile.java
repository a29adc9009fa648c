/*
 * Wraps a remote XML-over-HTTP accounting API for clients, suppliers, sales invoices, purchase
 * invoices and payments, with one public static method per operation. Each operation first loads
 * and caches the account number, API key and application ID from tblParameters. It then takes a
 * submission number from IDGenerator, commits it, and hashes the account number, key and
 * submission number into the MD5 authentication value. It builds the request XML by string
 * concatenation and posts it through sendRequest. It parses the reply with a DOCTYPE-rejecting
 * parser and throws an Exception carrying any Error texts. Otherwise it pulls one result element
 * out of the reply: a new ID as a String, or a deletion count or update flag turned into a
 * boolean.
 */
package com.welrira.customworld;

import com.welrira.utils.StringManager;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds no instance state: every member is static, so the cached credentials below are shared by
 * every caller of these methods for as long as the class stays loaded.
 */
public class QuickFile {

    /**
     * Credential cache filled lazily by getAPIDetails. The three values go into every request
     * header, and the first two also feed the MD5 value. They keep their trimmed database values
     * between calls, so a change in tblParameters is not seen while all three stay non-empty.
     */
    private static String accountNumber = null;
    private static String apiKey = null;
    private static String applicationID = null;
    /**
     * Constant true, so sendRequest prints every outgoing request and every raw reply to standard
     * output, including the account number, application ID and MD5 value carried in each header.
     */
    private static final boolean showXML = true;

    /**
     * Loads the three credentials only when at least one of them is missing. Every public method
     * calls this before getMD5Value, because the hash and the request header read these static
     * fields directly.
     */
    private static void getAPIDetails() throws Exception {
        // A null or empty value in any one field reloads all three. A column that trims to ""
        // passes the null checks below, is placed in the request as an empty element, and causes a
        // fresh query on every later call.
        if (accountNumber == null || accountNumber.equals("") || apiKey == null || apiKey.equals("") || applicationID == null || applicationID.equals("")) {
            String query = " select QuickFileAccountNumber, "
                    + "       QuickFileAPIKey, "
                    + "       QuickFileApplicationID "
                    + "from   tblParameters "
                    + "where  ID = 1";
            try {
                // Reads only the first row under the statement name db_statement4. The where
                // clause restricts the query to the parameter row with ID = 1, and columns 1 to 3
                // map to account number, key and application ID in select order.
                ResultSet resultSet = DatabaseManager.executeQuery("db_statement4", query);
                if (resultSet.next()) {
                    accountNumber = resultSet.getString(1);
                    apiKey = resultSet.getString(2);
                    applicationID = resultSet.getString(3);
                    // Each column is trimmed separately, and only when not null, so surrounding
                    // spaces stored in the table never reach the header or the hash input.
                    if (accountNumber != null) {
                        accountNumber = accountNumber.trim();
                    }
                    if (apiKey != null) {
                        apiKey = apiKey.trim();
                    }
                    if (applicationID != null) {
                        applicationID = applicationID.trim();
                    }
                }
                // Close is reached only when next and the getString calls succeed; an exception
                // from them goes straight to the catch block, which rethrows it unchanged.
                resultSet.close();
            } catch (Exception ex) {
                throw ex;
            }
            // These checks run after the query even when it found no row. A missing row leaves the
            // fields as they were, which on first use means null, so the first check throws. The
            // three checks are ordered, so only the first missing value is reported.
            if (accountNumber == null) {
                throw new Exception("No Quick File account number found");
            }
            if (apiKey == null) {
                throw new Exception("No Quick File API key found");
            }
            if (applicationID == null) {
                throw new Exception("No Quick File application ID");
            }
        }
    }

    /**
     * Builds the authentication hash from the cached account number, the API key and this
     * request's submission number. Because the submission number changes per request, each request
     * carries a different MD5 value.
     */
    private static String getMD5Value(String submissionNumber) throws Exception {
        // Plain concatenation with no separator. If this ran before getAPIDetails had set the
        // fields, a null field would be rendered as the four letters null in the hashed text.
        String plainText = accountNumber + apiKey + submissionNumber;
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.reset();
        // getBytes() with no argument encodes with the platform default charset, so non-ASCII
        // characters in the key or account number hash differently on machines with different
        // defaults.
        m.update(plainText.getBytes());
        byte[] digest = m.digest();
        // Signum 1 makes the 16-byte digest a positive number, so toString(16) never yields a
        // leading minus sign, even when the first digest byte has its high bit set.
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        // BigInteger.toString drops leading zeros, so a digest starting with byte 0x0a gives 31
        // hex digits beginning with a. The value is therefore handed to padStringLeft with width
        // 32 and fill character '0'. The hex digits are already lower case, so toLowerCase changes
        // nothing here.
        return StringManager.padStringLeft(hashtext.toLowerCase(), 32, '0');
    }

    /**
     * Posts one XML document to the configured endpoint and returns the whole reply body as a
     * String. It opens a new connection on each call and keeps no state between calls.
     */
    private static String sendRequest(String xmlRequest) throws Exception {
        if (showXML) {
            System.out.println(xmlRequest);
        }
        String result = null;
        try {
            // The endpoint comes from Params.quickFileURL on every call. A malformed value makes
            // the URL constructor throw before any connection is opened.
            URL url = new URL(Params.quickFileURL);
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            // Enabling output is what lets a request body be written. For an HTTP connection this
            // turns the request into a POST.
            con.setDoOutput(true);
            con.setConnectTimeout(20000);                //setting consection timeout to 20 secs
            // The read timeout is also 20 seconds. If no data arrives within that time while
            // reading the reply, a SocketTimeoutException is thrown to the caller.
            con.setReadTimeout(20000);
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            // The content type names no charset, and the writer below uses the platform default
            // encoding, so the bytes sent depend on the default charset of the running JVM.
            con.setRequestProperty("Content-Type", "text/xml");
            OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
            writer.write(xmlRequest);
            writer.flush();
            // The body must be fully written and the stream closed before getInputStream is
            // called. For HTTP, getInputStream sends the request and throws an IOException when
            // the server answers with an error status.
            writer.close();
            // The reader decodes the reply with the platform default charset, matching the
            // encoding used for the request.
            InputStreamReader reader = new InputStreamReader(con.getInputStream());
            StringBuilder buf = new StringBuilder();
            char[] cbuf = new char[2048];
            int num;
            // Reads in 2048-character chunks until read returns -1 at end of stream. Only the num
            // characters filled on each pass are appended, so a short final chunk adds no stale
            // buffer contents.
            while (-1 != (num = reader.read(cbuf))) {
                buf.append(cbuf, 0, num);
            }
            result = buf.toString();
        } catch (Exception ex) {
            throw ex;
        }
        if (showXML) {
            System.out.println(result);
        }
        return result;
    }

    private static DocumentBuilder newDocumentBuilder() throws Exception {
        // A new factory and builder are made for each reply. A parser that lacks the doctype
        // feature makes setFeature throw ParserConfigurationException. Because the builder is
        // created only after sendRequest returns, that failure would surface after the remote side
        // has already handled the request.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // responses need no DTDs, so external entities are never resolved
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // With expansion off, any entity reference is kept as its own node rather than being
        // replaced by its text. Replies that contain a DOCTYPE are rejected outright by the
        // feature set above.
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    /**
     * Creates a client record remotely and returns its new ID. When a contact block was sent and
     * the reply holds a contact ID, the two are returned joined as clientID|contactID. All null
     * text fields are sent as empty elements.
     */
    public static String createCustomer(String customerAccountNumber, String customerName, String addressLine1, String addressLine2, String addressLine3, String addressTown, String addressPostcode, String firstName, String surname, String telephone, String email) throws Exception {
        String clientID = "";
        String clientContactID = "";
        try {
            // Must come first: getMD5Value and the header below read the cached credentials that
            // this call fills.
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                // The submission number comes from IDGenerator under the keys QuickFile and
                // SubmissionNumber. It is passed to padStringLeft with width 6 and fill character
                // '0', and this same string is both hashed and placed in the SubmissionNumber
                // element.
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                // The commit happens before the request is built or sent. A later network, parse
                // or error-reply failure does not reach the rollback in the catch below, which
                // runs only if taking the reference, hashing or committing throws.
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                // A failure in the rollback itself is swallowed, so the caller sees the original
                // exception rather than the rollback error.
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The sentinel texts No Email and No E mail, matched without regard to case, are
            // turned into an empty email. An empty email is what later leaves the ClientContacts
            // block out of the request.
            if (email != null) {
                if (email.equalsIgnoreCase("No Email") || email.equalsIgnoreCase("No E mail")) {
                    email = "";
                }
            }
            // Every customer field from here on follows one rule: a null becomes "", and anything
            // else goes through StringManager.XMLStringFormat before it is placed between tags.
            // The account number is formatted once and then reused as both AccountReference and
            // the contact Password.
            if (customerAccountNumber != null) {
                customerAccountNumber = StringManager.XMLStringFormat(customerAccountNumber);
            } else {
                customerAccountNumber = "";
            }
            if (customerName != null) {
                customerName = StringManager.XMLStringFormat(customerName);
            } else {
                customerName = "";
            }
            if (addressLine1 != null) {
                addressLine1 = StringManager.XMLStringFormat(addressLine1);
            } else {
                addressLine1 = "";
            }
            if (addressLine2 != null) {
                addressLine2 = StringManager.XMLStringFormat(addressLine2);
            } else {
                addressLine2 = "";
            }
            if (addressLine3 != null) {
                addressLine3 = StringManager.XMLStringFormat(addressLine3);
            } else {
                addressLine3 = "";
            }
            if (addressTown != null) {
                addressTown = StringManager.XMLStringFormat(addressTown);
            } else {
                addressTown = "";
            }
            if (addressPostcode != null) {
                addressPostcode = StringManager.XMLStringFormat(addressPostcode);
            } else {
                addressPostcode = "";
            }
            if (firstName != null) {
                firstName = StringManager.XMLStringFormat(firstName);
            } else {
                firstName = "";
            }
            if (surname != null) {
                surname = StringManager.XMLStringFormat(surname);
            } else {
                surname = "";
            }
            if (telephone != null) {
                telephone = StringManager.XMLStringFormat(telephone);
            } else {
                telephone = "";
            }
            if (email != null) {
                email = StringManager.XMLStringFormat(email);
            } else {
                email = "";
            }
            // Country GB, currency GBP and send method SNAILMAIL are fixed in the template, and
            // TestMode is false, so no argument changes them. The header layout is the same one
            // every method in this class sends.
            String request = "  <Client_Create xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Client_Create.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <ClientDetails>\n" +
                    "        <CompanyName>" + customerName + "</CompanyName>\n" +
                    "        <AccountReference>" + customerAccountNumber + "</AccountReference>\n" +
                    "        <AddressLine1>" + addressLine1 + "</AddressLine1>\n" +
                    "        <AddressLine2>" + addressLine2 + "</AddressLine2>\n" +
                    "        <AddressLine3>" + addressLine3 + "</AddressLine3>\n" +
                    "        <Town>" + addressTown + "</Town>\n" +
                    "        <CountryISO>GB</CountryISO>\n" +
                    "        <Postcode>" + addressPostcode + "</Postcode>\n" +
                    "        <Preferences>\n" +
                    "          <DefaultSendMethod>SNAILMAIL</DefaultSendMethod>\n" +
                    "          <DefaultCurrency>GBP</DefaultCurrency>\n" +
                    "        </Preferences>\n" +
                    "      </ClientDetails>\n";
            // The contact block is added only for a non-empty email. The null test always passes
            // at this point, because null was already turned into "" above. Without an email,
            // first name, surname and telephone are formatted but never sent.
            if (email != null) {
                if (!email.equals("")) {
                    request = request + "      <ClientContacts>\n" +
                            "        <DefaultContact>\n" +
                            "          <FirstName>" + firstName + "</FirstName>\n" +
                            "          <Surname>" + surname + "</Surname>\n" +
                            "          <Telephone>" + telephone + "</Telephone>\n" +
                            "          <Email>" + email + "</Email>\n" +
                            "          <Password>" + customerAccountNumber + "</Password>\n" +
                            "        </DefaultContact>\n" +
                            "      </ClientContacts>\n";
                }
            }
            request = request + "    </Body>\n" +
                                "  </Client_Create>\n";
            // The request body is complete only after the closing Body and Client_Create tags are
            // appended, so nothing may be added to request after this point.
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            // Parses the reply from the returned String through a character stream, so no encoding
            // detection is done on the already-decoded text.
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            // Normalizing merges adjacent text nodes, so getFirstChild().getNodeValue() below
            // returns a whole element text instead of only its first fragment.
            document.getDocumentElement().normalize();
            // getElementsByTagName searches the whole document in document order. Every Errors
            // element found contributes at most its first Error child's text, and any further
            // Error elements inside the same Errors are not read.
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        // A newline goes only between messages. For example, two Errors elements
                        // whose first Error texts are A and B produce the exception message A, a
                        // newline, then B.
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            // Any collected error text aborts the method before the result elements are read, so
            // error replies never yield an ID.
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            // A reply without a Client_Create element leaves element null, and the following
            // getElementsByTagName call then throws a NullPointerException to the caller.
            nodeList = document.getElementsByTagName("Client_Create");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            // Takes the text of the first ClientID under Client_Create. If the element is missing
            // or empty, clientID stays "" and the method returns "" rather than throwing.
            NodeList client = element.getElementsByTagName("ClientID");
            Element clientElement = (Element)client.item(0);
            if (clientElement != null) {
                if (clientElement.getFirstChild() != null) {
                    clientID = clientElement.getFirstChild().getNodeValue();
                }
            }
            NodeList clientContactIDList = document.getElementsByTagName("ClientContactIDs");
            for (int i = 0; i < clientContactIDList.getLength(); i++) {
                Element clientContactIDElement = (Element)clientContactIDList.item(i);
                NodeList clientContactList = clientContactIDElement.getElementsByTagName("ClientContact");
                for (int j = 0; j < clientContactList.getLength(); j++) {
                    Element clientContactElement = (Element)clientContactList.item(j);
                    NodeList contactIDList = element.getElementsByTagName("ClientContactID");
                    Element contactIDElement = (Element)contactIDList.item(0);
                    if (contactIDElement != null) {
                        if (contactIDElement.getFirstChild() != null) {
                            clientContactID = contactIDElement.getFirstChild().getNodeValue();
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // With clientID 12345 and contact ID 678 the result is 12345|678. With no contact ID it is
        // just 12345, so callers split on the pipe character and may find a single part.
        String retVal = clientID;
        if (!clientContactID.equals("")) {
            retVal = retVal + "|" + clientContactID;
        }
        return retVal;
    }

    /**
     * Sends a full replacement of a client's details for the given clientID. It returns true only
     * when the reply reports the update as done, and false when the flag is missing or not true.
     */
    public static boolean updateCustomer(String clientID, String clientContactID, String customerAccountNumber, String customerName, String addressLine1, String addressLine2, String addressLine3, String addressTown, String addressPostcode, String firstName, String surname, String telephone, String email) throws Exception {
        boolean retVal = false;
        try {
            // As in createCustomer, the credentials must be loaded before the hash can be
            // computed.
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                // Each call consumes a new submission number, which is committed before the
                // request goes out, even if the update later fails.
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The same sentinel rule as createCustomer applies: No Email or No E mail, in any
            // case, empties the email and so drops the contact block, together with the
            // clientContactID argument.
            if (email != null) {
                if (email.equalsIgnoreCase("No Email") || email.equalsIgnoreCase("No E mail")) {
                    email = "";
                }
            }
            if (customerAccountNumber != null) {
                customerAccountNumber = StringManager.XMLStringFormat(customerAccountNumber);
            } else {
                customerAccountNumber = "";
            }
            if (customerName != null) {
                customerName = StringManager.XMLStringFormat(customerName);
            } else {
                customerName = "";
            }
            if (addressLine1 != null) {
                addressLine1 = StringManager.XMLStringFormat(addressLine1);
            } else {
                addressLine1 = "";
            }
            if (addressLine2 != null) {
                addressLine2 = StringManager.XMLStringFormat(addressLine2);
            } else {
                addressLine2 = "";
            }
            if (addressLine3 != null) {
                addressLine3 = StringManager.XMLStringFormat(addressLine3);
            } else {
                addressLine3 = "";
            }
            if (addressTown != null) {
                addressTown = StringManager.XMLStringFormat(addressTown);
            } else {
                addressTown = "";
            }
            if (addressPostcode != null) {
                addressPostcode = StringManager.XMLStringFormat(addressPostcode);
            } else {
                addressPostcode = "";
            }
            if (firstName != null) {
                firstName = StringManager.XMLStringFormat(firstName);
            } else {
                firstName = "";
            }
            if (surname != null) {
                surname = StringManager.XMLStringFormat(surname);
            } else {
                surname = "";
            }
            if (telephone != null) {
                telephone = StringManager.XMLStringFormat(telephone);
            } else {
                telephone = "";
            }
            if (email != null) {
                email = StringManager.XMLStringFormat(email);
            } else {
                email = "";
            }
            // clientID is inserted as given, without the XMLStringFormat step applied to the
            // descriptive fields, so it must already be valid element text.
            String request = "  <Client_Update xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Client_Update.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <ClientDetails>\n" +
                    "        <ClientID>" + clientID + "</ClientID>\n" +
                    "        <CompanyName>" + customerName + "</CompanyName>\n" +
                    "        <AccountReference>" + customerAccountNumber + "</AccountReference>\n" +
                    "        <AddressLine1>" + addressLine1 + "</AddressLine1>\n" +
                    "        <AddressLine2>" + addressLine2 + "</AddressLine2>\n" +
                    "        <AddressLine3>" + addressLine3 + "</AddressLine3>\n" +
                    "        <Town>" + addressTown + "</Town>\n" +
                    "        <CountryISO>GB</CountryISO>\n" +
                    "        <Postcode>" + addressPostcode + "</Postcode>\n" +
                    "        <Preferences>\n" +
                    "          <DefaultSendMethod>SNAILMAIL</DefaultSendMethod>\n" +
                    "          <DefaultCurrency>GBP</DefaultCurrency>\n" +
                    "        </Preferences>\n" +
                    "      </ClientDetails>\n";
            // clientContactID is sent only inside this block, so an update without an email cannot
            // change the existing contact.
            if (email != null) {
                if (!email.equals("")) {
                    request = request + "      <ClientContacts>\n" +
                            "        <DefaultContact>\n" +
                            "          <ClientContactID>" + clientContactID + "</ClientContactID>\n" +
                            "          <FirstName>" + firstName + "</FirstName>\n" +
                            "          <Surname>" + surname + "</Surname>\n" +
                            "          <Telephone>" + telephone + "</Telephone>\n" +
                            "          <Email>" + email + "</Email>\n" +
                            "          <Password>" + customerAccountNumber + "</Password>\n" +
                            "        </DefaultContact>\n" +
                            "      </ClientContacts>\n";
                }
            }
            request = request + "    </Body>\n" +
                                "  </Client_Update>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            // As in the create methods, a reply missing the Client_Update element makes element
            // null, and the next call throws a NullPointerException.
            nodeList = document.getElementsByTagName("Client_Update");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            NodeList clientDetailsUpdated = element.getElementsByTagName("ClientDetailsUpdated");
            Element clientUpdatedElement = (Element)clientDetailsUpdated.item(0);
            if (clientUpdatedElement != null) {
                if (clientUpdatedElement.getFirstChild() != null) {
                    String status = clientUpdatedElement.getFirstChild().getNodeValue();
                    // The flag text is compared without regard to case, so True, TRUE and true all
                    // give true. Any other text, or an empty or missing element, leaves retVal
                    // false.
                    if (status.equalsIgnoreCase("True")) {
                        retVal = true;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return retVal;
    }

    /**
     * Deletes the client with the given ID. It returns true when the reply reports more than zero
     * deleted records, and throws when the reply carries an error text.
     */
    public static boolean deleteCustomer(String customerClientID) throws Exception {
        boolean retVal = false;
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The client ID is the only body value, and it is inserted unchanged, without
            // XMLStringFormat.
            String request = "  <Client_Delete xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Client_Delete.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <ClientDetails>\n" +
                    "        <ClientID>" + customerClientID + "</ClientID>\n" +
                    "      </ClientDetails>\n" +
                    "    </Body>\n" +
                    "  </Client_Delete>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Client_Delete");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            // Only the first ClientDetailsDeleted under Client_Delete is read. If it is missing or
            // empty, the method returns false without throwing.
            NodeList clientDetailsDeleted = element.getElementsByTagName("ClientDetailsDeleted");
            Element clientDeletedElement = (Element)clientDetailsDeleted.item(0);
            if (clientDeletedElement != null) {
                if (clientDeletedElement.getFirstChild() != null) {
                    String numDeleted = clientDeletedElement.getFirstChild().getNodeValue();
                    // The count must be a plain integer. A value of 0 gives false, 1 gives true,
                    // and non-numeric text makes Integer.parseInt throw a NumberFormatException
                    // that propagates to the caller.
                    if (Integer.parseInt(numDeleted) > 0) {
                        retVal = true;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return retVal;
    }

    /**
     * Sends a client lookup and checks the reply for errors only. Nothing from a successful reply
     * is returned or stored, so the details are visible only in the console output of sendRequest.
     */
    public static void getCustomerDetails(String customerClientID) throws Exception {
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // ClientID sits directly under Body here, not inside a ClientDetails element as in the
            // update and delete requests.
            String request = "  <Client_Get xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Client_Get.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <ClientID>" + customerClientID + "</ClientID>\n" +
                    "    </Body>\n" +
                    "  </Client_Get>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            // The method ends normally when no Error text was found, which is the only success
            // signal it gives.
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Creates a sales invoice for a client from the given lines and returns the new InvoiceID, or
     * "" when the reply has none. Invoice type, currency and language are fixed in the template.
     */
    public static String createInvoice(String customerClientID, String invoiceNumber, String purchaseReference, String issueDate, Vector<QuickFileInvoiceLine> invoiceLines, String termDays) throws Exception {
        String invoiceID = "";
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // Unlike the customer methods, invoiceNumber, purchaseReference, issueDate and
            // termDays are inserted unchanged, with no null replacement or XMLStringFormat step; a
            // null argument appears as the text null.
            String request = "  <Invoice_Create xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Invoice_Create.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <InvoiceData>\n" +
                    "        <InvoiceType>INVOICE</InvoiceType>\n" +
                    "        <ClientID>" + customerClientID + "</ClientID>\n" +
                    "        <Currency>GBP</Currency>\n" +
                    "        <TermDays>" + termDays + "</TermDays>\n" +
                    "        <Language>en</Language>\n" +
                    "        <SingleInvoiceData>\n" +
                    "          <InvoiceNumber>" + invoiceNumber + "</InvoiceNumber>\n" +
                    "          <PurchaseReference>" + purchaseReference + "</PurchaseReference>\n" +
                    "          <IssueDate>" + issueDate + "</IssueDate>\n" +
                    "        </SingleInvoiceData>\n" +
                    "        <InvoiceLines>\n" +
                    "          <ItemLines>\n";
            // Each vector element adds one ItemLine, in vector order. An empty vector sends an
            // empty ItemLines element, and a null vector throws a NullPointerException on size()
            // after the submission number has already been committed.
            for (int i = 0; i < invoiceLines.size(); i++) {
                QuickFileInvoiceLine invoiceLine = invoiceLines.elementAt(i);
                // ItemID is fixed at 0 and the tax name at VAT. The getter results are turned into
                // text by string concatenation, so their exact format, such as decimal places,
                // comes from whatever those getters return.
                request = request + "            <ItemLine>\n" +
                        "              <ItemID>0</ItemID>\n" +
                        "              <ItemName>" + invoiceLine.getItemName() + "</ItemName>\n" +
                        "              <ItemDescription>" + invoiceLine.getItemDescription() + "</ItemDescription>\n" +
                        "              <ItemNominalCode>" + invoiceLine.getItemNominalCode() + "</ItemNominalCode>\n" +
                        "              <Tax1>\n" +
                        "                <TaxName>VAT</TaxName>\n" +
                        "                <TaxPercentage>" + invoiceLine.getVATRate() + "</TaxPercentage>\n" +
                        "              </Tax1>\n" +
                        "              <UnitCost>" + invoiceLine.getItemUnitCost() + "</UnitCost>\n" +
                        "              <Qty>" + invoiceLine.getItemQuantity() + "</Qty>\n" +
                        "            </ItemLine>\n";
            }
            // These closing tags must match the opening InvoiceData, InvoiceLines and ItemLines in
            // order, or the server receives malformed XML.
            request = request + "          </ItemLines>\n" +
                    "        </InvoiceLines>\n" +
                    "      </InvoiceData>\n" +
                    "    </Body>\n" +
                    "  </Invoice_Create>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            // Reading the result follows the same pattern as the other create methods. A missing
            // Invoice_Create element makes element null, and the next lookup throws.
            nodeList = document.getElementsByTagName("Invoice_Create");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            NodeList invoice = element.getElementsByTagName("InvoiceID");
            Element invoiceElement = (Element)invoice.item(0);
            if (invoiceElement != null) {
                if (invoiceElement.getFirstChild() != null) {
                    // Only the first InvoiceID under Invoice_Create is used. An empty or missing
                    // element leaves the returned ID as "".
                    invoiceID = invoiceElement.getFirstChild().getNodeValue();
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return invoiceID;
    }

    /**
     * Deletes one sales invoice by ID. It returns true when the reply reports more than zero
     * invoices deleted, and false when the count is zero or missing.
     */
    public static boolean deleteInvoice(String invoiceID ) throws Exception {
        boolean retVal = false;
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The invoice ID is wrapped in InvoiceDetails and inserted unchanged.
            String request = "  <Invoice_Delete xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Invoice_Delete.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <InvoiceDetails>\n" +
                    "        <InvoiceID>" + invoiceID + "</InvoiceID>\n" +
                    "      </InvoiceDetails>\n" +
                    "    </Body>\n" +
                    "  </Invoice_Delete>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Invoice_Delete");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            // The count element is InvoicesDeleted, not the InvoiceDetailsDeleted form the local
            // variable name suggests, so both must follow the reply's element name if it changes.
            NodeList invoiceDetailsDeleted = element.getElementsByTagName("InvoicesDeleted");
            Element invoiceDeletedElement = (Element)invoiceDetailsDeleted.item(0);
            if (invoiceDeletedElement != null) {
                if (invoiceDeletedElement.getFirstChild() != null) {
                    String numDeleted = invoiceDeletedElement.getFirstChild().getNodeValue();
                    // As in deleteCustomer, non-numeric count text throws a NumberFormatException
                    // out of the method.
                    if (Integer.parseInt(numDeleted) > 0) {
                        retVal = true;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return retVal;
    }

    /**
     * Records a payment against a sales invoice and returns the new PaymentID, or "" when the
     * reply has none. Designation CLIENT, type PAYMENT and currency GBP are fixed.
     */
    public static String createInvoicePayment(String customerClientID, String invoiceID, String paymentDate, float paymentAmount, String paymentMethod, String bankNominalCode) throws Exception {
        String paymentID = "";
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // paymentAmount is a float, and concatenation renders it with Float.toString: 12.5f
            // becomes 12.5, 100f becomes 100.0, and a value of 10000000f or more becomes
            // scientific text such as 1.0E7. The other values are inserted unchanged.
            String request = "  <Payment_Create xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Payment_Create.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <PaymentDetails>\n" +
                    "        <Designation>CLIENT</Designation>\n" +
                    "        <PaymentType>PAYMENT</PaymentType>\n" +
                    "        <PaymentDate>" + paymentDate + "</PaymentDate>\n" +
                    "        <InvoiceID>" + invoiceID + "</InvoiceID>\n" +
                    "        <ClientID>" + customerClientID + "</ClientID>\n" +
                    "        <Amount>" + paymentAmount + "</Amount>\n" +
                    "        <Currency>GBP</Currency>\n" +
                    "        <PayMethod>" + paymentMethod + "</PayMethod>\n" +
                    "        <BankNominalCode>" + bankNominalCode + "</BankNominalCode>\n" +
                    "      </PaymentDetails>\n" +
                    "    </Body>\n" +
                    "  </Payment_Create>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            // A reply missing the Payment_Create element makes element null, and the next lookup
            // throws a NullPointerException.
            nodeList = document.getElementsByTagName("Payment_Create");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            NodeList payment = element.getElementsByTagName("PaymentID");
            Element paymentElement = (Element)payment.item(0);
            if (paymentElement != null) {
                if (paymentElement.getFirstChild() != null) {
                    // Only the first PaymentID under Payment_Create is used. Without one, the
                    // method returns "" rather than throwing.
                    paymentID = paymentElement.getFirstChild().getNodeValue();
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return paymentID;
    }

    /**
     * Deletes one payment by ID. It returns true only when the reply's PaymentsDeleted count is
     * above zero.
     */
    public static boolean deleteInvoicePayment(String paymentID ) throws Exception {
        boolean retVal = false;
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The payment ID is the only body value, inserted unchanged inside PaymentDetails.
            String request = "  <Payment_Delete xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Payment_Delete.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <PaymentDetails>\n" +
                    "        <PaymentID>" + paymentID + "</PaymentID>\n" +
                    "      </PaymentDetails>\n" +
                    "    </Body>\n" +
                    "  </Payment_Delete>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Payment_Delete");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            NodeList paymentDetailsDeleted = element.getElementsByTagName("PaymentsDeleted");
            Element paymentDeletedElement = (Element)paymentDetailsDeleted.item(0);
            if (paymentDeletedElement != null) {
                if (paymentDeletedElement.getFirstChild() != null) {
                    String numDeleted = paymentDeletedElement.getFirstChild().getNodeValue();
                    // The count text goes through Integer.parseInt. For example, 1 yields true,
                    // while 0 or a missing element yields false.
                    if (Integer.parseInt(numDeleted) > 0) {
                        retVal = true;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return retVal;
    }

    /**
     * Creates a purchase invoice from a supplier and returns the new PurchaseID. invoiceDate is
     * sent as ReceiptDate and invoiceNumber as SupplierReference, and the currency is fixed at
     * GBP.
     */
    public static String createSupplierInvoice(String supplierID, String invoiceNumber, String invoiceDate, Vector<QuickFilePurchaseLine> invoiceLines, String termDays) throws Exception {
        String invoiceID = "";
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The supplier ID, date, term days and reference are inserted unchanged, with no null
            // or XMLStringFormat handling.
            String request = "  <Purchase_Create xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Purchase_Create.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <PurchaseData>\n" +
                    "        <SupplierID>" + supplierID + "</SupplierID>\n" +
                    "        <ReceiptDate>" + invoiceDate + "</ReceiptDate>\n" +
                    "        <TermDays>" + termDays + "</TermDays>\n" +
                    "        <Currency>GBP</Currency>\n" +
                    "        <SupplierReference>" + invoiceNumber + "</SupplierReference>\n" +
                    "        <InvoiceLines>\n";
            // Each purchase line sends a nominal code, description, subtotal and VAT rate, in
            // vector order. Unlike sales lines, there is no quantity or unit cost. A null vector
            // throws on size() after the submission number is committed.
            for (int i = 0; i < invoiceLines.size(); i++) {
                QuickFilePurchaseLine invoiceLine = invoiceLines.elementAt(i);
                request = request + "          <ItemLine>\n" +
                        "            <ItemNominalCode>" + invoiceLine.getItemNominalCode() + "</ItemNominalCode>\n" +
                        "            <ItemDescription>" + invoiceLine.getItemDescription() + "</ItemDescription>\n" +
                        "            <SubTotal>" + invoiceLine.getItemSubTotal() + "</SubTotal>\n" +
                        "            <VatRate>" + invoiceLine.getVATRate() + "</VatRate>\n" +
                        "          </ItemLine>\n";
            }
            // ItemLine elements here sit directly inside InvoiceLines, without the ItemLines
            // wrapper used by createInvoice.
            request = request + "        </InvoiceLines>\n" +
                    "      </PurchaseData>\n" +
                    "    </Body>\n" +
                    "  </Purchase_Create>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Purchase_Create");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            // The ID is read from the PurchaseID element under Purchase_Create and returned as the
            // invoice ID. A missing or empty element gives "".
            NodeList purchase = element.getElementsByTagName("PurchaseID");
            Element purchaseElement = (Element)purchase.item(0);
            if (purchaseElement != null) {
                if (purchaseElement.getFirstChild() != null) {
                    invoiceID = purchaseElement.getFirstChild().getNodeValue();
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return invoiceID;
    }

    /**
     * Deletes one purchase invoice by its PurchaseID. It returns true when the reply's
     * PurchasesDeleted count is above zero.
     */
    public static boolean deleteSupplierInvoice(String invoiceID ) throws Exception {
        boolean retVal = false;
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The ID is sent as PurchaseID inside PurchaseDetails and inserted unchanged.
            String request = "  <Purchase_Delete xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Purchase_Delete.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <PurchaseDetails>\n" +
                    "        <PurchaseID>" + invoiceID + "</PurchaseID>\n" +
                    "      </PurchaseDetails>\n" +
                    "    </Body>\n" +
                    "  </Purchase_Delete>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Purchase_Delete");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            // Only the first PurchasesDeleted under Purchase_Delete is read. If it is absent, the
            // method returns false without throwing.
            NodeList purchaseDetailsDeleted = element.getElementsByTagName("PurchasesDeleted");
            Element purchaseDeletedElement = (Element)purchaseDetailsDeleted.item(0);
            if (purchaseDeletedElement != null) {
                if (purchaseDeletedElement.getFirstChild() != null) {
                    String numDeleted = purchaseDeletedElement.getFirstChild().getNodeValue();
                    // Non-numeric count text throws a NumberFormatException. For example, 0
                    // returns false and 2 returns true.
                    if (Integer.parseInt(numDeleted) > 0) {
                        retVal = true;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return retVal;
    }

    /**
     * Creates a supplier record with name and address only and returns the new SupplierID, or ""
     * when the reply has none. Country GB and currency GBP are fixed.
     */
    public static String createSupplier(String companyName, String addressLine1, String addressLine2, String addressLine3, String addressTown, String addressPostcode) throws Exception {
        String supplierID = "";
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The six descriptive fields follow the customer rule: a null becomes "", and other
            // values go through XMLStringFormat before being placed between tags.
            if (companyName != null) {
                companyName = StringManager.XMLStringFormat(companyName);
            } else {
                companyName = "";
            }
            if (addressLine1 != null) {
                addressLine1 = StringManager.XMLStringFormat(addressLine1);
            } else {
                addressLine1 = "";
            }
            if (addressLine2 != null) {
                addressLine2 = StringManager.XMLStringFormat(addressLine2);
            } else {
                addressLine2 = "";
            }
            if (addressLine3 != null) {
                addressLine3 = StringManager.XMLStringFormat(addressLine3);
            } else {
                addressLine3 = "";
            }
            if (addressTown != null) {
                addressTown = StringManager.XMLStringFormat(addressTown);
            } else {
                addressTown = "";
            }
            if (addressPostcode != null) {
                addressPostcode = StringManager.XMLStringFormat(addressPostcode);
            } else {
                addressPostcode = "";
            }
            // Unlike Client_Create, the supplier template has no contact block, account reference
            // or send method, so no email or telephone can be sent from here.
            String request = "  <Supplier_Create xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Supplier_Create.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <SupplierDetails>\n" +
                    "        <CompanyName>" + companyName + "</CompanyName>\n" +
                    "        <AddressLine1>" + addressLine1 + "</AddressLine1>\n" +
                    "        <AddressLine2>" + addressLine2 + "</AddressLine2>\n" +
                    "        <AddressLine3>" + addressLine3 + "</AddressLine3>\n" +
                    "        <Town>" + addressTown + "</Town>\n" +
                    "        <CountryISO>GB</CountryISO>\n" +
                    "        <Postcode>" + addressPostcode + "</Postcode>\n" +
                    "        <Preferences>\n" +
                    "          <DefaultCurrency>GBP</DefaultCurrency>\n" +
                    "        </Preferences>\n" +
                    "      </SupplierDetails>\n" +
                    "    </Body>\n" +
                    "  </Supplier_Create>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Supplier_Create");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            // Only the first SupplierID under Supplier_Create is used, and a reply missing
            // Supplier_Create makes element null so that the lookup throws.
            NodeList supplier = element.getElementsByTagName("SupplierID");
            Element supplierElement = (Element)supplier.item(0);
            if (supplierElement != null) {
                if (supplierElement.getFirstChild() != null) {
                    supplierID = supplierElement.getFirstChild().getNodeValue();
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return supplierID;
    }

    /**
     * Deletes one supplier by ID. It returns true when the reply's SupplierDetailsDeleted count is
     * above zero, and throws on any reported error text.
     */
    public static boolean deleteSupplier(String supplierID) throws Exception {
        boolean retVal = false;
        try {
            getAPIDetails();
            String submissionNumber = "";
            String md5Value = "";
            try {
                submissionNumber = StringManager.padStringLeft("" + IDGenerator.getReference("QuickFile", "SubmissionNumber"), 6, '0');
                md5Value = getMD5Value(submissionNumber);
                DatabaseManager.commit("nextID_db2");
            } catch (Exception ex) {
                try {
                    DatabaseManager.rollback("nextID_db2");
                } catch (Exception e) {
                }
                throw ex;
            }
            // The supplier ID is wrapped in SupplierDetails and inserted unchanged.
            String request = "  <Supplier_Delete xmlns=\"http://www.QuickFile.co.uk\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.QuickFile.co.uk http://www.quickfile.co.uk/WebServices/API/Schemas/invoices/Supplier_Delete.xsd\">\n" +
                    "    <Header>\n" +
                    "      <MessageType>Request</MessageType>\n" +
                    "      <TestMode>false</TestMode>\n" +
                    "      <SubmissionNumber>" + submissionNumber + "</SubmissionNumber>\n" +
                    "      <Authentication>\n" +
                    "        <AccNumber>" + accountNumber + "</AccNumber>\n" +
                    "        <MD5Value>" + md5Value + "</MD5Value>\n" +
                    "        <ApplicationID>" + applicationID + "</ApplicationID>\n" +
                    "      </Authentication>\n" +
                    "    </Header>\n" +
                    "    <Body>\n" +
                    "      <SupplierDetails>\n" +
                    "        <SupplierID>" + supplierID + "</SupplierID>\n" +
                    "      </SupplierDetails>\n" +
                    "    </Body>\n" +
                    "  </Supplier_Delete>\n";
            String result = sendRequest(request);
            String errorText = "";
            DocumentBuilder db = newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            org.w3c.dom.Document document = db.parse(is);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("Errors");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element)nodeList.item(i);
                NodeList error = element.getElementsByTagName("Error");
                Element errorElement = (Element)error.item(0);
                if (errorElement != null) {
                    if (errorElement.getFirstChild() != null) {
                        if (!errorText.equals("")) {
                            errorText = errorText + "\n";
                        }
                        errorText = errorText + errorElement.getFirstChild().getNodeValue();
                    }
                }
            }
            if (!errorText.equals("")) {
                throw new Exception(errorText);
            }
            nodeList = document.getElementsByTagName("Supplier_Delete");
            Element element = (Element)nodeList.item(0);
            NodeList nodeListBody = document.getElementsByTagName("Body");
            Element elementBody = (Element)nodeListBody.item(0);
            NodeList supplierDetailsDeleted = element.getElementsByTagName("SupplierDetailsDeleted");
            Element supplierDeletedElement = (Element)supplierDetailsDeleted.item(0);
            if (supplierDeletedElement != null) {
                if (supplierDeletedElement.getFirstChild() != null) {
                    String numDeleted = supplierDeletedElement.getFirstChild().getNodeValue();
                    // Integer.parseInt decides the result. For example, 1 gives true, 0 gives
                    // false, and text such as yes throws a NumberFormatException to the caller.
                    if (Integer.parseInt(numDeleted) > 0) {
                        retVal = true;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return retVal;
    }

}
