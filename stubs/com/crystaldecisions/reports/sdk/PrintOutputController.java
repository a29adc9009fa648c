// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.reports.sdk.PrintOutputController): exports a
// report (its name, then one "name = value" line per parameter) to PDF or to a Word-readable RTF document, and
// prints it on a named printer.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class PrintOutputController {

	private static final float PDF_MARGIN = 56;
	private static final float PDF_TITLE_SIZE = 16;
	private static final float PDF_TEXT_SIZE = 11;

	private final ReportClientDocument document;

	PrintOutputController(ReportClientDocument document) {
		this.document = document;
	}

	// The report as a PDF or RTF (MSWord) document.
	public InputStream export(ReportExportFormat format) throws ReportSDKException {
		document.checkOpen();
		try {
			// Any format other than PDF gives the RTF text, unlike the Crystal Reports engine,
			// which writes each export format it supports, such as Excel, in that format.
			byte[] bytes = format == ReportExportFormat.PDF ? pdf() : rtf();
			return new ByteArrayInputStream(bytes);
		} catch (IOException ex) {
			throw new ReportSDKException("The report could not be exported: " + ex.getMessage(), ex);
		}
	}

	// Prints the report on the printer named in the options.
	public void printReport(PrintReportOptions options) throws ReportSDKException {
		document.checkOpen();
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			// Only the printer name is taken from the options; copies, collation and page ranges
			// are not applied, unlike the Crystal Reports engine.
			for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
				if (service.getName().equals(options.getPrinterName())) {
					job.setPrintService(service);
				}
			}
			job.setJobName(document.getReportName());
			job.setPrintable(new ReportPrintable(document.getReportName(), document.getParameterLines()));
			job.print();
		} catch (PrinterException ex) {
			throw new ReportSDKException("The report could not be printed: " + ex.getMessage(), ex);
		}
	}

	private byte[] pdf() throws IOException {
		PDFont titleFont = PDType1Font.HELVETICA_BOLD;
		PDFont textFont = PDType1Font.HELVETICA;
		try (PDDocument pdf = new PDDocument()) {
			pdf.getDocumentInformation().setTitle(document.getReportName());
			PDRectangle size = PDRectangle.A4;
			float width = size.getWidth() - 2 * PDF_MARGIN;
			List<String[]> lines = new ArrayList<String[]>();
			for (String line : wrap(pdfText(titleFont, document.getReportName()),
				s -> stringWidth(titleFont, s, PDF_TITLE_SIZE), width)) {
				lines.add(new String[] {"title", line});
			}
			lines.add(new String[] {"text", ""});
			for (String parameter : document.getParameterLines()) {
				for (String line : wrap(pdfText(textFont, parameter), s -> stringWidth(textFont, s, PDF_TEXT_SIZE), width)) {
					lines.add(new String[] {"text", line});
				}
			}
			PDPageContentStream content = null;
			float y = 0;
			try {
				for (String[] line : lines) {
					boolean title = line[0].equals("title");
					float leading = (title ? PDF_TITLE_SIZE : PDF_TEXT_SIZE) * 1.3f;
					if (content == null || y - leading < PDF_MARGIN) {
						if (content != null) {
							content.endText();
							content.close();
						}
						PDPage page = new PDPage(size);
						pdf.addPage(page);
						content = new PDPageContentStream(pdf, page);
						content.beginText();
						y = size.getHeight() - PDF_MARGIN;
						content.newLineAtOffset(PDF_MARGIN, y);
					}
					content.setFont(title ? titleFont : textFont, title ? PDF_TITLE_SIZE : PDF_TEXT_SIZE);
					content.newLineAtOffset(0, -leading);
					content.showText(line[1]);
					y -= leading;
				}
			} finally {
				if (content != null) {
					content.endText();
					content.close();
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdf.save(out);
			return out.toByteArray();
		}
	}

	// The text with the characters the font cannot show replaced by '?'.
	private static String pdfText(PDFont font, String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || c == '\r' || c == '\t') {
				sb.append(c == '\t' ? ' ' : c);
				continue;
			}
			try {
				font.encode(String.valueOf(c));
				sb.append(c);
			} catch (IllegalArgumentException | IOException ex) {
				sb.append('?');
			}
		}
		return sb.toString();
	}

	private static double stringWidth(PDFont font, String s, float size) {
		try {
			return font.getStringWidth(s) / 1000 * size;
		} catch (IOException ex) {
			return s.length() * size;
		}
	}

	private byte[] rtf() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}\n");
		sb.append("{\\info{\\title ").append(rtfText(document.getReportName())).append("}}\n");
		sb.append("\\f0\\fs32\\b ").append(rtfText(document.getReportName())).append("\\b0\\par\n\\fs22\\par\n");
		for (String line : document.getParameterLines()) {
			sb.append(rtfText(line)).append("\\par\n");
		}
		sb.append("}\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static String rtfText(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '{' || c == '}') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\line ");
			} else if (c == '\r') {
				continue;
			} else if (c < 0x20 || c > 0x7E) {
				sb.append("\\u").append((int)(short)c).append('?');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Splits text into lines no wider than the given width, at spaces where possible.
	private static List<String> wrap(String text, ToDoubleFunction<String> width, double max) {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : text.split("\r\n|\r|\n", -1)) {
			String rest = paragraph;
			while (width.applyAsDouble(rest) > max && rest.length() > 1) {
				int end = 1;
				while (end < rest.length() && width.applyAsDouble(rest.substring(0, end + 1)) <= max) {
					end++;
				}
				int space = rest.lastIndexOf(' ', end);
				int cut = space > 0 ? space : end;
				lines.add(rest.substring(0, cut));
				rest = rest.substring(space > 0 ? cut + 1 : cut);
			}
			lines.add(rest);
		}
		return lines;
	}

	// Prints the report's name and parameter lines, over as many pages as they take.
	private static class ReportPrintable implements Printable {

		private final String title;
		private final List<String> parameters;

		ReportPrintable(String title, List<String> parameters) {
			this.title = title;
			this.parameters = parameters;
		}

		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
			Graphics2D g = (Graphics2D)graphics;
			Font titleFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
			Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
			FontMetrics titleMetrics = g.getFontMetrics(titleFont);
			FontMetrics textMetrics = g.getFontMetrics(textFont);
			double width = pageFormat.getImageableWidth();
			double height = pageFormat.getImageableHeight();

			List<Object[]> lines = new ArrayList<Object[]>();
			for (String line : wrap(title, titleMetrics::stringWidth, width)) {
				lines.add(new Object[] {titleFont, line});
			}
			lines.add(new Object[] {textFont, ""});
			for (String parameter : parameters) {
				for (String line : wrap(parameter, textMetrics::stringWidth, width)) {
					lines.add(new Object[] {textFont, line});
				}
			}

			int page = 0;
			double y = 0;
			for (Object[] line : lines) {
				FontMetrics metrics = line[0] == titleFont ? titleMetrics : textMetrics;
				if (y + metrics.getHeight() > height && y > 0) {
					page++;
					y = 0;
				}
				if (page == pageIndex) {
					g.setFont((Font)line[0]);
					g.drawString((String)line[1], (float)pageFormat.getImageableX(),
						(float)(pageFormat.getImageableY() + y + metrics.getAscent()));
				}
				y += metrics.getHeight();
			}
			return pageIndex <= page ? PAGE_EXISTS : NO_SUCH_PAGE;
		}
	}
}
