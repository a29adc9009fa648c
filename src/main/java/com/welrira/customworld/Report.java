/*
 * Report is a Swing panel that shows a paged report on screen and prints the same pages through
 * the AWT print API, acting as its own Pageable and Printable. setPage fixes the paper,
 * orientation, on-screen image size and lines per page, and numPages is recomputed whenever the
 * record count or lines per page change. Both paintComponent (for currentPage) and print (for the
 * requested page) draw through drawReport, which has an empty body here. They first set the margin
 * origins: 10/20 on screen and 20/40 when printing.
 */
package com.welrira.customworld;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class Report extends JPanel implements Scrollable, Pageable, Printable {

    public static final byte PORTRAIT = 0;

    public static final byte LANDSCAPE = 1;

    public static final int PORTRAIT_LINES_PER_PAGE = 84;

    public static final int LANDSCAPE_LINES_PER_PAGE = 50;

    protected String reportTitle;

    protected Vector reportDetails;

    protected double scaleFactor = 1.0;  // Magnification.

    protected byte pageLayout;

    protected int numRecords;

    protected boolean showReport = false;

    protected PrinterJob printJob;

    protected PageFormat pageFormat;

    protected int lineSpacing = 10;

    /**
     * Used as the divisor in every page-count calculation, so a value of zero makes those
     * calculations throw ArithmeticException.
     */
    protected int linesPerPage;

    /**
     * Computed as (numRecords - 1) / linesPerPage + 1, with integer division. In portrait, 84
     * records give 1 page and 85 give 2. Zero records also give 1, because -1 / 84 truncates to 0.
     */
    protected int numPages;

    /**
     * Zero-based; getCurrentPage and showPage convert to and from one-based numbers.
     */
    protected int currentPage = 0;

    protected boolean printPage = false;

    protected int maxUnitIncrement = 10;

    protected Dimension imageSize;

    protected Dimension printedImageSize;

    // The x and y positions, in pixels, at which the reports are drawn on the paper.
    // ie, the page margins.  These values must be set prior to drawing the report.
    protected int Xorigin = 0;

    protected int Yorigin = 0;

    /**
     * reportDetails must be non-null because its size is read at once. numPages is derived inside
     * setPage, after numRecords is known.
     */
    public Report(String reportTitle, Vector reportDetails, double scaleFactor) {
        this.reportTitle = reportTitle;
        this.reportDetails = reportDetails;
        this.scaleFactor = scaleFactor;
        showReport = true;
        currentPage = 0;
        numRecords = this.reportDetails.size();
        numRecords += 0;
        setPage(PORTRAIT);
    }

    public Report() {
        reportTitle = "";
        reportDetails = new Vector();
        showReport = true;
        currentPage = 0;
        numRecords = reportDetails.size();
        numRecords += 0;
        setPage(PORTRAIT);
    }

    public void setReportDetails(Vector reportDetails) {
        this.reportDetails = reportDetails;
        numRecords = this.reportDetails.size();
        numRecords += 0;
        // Uses the current linesPerPage, which both constructors have already set through setPage.
        numPages = (numRecords - 1) / linesPerPage + 1;
    }

    /**
     * Set the page layout to either PORTRAIT or LANDSCAPE.
     *
     * @param layout
     */
    public void setPage(byte layout) {
        pageLayout = layout;
        // Set the paper size and imageable area here.
        Paper page = new Paper();
        // Sizes are in points (inches times 72), giving a sheet of about 604.8 by 855.4 points,
        // with the whole sheet imageable.
        double pageHeight = 11.880 * 72;
        double pageWidth = 8.400 * 72;
        page.setSize(pageWidth, pageHeight);
        page.setImageableArea(0, 0, pageWidth, pageHeight);
        if (layout == PORTRAIT) {
            // Each call obtains a fresh PrinterJob and registers this panel as its Pageable, so
            // page count and format come from this object.
            printJob = PrinterJob.getPrinterJob();
            pageFormat = printJob.defaultPage();
            pageFormat.setOrientation(PageFormat.PORTRAIT);
            pageFormat.setPaper(page);
            printJob.setPageable(this);
            // Uses whatever origins are set at that moment. With origins 0 and scale 1.5 the size
            // is 870 by 1260.
            int imgWidth = (int) Math.round((580 + Yorigin * 2) * scaleFactor);
            int imgHeight = (int) Math.round((840 + Xorigin * 2) * scaleFactor);
            imageSize = new Dimension(imgWidth, imgHeight);
            printedImageSize = new Dimension(565, 770);
            linesPerPage = Report.PORTRAIT_LINES_PER_PAGE;
        } else if (layout == LANDSCAPE) {
            printJob = PrinterJob.getPrinterJob();
            pageFormat = printJob.defaultPage();
            // Landscape uses reverse-landscape orientation with the same paper.
            pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
            pageFormat.setPaper(page);
            printJob.setPageable(this);
            int imgWidth = (int) Math.round((840 + Xorigin * 2) * scaleFactor);
            int imgHeight = (int) Math.round((580 + Yorigin * 2) * scaleFactor);
            imageSize = new Dimension(imgWidth, imgHeight);
            printedImageSize = new Dimension(770, 565);
            linesPerPage = Report.LANDSCAPE_LINES_PER_PAGE;
        }
        numPages = (numRecords - 1) / linesPerPage + 1;
    }

    public void setLinesPerPage(int lines) {
        linesPerPage = lines;
        numPages = (numRecords - 1) / linesPerPage + 1;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Snaps scrolling to multiples of maxUnitIncrement. With a step of 10 and position 23,
     * scrolling back returns 3 (to 20) and scrolling forward returns 7 (to 30). At exactly 20,
     * scrolling back returns a full 10.
     */
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL) {
            currentPosition = visibleRect.x;
        } else {
            currentPosition = visibleRect.y;
        }

        if (direction < 0) {
            int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        } else {
            return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
        }
    }

    /**
     * Moves a full view minus one unit, so one unit of the previous view stays visible.
     */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            return visibleRect.width - maxUnitIncrement;
        } else {
            return visibleRect.height - maxUnitIncrement;
        }
    }

    /**
     * Both tracking methods return false, so the panel keeps its preferred size and the enclosing
     * scroll pane shows scrollbars instead of shrinking it.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public void setMaxUnitIncrement(int pixels) {
        maxUnitIncrement = pixels;
    }

    @Override
    public int getNumberOfPages() {
        return numPages;
    }

    /**
     * Every page shares the single format built by setPage.
     */
    @Override
    public PageFormat getPageFormat(int pagenum) {
        return pageFormat;
    }

    @Override
    public Printable getPrintable(int pagenum) {
        return this;
    }

    public int getLinesPerPage() {
        return linesPerPage;
    }

    public int getCurrentPage() {
        return currentPage + 1;
    }

    public void showPage(int pageNum) {
        currentPage = pageNum - 1;
        repaint();
    }

    /**
     * Repeats the image-size part of setPage at the new scale, leaving the printer job and
     * linesPerPage unchanged.
     */
    public void reScale(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        if (pageLayout == PORTRAIT) {
            int imgWidth = (int) Math.round((580 + Yorigin * 2) * this.scaleFactor);
            int imgHeight = (int) Math.round((840 + Xorigin * 2) * this.scaleFactor);
            imageSize = new Dimension(imgWidth, imgHeight);
            printedImageSize = new Dimension(565, 770);
        } else if (pageLayout == LANDSCAPE) {
            int imgHeight = (int) Math.round((580 + Yorigin * 2) * this.scaleFactor);
            int imgWidth = (int) Math.round((840 + Xorigin * 2) * this.scaleFactor);
            imageSize = new Dimension(imgWidth, imgHeight);
            printedImageSize = new Dimension(770, 565);
        }
        repaint();
    }

    public double getScale() {
        return scaleFactor;
    }

    public Dimension getImageSize() {
        return imageSize;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public byte getPageLayout() {
        return pageLayout;
    }

    /**
     * Returns false if the user cancels the dialog or printing throws. Double buffering is
     * switched off for the print and restored on both the success and failure paths.
     */
    public boolean printReport(boolean useDefaultPrinter) {
        if (!useDefaultPrinter) {
            if (!printJob.printDialog()) {
                return false;
            }
        }
        // Print margins; the next paint overwrites them with the screen values.
        Xorigin = 20;
        Yorigin = 40;
        RepaintManager currentManager = RepaintManager.currentManager(this);
        currentManager.setDoubleBufferingEnabled(false);
        try {
            printJob.print();
            currentManager.setDoubleBufferingEnabled(true);
            return true;
        } catch (Exception ex) {
            currentManager.setDoubleBufferingEnabled(true);
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Screen margins are set on every paint, so drawing on screen always uses 10/20, even
        // right after printing.
        Xorigin = 10;
        Yorigin = 20;
        drawReport((Graphics2D) g, currentPage);
        // Updates the preferred size on each paint and revalidates, so the scroll pane picks up a
        // change made by reScale.
        setPreferredSize(getImageSize());
        revalidate();
    }

    /**
     * Draw the report on the screen or printer.
     *
     * @param g2
     * @param pageNumber
     */
    protected void drawReport(Graphics2D g2, int pageNumber) {
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pagenum) throws PrinterException {
        // The print system passes zero-based page numbers. Returning NO_SUCH_PAGE ends the job.
        // currentPage is overwritten here, so after printing the screen shows the last page
        // printed.
        if (pagenum >= 0 && pagenum < numPages) {
            currentPage = pagenum;
            drawReport((Graphics2D) g, pagenum);
            return PAGE_EXISTS;
        } else {
            return NO_SUCH_PAGE;
        }
    }
}
