// Stand-in for the Crystal Reports viewer component (com.crystaldecisions.ReportViewer.ReportViewerBean): shows the
// report's name and one "name = value" line per parameter of the report source given.
package com.crystaldecisions.ReportViewer;

import com.crystaldecisions.sdk.occa.report.reportsource.IReportSource;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReportViewerBean extends JPanel {

	private final JLabel title = new JLabel();
	private final JTextArea parameters = new JTextArea();
	private IReportSource reportSource;
	private boolean hasGroupTree = true;
	private boolean hasRefreshButton = true;
	private boolean showCrystalLogo = true;
	private boolean showLogo = true;

	public ReportViewerBean() {
		super(new BorderLayout());
	}

	// The report to show: the IReportSource of a ReportClientDocument.
	public void setReportSource(Object source) {
		reportSource = source instanceof IReportSource ? (IReportSource)source : null;
	}

	// Lays out the view.
	public void init() {
		removeAll();
		title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
		title.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		parameters.setEditable(false);
		parameters.setLineWrap(true);
		parameters.setWrapStyleWord(true);
		parameters.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
		add(title, BorderLayout.NORTH);
		add(new JScrollPane(parameters), BorderLayout.CENTER);
		revalidate();
	}

	// Shows the report source.
	public void start() {
		if (reportSource == null) {
			title.setText("");
			parameters.setText("");
			return;
		}
		title.setText(reportSource.getReportName());
		parameters.setText(String.join("\n", reportSource.getParameterLines()));
		parameters.setCaretPosition(0);
	}

	public void closeCurrentView() {
		reportSource = null;
		start();
	}

	public void destroy() {
		reportSource = null;
		removeAll();
		revalidate();
		repaint();
	}

	/**
	 * These four flags are stored but nothing reads them, so the view looks the same whatever they
	 * are set to; the Crystal Reports viewer uses them to show or hide its group tree, refresh
	 * button and logos.
	 */
	public void setHasGroupTree(boolean hasGroupTree) {
		this.hasGroupTree = hasGroupTree;
	}

	public void setHasRefreshButton(boolean hasRefreshButton) {
		this.hasRefreshButton = hasRefreshButton;
	}

	public void setShowCrystalLogo(boolean showCrystalLogo) {
		this.showCrystalLogo = showCrystalLogo;
	}

	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}
}
