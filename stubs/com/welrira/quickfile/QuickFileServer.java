// Stand-in for the QuickFile accounting web API (https://quickfile.co.uk/WebServices/API/invoices.ashx): a small
// HTTP server on this machine that takes the XML requests Custom World posts (Client_Create/Update/Delete/Get,
// Invoice_Create/Delete, Payment_Create/Delete, Supplier_Create/Delete, Purchase_Create/Delete), keeps clients,
// invoices, payments, suppliers and purchases in memory, gives new ids and answers in QuickFile's XML shape.
// A request is refused with <Errors><Error>...</Error></Errors> when its account number, MD5 value
// (MD5 of account number + API key + submission number) or application id is wrong, or when it names an id that is
// not there.
//
// Start:  java -cp target/customworld.jar com.welrira.quickfile.QuickFileServer PORT ACCOUNT_NUMBER API_KEY [APPLICATION_ID]
// and set QuickFileURL=http://localhost:PORT/WebServices/API/invoices.ashx in the definition file.
package com.welrira.quickfile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class QuickFileServer {

	private static final String PATH = "/WebServices/API/invoices.ashx";

	private final String accountNumber;
	private final String apiKey;
	private final String applicationID;
	private HttpServer server;

	// id -> the fields of the record; ids are unique over all kinds
	private final Map<String, Map<String, String>> clients = new LinkedHashMap<String, Map<String, String>>();
	/**
	 * In this stub all records live only in these maps in memory, so everything created is lost
	 * when the process ends, whereas the QuickFile service keeps the account's records on its own
	 * servers.
	 */
	private final Map<String, Map<String, String>> invoices = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> payments = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> suppliers = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> purchases = new LinkedHashMap<String, Map<String, String>>();
	private long nextID = 100001;

	/** A refused request: the text goes back in the Errors element. */
	private static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	/** The account the server keeps; applicationID null or empty accepts any application. */
	public QuickFileServer(String accountNumber, String apiKey, String applicationID) {
		this.accountNumber = accountNumber;
		this.apiKey = apiKey;
		this.applicationID = applicationID;
	}

	/** Starts listening on localhost; port 0 takes a free port. */
	public void start(int port) throws IOException {
		// This stub listens only on localhost over plain HTTP. The QuickFile API is a remote
		// service reached over HTTPS.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext(PATH, exchange -> handle(exchange));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to give as QuickFileURL. */
	public String getURL() {
		return "http://localhost:" + server.getAddress().getPort() + PATH;
	}

	/** A field of the client, contact, invoice, payment, supplier or purchase with this id; null when there is none. */
	public synchronized String getField(String id, String name) {
		for (Map<String, Map<String, String>> records : new Map[] {clients, invoices, payments, suppliers, purchases}) {
			Map<String, String> record = records.get(id);
			if (record != null) return record.get(name);
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] bytes = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer to one request document. */
	private synchronized String answer(String request) {
		String call = "Response";
		try {
			Element root;
			try {
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(request)));
				root = document.getDocumentElement();
			} catch (Exception e) {
				throw new Refusal("The request is not well-formed XML: " + e.getMessage());
			}
			call = root.getTagName();
			String submissionNumber = text(root, "Header/SubmissionNumber");
			authenticate(root, submissionNumber);
			String result = perform(call, child(root, "Body"));
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<" + call + " xmlns=\"http://www.QuickFile.co.uk\">\n"
					+ "  <Header>\n"
					+ "    <MessageType>Response</MessageType>\n"
					+ "    <SubmissionNumber>" + escape(submissionNumber) + "</SubmissionNumber>\n"
					+ "  </Header>\n"
					+ "  <Body>\n" + result + "  </Body>\n"
					+ "</" + call + ">\n";
		} catch (Refusal r) {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<" + call + " xmlns=\"http://www.QuickFile.co.uk\">\n"
					+ "  <Errors>\n"
					+ "    <Error>" + escape(r.getMessage()) + "</Error>\n"
					+ "  </Errors>\n"
					+ "</" + call + ">\n";
		}
	}

	private void authenticate(Element root, String submissionNumber) throws Refusal {
		String account = text(root, "Header/Authentication/AccNumber");
		String md5Value = text(root, "Header/Authentication/MD5Value");
		String application = text(root, "Header/Authentication/ApplicationID");
		if (!account.equals(accountNumber) || !md5Value.equalsIgnoreCase(md5(accountNumber + apiKey + submissionNumber))) {
			throw new Refusal("Authentication failed: the account number or the API key (MD5 value) is not valid");
		}
		if (applicationID != null && !applicationID.equals("") && !application.equalsIgnoreCase(applicationID)) {
			throw new Refusal("The application ID " + application + " is not authorised for this account");
		}
	}

	private String perform(String call, Element body) throws Refusal {
		if (call.equals("Client_Create")) {
			Map<String, String> client = fields(child(body, "ClientDetails"));
			String clientID = newID();
			clients.put(clientID, client);
			String result = "    <ClientID>" + clientID + "</ClientID>\n";
			Element contact = find(body, "ClientContacts/DefaultContact");
			if (contact != null) {
				String contactID = newID();
				client.put("ClientContactID", contactID);
				client.putAll(fields(contact));
				result = result + "    <ClientContactIDs>\n      <ClientContact>\n        <ClientContactID>" + contactID
						+ "</ClientContactID>\n      </ClientContact>\n    </ClientContactIDs>\n";
			}
			return result;
		}
		if (call.equals("Client_Update")) {
			String clientID = text(body, "ClientDetails/ClientID");
			Map<String, String> client = existing(clients, clientID, "client");
			Element contact = find(body, "ClientContacts/DefaultContact");
			client.putAll(fields(child(body, "ClientDetails")));
			if (contact != null) {
				if (text(contact, "ClientContactID").equals("")) client.put("ClientContactID", newID());
				Map<String, String> contactFields = fields(contact);
				contactFields.remove("ClientContactID");
				client.putAll(contactFields);
			}
			return "    <ClientDetailsUpdated>True</ClientDetailsUpdated>\n";
		}
		if (call.equals("Client_Delete")) {
			String clientID = text(body, "ClientDetails/ClientID");
			existing(clients, clientID, "client");
			clients.remove(clientID);
			return "    <ClientDetailsDeleted>1</ClientDetailsDeleted>\n";
		}
		if (call.equals("Client_Get")) {
			String clientID = text(body, "ClientID");
			Map<String, String> client = existing(clients, clientID, "client");
			StringBuilder result = new StringBuilder("    <ClientDetails>\n      <ClientID>" + clientID + "</ClientID>\n");
			for (Map.Entry<String, String> field : client.entrySet()) {
				result.append("      <").append(field.getKey()).append('>').append(escape(field.getValue()))
						.append("</").append(field.getKey()).append(">\n");
			}
			return result.append("    </ClientDetails>\n").toString();
		}
		if (call.equals("Invoice_Create")) {
			Element data = child(body, "InvoiceData");
			String clientID = text(body, "InvoiceData/ClientID");
			existing(clients, clientID, "client");
			NodeList lines = body.getElementsByTagName("ItemLine");
			double net = 0;
			double tax = 0;
			for (int i = 0; i < lines.getLength(); i++) {
				Element line = (Element)lines.item(i);
				double lineNet = number(text(line, "UnitCost"), "UnitCost") * number(text(line, "Qty"), "Qty");
				net = net + lineNet;
				String taxPercentage = text(line, "Tax1/TaxPercentage");
				if (!taxPercentage.equals("")) tax = tax + lineNet * number(taxPercentage, "TaxPercentage") / 100;
			}
			Map<String, String> invoice = fields(data);
			invoice.putAll(fields(child(data, "SingleInvoiceData")));
			invoice.put("NetAmount", String.format("%.2f", net));
			invoice.put("TotalAmount", String.format("%.2f", net + tax));
			String invoiceID = newID();
			invoices.put(invoiceID, invoice);
			return "    <InvoiceID>" + invoiceID + "</InvoiceID>\n";
		}
		if (call.equals("Invoice_Delete")) {
			String invoiceID = text(body, "InvoiceDetails/InvoiceID");
			existing(invoices, invoiceID, "invoice");
			invoices.remove(invoiceID);
			return "    <InvoicesDeleted>1</InvoicesDeleted>\n";
		}
		if (call.equals("Payment_Create")) {
			Map<String, String> payment = fields(child(body, "PaymentDetails"));
			existing(invoices, text(body, "PaymentDetails/InvoiceID"), "invoice");
			String paymentID = newID();
			payments.put(paymentID, payment);
			return "    <PaymentID>" + paymentID + "</PaymentID>\n";
		}
		if (call.equals("Payment_Delete")) {
			String paymentID = text(body, "PaymentDetails/PaymentID");
			existing(payments, paymentID, "payment");
			payments.remove(paymentID);
			return "    <PaymentsDeleted>1</PaymentsDeleted>\n";
		}
		if (call.equals("Supplier_Create")) {
			String supplierID = newID();
			suppliers.put(supplierID, fields(child(body, "SupplierDetails")));
			return "    <SupplierID>" + supplierID + "</SupplierID>\n";
		}
		if (call.equals("Supplier_Delete")) {
			String supplierID = text(body, "SupplierDetails/SupplierID");
			existing(suppliers, supplierID, "supplier");
			suppliers.remove(supplierID);
			return "    <SupplierDetailsDeleted>1</SupplierDetailsDeleted>\n";
		}
		if (call.equals("Purchase_Create")) {
			Element data = child(body, "PurchaseData");
			String supplierID = text(body, "PurchaseData/SupplierID");
			existing(suppliers, supplierID, "supplier");
			NodeList lines = body.getElementsByTagName("ItemLine");
			double net = 0;
			for (int i = 0; i < lines.getLength(); i++) {
				net = net + number(text((Element)lines.item(i), "SubTotal"), "SubTotal");
			}
			Map<String, String> purchase = fields(data);
			purchase.put("NetAmount", String.format("%.2f", net));
			String purchaseID = newID();
			purchases.put(purchaseID, purchase);
			return "    <PurchaseID>" + purchaseID + "</PurchaseID>\n";
		}
		if (call.equals("Purchase_Delete")) {
			String purchaseID = text(body, "PurchaseDetails/PurchaseID");
			existing(purchases, purchaseID, "purchase");
			purchases.remove(purchaseID);
			return "    <PurchasesDeleted>1</PurchasesDeleted>\n";
		}
		throw new Refusal("The method " + call + " is not supported");
	}

	private String newID() {
		return String.valueOf(nextID++);
	}

	private static Map<String, String> existing(Map<String, Map<String, String>> records, String id, String kind) throws Refusal {
		Map<String, String> record = records.get(id);
		if (record == null) throw new Refusal("The " + kind + " ID " + id + " was not found");
		return record;
	}

	private static double number(String value, String name) throws Refusal {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			throw new Refusal("The value '" + value + "' of " + name + " is not a number");
		}
	}

	// The text of the leaf elements directly under an element
	private static Map<String, String> fields(Element element) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (element == null) return fields;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && child((Element)node, null) == null) {
				fields.put(((Element)node).getTagName(), node.getTextContent().trim());
			}
		}
		return fields;
	}

	// The first child element of a name (any name when null)
	private static Element child(Element element, String name) {
		if (element == null) return null;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || ((Element)node).getTagName().equals(name))) return (Element)node;
		}
		return null;
	}

	private static Element find(Element element, String path) {
		for (String name : path.split("/")) element = child(element, name);
		return element;
	}

	private static String text(Element element, String path) {
		Element found = find(element, path);
		return found == null ? "" : found.getTextContent().trim();
	}

	private static String md5(String plainText) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			String hex = new BigInteger(1, digest.digest(plainText.getBytes(StandardCharsets.UTF_8))).toString(16);
			while (hex.length() < 32) hex = "0" + hex;
			return hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** java com.welrira.quickfile.QuickFileServer PORT ACCOUNT_NUMBER API_KEY [APPLICATION_ID] */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("Usage: QuickFileServer PORT ACCOUNT_NUMBER API_KEY [APPLICATION_ID]");
			System.exit(2);
		}
		QuickFileServer quickFile = new QuickFileServer(args[1], args[2], args.length > 3 ? args[3] : null);
		quickFile.start(Integer.parseInt(args[0]));
		System.out.println("QuickFile stand-in for account " + args[1] + " at " + quickFile.getURL());
	}
}
