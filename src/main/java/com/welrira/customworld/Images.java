/*
 * Loads a fixed set of pictures bundled beside this class into public static fields, so the rest
 * of the application can share one copy of each. A single call to loadImages fills the fields in
 * three passes. First, each resource is looked up and handed to the default AWT toolkit as an
 * Image. Next, two of those Images are scaled down to small squares. Last, most Images, plain and
 * scaled, are wrapped in Swing ImageIcon objects. The fields hold null until that call has run, so
 * code that reads them must run after it, and a second call replaces every field with new objects.
 */
package com.welrira.customworld;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This class is responsible for loading all the images used in the application.
 * The class will load images and then convert them into icons.
 * It is also possible to resize images to use at a smaller size.
 */
public class Images {

    /**
     * Loaded from splash.jpg but never wrapped in an icon, so callers can use it only as a raw
     * Image, for example to paint it or to pass it to code that takes an Image.
     */
    public static Image splashImage;
    public static Image titleImage;
    public static Image companyLogoImage;
    public static Image applicationLogoImage;
    /**
     * Read from applicationIcon.jpg; it gets no icon of its own and serves instead as the source
     * of smallAboutImage, which is this picture scaled to 15 by 15 pixels.
     */
    public static Image iconImage;
    public static Image helpAboutImage;
    /**
     * Not loaded from any resource: loadImages derives it from iconImage with getScaledInstance,
     * so it can only be built after iconImage has been set in the same call.
     */
    public static Image smallAboutImage;
    public static Image setupTitleImage;
    public static Image closeImage;
    public static Image clearImage;
    public static Image clearFilterImage;
    public static Image findImage;
    /**
     * Derived from findImage rather than loaded from a file; it is a 12 by 12 copy, so the find
     * picture exists in two sizes, findIcon at its natural size and smallFindIcon at the small
     * one.
     */
    public static Image smallFindImage;
    public static Image saveImage;
    public static Image printImage;
    public static Image previewImage;
    public static Image addImage;
    public static Image deleteImage;
    public static Image helpContentsImage;
    public static Image screenHelpImage;
    public static Image excelImage;
    public static Image backImage;
    public static Image forwardImage;
    public static Image okayImage;
    public static Image cancelImage;
    /**
     * Filled from menu.gif, not from a file named after the field; file and field names also
     * differ for okayImage (ok.gif), wordLogoImage (word.gif) and helpContentsImage
     * (contents.gif).
     */
    public static Image tabImage;
    public static Image moreImage;
    public static Image selectImage;
    public static Image modifyImage;
    public static Image wordLogoImage;
    public static Image emailImage;
    public static Image faxImage;
    public static Image openImage;
    public static Image notesImage;
    public static Image webImage;
    public static Image openHelpTopicsImage;
    public static Image closedHelpTopicsImage;
    public static Image helpTopicImage;
    public static Image licenseImage;
    public static Image blankImage;
    public static Image searchImage;
    public static Image upImage;
    public static Image downImage;
    public static Image firstImage;
    public static Image lastImage;
    public static Image previousImage;
    public static Image nextImage;
    public static Image goImage;
    public static Image chartImage;
    public static Image viewFullScreenImage;
    public static Image databaseImage;
    public static Image boldImage;
    public static Image italicImage;
    public static Image underlineImage;
    public static Image subscriptImage;
    public static Image superscriptImage;
    public static Image onLightGreenImage;
    public static Image onLightRedImage;
    public static Image offLightImage;
    public static Image cutImage;
    public static Image copyImage;
    public static Image pasteImage;
    public static Image checkedImage;
    public static Image uncheckedImage;
    public static Image infoImage;
    public static Image emailReplyImage;
    public static Image emailReplyAllImage;
    public static Image emailForwardImage;
    public static Image folderOpenImage;
    public static Image folderClosedImage;
    public static Image mapImage;
    public static Image calendarImage;
    /**
     * Apart from contentsIcon, each icon field below wraps the Image field of the matching name
     * and is built at the end of loadImages; an ImageIcon knows its width and height and can be
     * given directly to Swing labels, buttons and menu items, which take an Icon rather than an
     * Image.
     */
    public static ImageIcon titleIcon;
    public static ImageIcon companyLogoIcon;
    public static ImageIcon applicationLogoIcon;
    public static ImageIcon helpAboutIcon;
    public static ImageIcon smallAboutIcon;
    public static ImageIcon setupTitleIcon;
    /**
     * Built from helpContentsImage, the same Image that backs helpContentsIcon; the two fields are
     * separate ImageIcon objects showing the same picture.
     */
    public static ImageIcon contentsIcon;
    public static ImageIcon closeIcon;
    public static ImageIcon backIcon;
    public static ImageIcon forwardIcon;
    public static ImageIcon okayIcon;
    public static ImageIcon cancelIcon;
    public static ImageIcon tabIcon;
    public static ImageIcon moreIcon;
    public static ImageIcon clearIcon;
    public static ImageIcon clearFilterIcon;
    public static ImageIcon findIcon;
    public static ImageIcon smallFindIcon;
    public static ImageIcon saveIcon;
    public static ImageIcon addIcon;
    public static ImageIcon deleteIcon;
    public static ImageIcon helpContentsIcon;
    public static ImageIcon screenHelpIcon;
    public static ImageIcon printIcon;
    public static ImageIcon previewIcon;
    public static ImageIcon selectIcon;
    public static ImageIcon modifyIcon;
    public static ImageIcon wordLogoIcon;
    public static ImageIcon excelIcon;
    public static ImageIcon emailIcon;
    public static ImageIcon faxIcon;
    public static ImageIcon openIcon;
    public static ImageIcon notesIcon;
    public static ImageIcon webIcon;
    public static ImageIcon openHelpTopicsIcon;
    public static ImageIcon closedHelpTopicsIcon;
    public static ImageIcon helpTopicIcon;
    public static ImageIcon licenseIcon;
    public static ImageIcon blankIcon;
    public static ImageIcon searchIcon;
    public static ImageIcon upIcon;
    public static ImageIcon downIcon;
    public static ImageIcon firstIcon;
    public static ImageIcon lastIcon;
    public static ImageIcon previousIcon;
    public static ImageIcon nextIcon;
    public static ImageIcon goIcon;
    public static ImageIcon chartIcon;
    public static ImageIcon viewFullScreenIcon;
    public static ImageIcon databaseIcon;
    public static ImageIcon boldIcon;
    public static ImageIcon italicIcon;
    public static ImageIcon underlineIcon;
    public static ImageIcon subscriptIcon;
    public static ImageIcon superscriptIcon;
    public static ImageIcon onLightGreenIcon;
    public static ImageIcon onLightRedIcon;
    public static ImageIcon offLightIcon;
    public static ImageIcon cutIcon;
    public static ImageIcon copyIcon;
    public static ImageIcon pasteIcon;
    public static ImageIcon checkedIcon;
    public static ImageIcon uncheckedIcon;
    public static ImageIcon infoIcon;
    public static ImageIcon emailReplyIcon;
    public static ImageIcon emailReplyAllIcon;
    public static ImageIcon emailForwardIcon;
    public static ImageIcon folderOpenIcon;
    public static ImageIcon folderClosedIcon;
    public static ImageIcon mapIcon;
    public static ImageIcon calendarIcon;

    /**
     * Must run before any field of this class is read, and it assigns them in a fixed order: the
     * scaling step reads findImage and iconImage, and the icon step reads the Images. Moving a
     * later block above an earlier one would call getScaledInstance on a field that is still null,
     * or wrap fields that have not been loaded yet.
     */
    public static void loadImages() {
        // load all the images as class resources
        URL splashURL = com.welrira.customworld.Images.class.getResource("Images/splash.jpg");
        // Toolkit.getImage returns at once with an Image whose pixels are fetched and decoded
        // later, when something first needs them, so this line neither reads the file nor reports
        // a bad one; the same pattern repeats for every resource below.
        splashImage = Toolkit.getDefaultToolkit().getImage(splashURL);

        URL titleURL = com.welrira.customworld.Images.class.getResource("Images/title.jpg");
        titleImage = Toolkit.getDefaultToolkit().getImage(titleURL);

        // Formats are mixed: splash, title, application logo, application icon, help about and
        // calendar are JPEG files, map is PNG and the rest are GIF; getImage takes any of them, so
        // changing a picture's format only means changing its name here.
        URL companyLogoURL = com.welrira.customworld.Images.class.getResource("Images/companyLogo.gif");
        companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);

        URL applicationLogoURL = com.welrira.customworld.Images.class.getResource("Images/applicationLogo.jpg");
        applicationLogoImage = Toolkit.getDefaultToolkit().getImage(applicationLogoURL);

        // The application icon is requested at its stored size here; the 15 by 15 copy is made
        // further down, after every file has been requested.
        URL iconURL = com.welrira.customworld.Images.class.getResource("Images/applicationIcon.jpg");
        iconImage = Toolkit.getDefaultToolkit().getImage(iconURL);

        URL helpAboutURL = com.welrira.customworld.Images.class.getResource("Images/helpAbout.jpg");
        helpAboutImage = Toolkit.getDefaultToolkit().getImage(helpAboutURL);

        URL setupTitleURL = com.welrira.customworld.Images.class.getResource("Images/setupTitle.gif");
        setupTitleImage = Toolkit.getDefaultToolkit().getImage(setupTitleURL);

        URL closeURL = com.welrira.customworld.Images.class.getResource("Images/close.gif");
        closeImage = Toolkit.getDefaultToolkit().getImage(closeURL);

        URL clearURL = com.welrira.customworld.Images.class.getResource("Images/clear.gif");
        clearImage = Toolkit.getDefaultToolkit().getImage(clearURL);

        URL clearFilterURL = com.welrira.customworld.Images.class.getResource("Images/clearFilter.gif");
        clearFilterImage = Toolkit.getDefaultToolkit().getImage(clearFilterURL);

        URL findURL = com.welrira.customworld.Images.class.getResource("Images/find.gif");
        findImage = Toolkit.getDefaultToolkit().getImage(findURL);

        URL saveURL = com.welrira.customworld.Images.class.getResource("Images/save.gif");
        saveImage = Toolkit.getDefaultToolkit().getImage(saveURL);

        URL printURL = com.welrira.customworld.Images.class.getResource("Images/print.gif");
        printImage = Toolkit.getDefaultToolkit().getImage(printURL);

        URL previewURL = com.welrira.customworld.Images.class.getResource("Images/preview.gif");
        previewImage = Toolkit.getDefaultToolkit().getImage(previewURL);

        URL addURL = com.welrira.customworld.Images.class.getResource("Images/add.gif");
        addImage = Toolkit.getDefaultToolkit().getImage(addURL);

        URL deleteURL = com.welrira.customworld.Images.class.getResource("Images/delete.gif");
        deleteImage = Toolkit.getDefaultToolkit().getImage(deleteURL);

        URL helpContentsURL = com.welrira.customworld.Images.class.getResource("Images/contents.gif");
        helpContentsImage = Toolkit.getDefaultToolkit().getImage(helpContentsURL);

        URL screenHelpURL = com.welrira.customworld.Images.class.getResource("Images/screenHelp.gif");
        screenHelpImage = Toolkit.getDefaultToolkit().getImage(screenHelpURL);

        URL excelURL = com.welrira.customworld.Images.class.getResource("Images/excel.gif");
        excelImage = Toolkit.getDefaultToolkit().getImage(excelURL);

        URL backURL = com.welrira.customworld.Images.class.getResource("Images/back.gif");
        backImage = Toolkit.getDefaultToolkit().getImage(backURL);

        URL forwardURL = com.welrira.customworld.Images.class.getResource("Images/forward.gif");
        forwardImage = Toolkit.getDefaultToolkit().getImage(forwardURL);

        // The names passed to getResource must match the bundled files exactly, including case,
        // since class path lookups inside a jar are case sensitive: this one is ok.gif, and
        // further down viewfullscreen.gif is all lower case while its field is
        // viewFullScreenImage.
        URL okayURL = com.welrira.customworld.Images.class.getResource("Images/ok.gif");
        okayImage = Toolkit.getDefaultToolkit().getImage(okayURL);

        URL cancelURL = com.welrira.customworld.Images.class.getResource("Images/cancel.gif");
        cancelImage = Toolkit.getDefaultToolkit().getImage(cancelURL);

        URL tabURL = com.welrira.customworld.Images.class.getResource("Images/menu.gif");
        tabImage = Toolkit.getDefaultToolkit().getImage(tabURL);

        URL moreURL = com.welrira.customworld.Images.class.getResource("Images/more.gif");
        moreImage = Toolkit.getDefaultToolkit().getImage(moreURL);

        URL selectURL = com.welrira.customworld.Images.class.getResource("Images/select.gif");
        selectImage = Toolkit.getDefaultToolkit().getImage(selectURL);

        URL modifyURL = com.welrira.customworld.Images.class.getResource("Images/modify.gif");
        modifyImage = Toolkit.getDefaultToolkit().getImage(modifyURL);

        URL wordLogoURL = com.welrira.customworld.Images.class.getResource("Images/word.gif");
        wordLogoImage = Toolkit.getDefaultToolkit().getImage(wordLogoURL);

        URL emailURL = com.welrira.customworld.Images.class.getResource("Images/email.gif");
        emailImage = Toolkit.getDefaultToolkit().getImage(emailURL);

        URL faxURL = com.welrira.customworld.Images.class.getResource("Images/fax.gif");
        faxImage = Toolkit.getDefaultToolkit().getImage(faxURL);

        URL openURL = com.welrira.customworld.Images.class.getResource("Images/open.gif");
        openImage = Toolkit.getDefaultToolkit().getImage(openURL);

        URL notesURL = com.welrira.customworld.Images.class.getResource("Images/notes.gif");
        notesImage = Toolkit.getDefaultToolkit().getImage(notesURL);

        URL webURL = com.welrira.customworld.Images.class.getResource("Images/web.gif");
        webImage = Toolkit.getDefaultToolkit().getImage(webURL);

        URL openHelpTopicsURL = com.welrira.customworld.Images.class.getResource("Images/openHelpTopics.gif");
        openHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(openHelpTopicsURL);

        URL closedHelpTopicsURL = com.welrira.customworld.Images.class.getResource("Images/closedHelpTopics.gif");
        closedHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(closedHelpTopicsURL);

        URL helpTopicURL = com.welrira.customworld.Images.class.getResource("Images/helpTopic.gif");
        helpTopicImage = Toolkit.getDefaultToolkit().getImage(helpTopicURL);

        URL licenseURL = com.welrira.customworld.Images.class.getResource("Images/license.gif");
        licenseImage = Toolkit.getDefaultToolkit().getImage(licenseURL);

        URL blankURL = com.welrira.customworld.Images.class.getResource("Images/blank.gif");
        blankImage = Toolkit.getDefaultToolkit().getImage(blankURL);

        URL searchURL = com.welrira.customworld.Images.class.getResource("Images/search.gif");
        searchImage = Toolkit.getDefaultToolkit().getImage(searchURL);

        URL upURL = com.welrira.customworld.Images.class.getResource("Images/up.gif");
        upImage = Toolkit.getDefaultToolkit().getImage(upURL);

        URL downURL = com.welrira.customworld.Images.class.getResource("Images/down.gif");
        downImage = Toolkit.getDefaultToolkit().getImage(downURL);

        URL firstURL = com.welrira.customworld.Images.class.getResource("Images/first.gif");
        firstImage = Toolkit.getDefaultToolkit().getImage(firstURL);

        URL lastURL = com.welrira.customworld.Images.class.getResource("Images/last.gif");
        lastImage = Toolkit.getDefaultToolkit().getImage(lastURL);

        URL previousURL = com.welrira.customworld.Images.class.getResource("Images/previous.gif");
        previousImage = Toolkit.getDefaultToolkit().getImage(previousURL);

        URL nextURL = com.welrira.customworld.Images.class.getResource("Images/next.gif");
        nextImage = Toolkit.getDefaultToolkit().getImage(nextURL);

        URL goURL = com.welrira.customworld.Images.class.getResource("Images/go.gif");
        goImage = Toolkit.getDefaultToolkit().getImage(goURL);

        URL chartURL = com.welrira.customworld.Images.class.getResource("Images/chart.gif");
        chartImage = Toolkit.getDefaultToolkit().getImage(chartURL);

        URL viewFullScreenURL = com.welrira.customworld.Images.class.getResource("Images/viewfullscreen.gif");
        viewFullScreenImage = Toolkit.getDefaultToolkit().getImage(viewFullScreenURL);

        URL databaseURL = com.welrira.customworld.Images.class.getResource("Images/database.gif");
        databaseImage = Toolkit.getDefaultToolkit().getImage(databaseURL);

        URL boldURL = com.welrira.customworld.Images.class.getResource("Images/bold.gif");
        boldImage = Toolkit.getDefaultToolkit().getImage(boldURL);

        URL italicURL = com.welrira.customworld.Images.class.getResource("Images/italic.gif");
        italicImage = Toolkit.getDefaultToolkit().getImage(italicURL);

        URL underlineURL = com.welrira.customworld.Images.class.getResource("Images/underline.gif");
        underlineImage = Toolkit.getDefaultToolkit().getImage(underlineURL);

        URL subscriptURL = com.welrira.customworld.Images.class.getResource("Images/subscript.gif");
        subscriptImage = Toolkit.getDefaultToolkit().getImage(subscriptURL);

        URL superscriptURL = com.welrira.customworld.Images.class.getResource("Images/superscript.gif");
        superscriptImage = Toolkit.getDefaultToolkit().getImage(superscriptURL);

        URL onLightGreenURL = com.welrira.customworld.Images.class.getResource("Images/onLightGreen.gif");
        onLightGreenImage = Toolkit.getDefaultToolkit().getImage(onLightGreenURL);

        URL onLightRedURL = com.welrira.customworld.Images.class.getResource("Images/onLightRed.gif");
        onLightRedImage = Toolkit.getDefaultToolkit().getImage(onLightRedURL);

        URL offLightURL = com.welrira.customworld.Images.class.getResource("Images/offLight.gif");
        offLightImage = Toolkit.getDefaultToolkit().getImage(offLightURL);

        URL cutURL = com.welrira.customworld.Images.class.getResource("Images/cut.gif");
        cutImage = Toolkit.getDefaultToolkit().getImage(cutURL);

        URL copyURL = com.welrira.customworld.Images.class.getResource("Images/copy.gif");
        copyImage = Toolkit.getDefaultToolkit().getImage(copyURL);

        URL pasteURL = com.welrira.customworld.Images.class.getResource("Images/paste.gif");
        pasteImage = Toolkit.getDefaultToolkit().getImage(pasteURL);

        URL checkedURL = com.welrira.customworld.Images.class.getResource("Images/checked.gif");
        checkedImage = Toolkit.getDefaultToolkit().getImage(checkedURL);

        URL uncheckedURL = com.welrira.customworld.Images.class.getResource("Images/unchecked.gif");
        uncheckedImage = Toolkit.getDefaultToolkit().getImage(uncheckedURL);

        URL infoURL = com.welrira.customworld.Images.class.getResource("Images/info.gif");
        infoImage = Toolkit.getDefaultToolkit().getImage(infoURL);

        URL emailReplyURL = com.welrira.customworld.Images.class.getResource("Images/emailReply.gif");
        emailReplyImage = Toolkit.getDefaultToolkit().getImage(emailReplyURL);

        URL emailReplyAllURL = com.welrira.customworld.Images.class.getResource("Images/emailReplyAll.gif");
        emailReplyAllImage = Toolkit.getDefaultToolkit().getImage(emailReplyAllURL);

        URL emailForwardURL = com.welrira.customworld.Images.class.getResource("Images/emailForward.gif");
        emailForwardImage = Toolkit.getDefaultToolkit().getImage(emailForwardURL);

        URL folderOpenURL = com.welrira.customworld.Images.class.getResource("Images/folderOpen.gif");
        folderOpenImage = Toolkit.getDefaultToolkit().getImage(folderOpenURL);

        URL folderClosedURL = com.welrira.customworld.Images.class.getResource("Images/folderClosed.gif");
        folderClosedImage = Toolkit.getDefaultToolkit().getImage(folderClosedURL);

        // The only PNG among the resources; it goes through the same getImage call as the GIF and
        // JPEG files and needs no separate handling.
        URL mapURL = com.welrira.customworld.Images.class.getResource("Images/map.png");
        mapImage = Toolkit.getDefaultToolkit().getImage(mapURL);

        // The last resource requested; from here on every Image field except the two scaled copies
        // has been assigned, which the steps below rely on.
        URL calendarURL = com.welrira.customworld.Images.class.getResource("Images/calendar.jpg");
        calendarImage = Toolkit.getDefaultToolkit().getImage(calendarURL);

        // now resize some of the images into different sizes ready for use
        smallFindImage = findImage.getScaledInstance(12,12,Image.SCALE_SMOOTH);
        // Both scaled copies are forced into a square box whatever the source shape. A 24 by 16
        // source, for example, becomes 15 by 15, stretched vertically rather than kept at 15 by
        // 10. SCALE_SMOOTH favours resampling quality over speed. getScaledInstance returns a new
        // Image and leaves iconImage itself at full size. Like the loaded images, the scaled one
        // is produced lazily.
        smallAboutImage = iconImage.getScaledInstance(15,15,Image.SCALE_SMOOTH);

        // convert all the images to icons
        titleIcon = new ImageIcon(titleImage);
        // The ImageIcon constructor that takes an Image waits, through a MediaTracker, until that
        // image has finished loading. So it is in this block, not in the getImage calls above,
        // that the files are actually read and decoded, and this part of loadImages can take
        // noticeable time.
        companyLogoIcon = new ImageIcon(companyLogoImage);
        applicationLogoIcon = new ImageIcon(applicationLogoImage);
        helpAboutIcon = new ImageIcon(helpAboutImage);
        // Wraps the scaled copy, so this icon reports 15 by 15 rather than the size of the
        // application icon it was made from.
        smallAboutIcon = new ImageIcon(smallAboutImage);
        setupTitleIcon = new ImageIcon(setupTitleImage);
        // The first of two icons over helpContentsImage; replacing contents.gif changes both this
        // field and helpContentsIcon.
        contentsIcon = new ImageIcon(helpContentsImage);
        closeIcon = new ImageIcon(closeImage);
        backIcon = new ImageIcon(backImage);
        forwardIcon = new ImageIcon(forwardImage);
        okayIcon = new ImageIcon(okayImage);
        cancelIcon = new ImageIcon(cancelImage);
        tabIcon = new ImageIcon(tabImage);
        moreIcon = new ImageIcon(moreImage);
        clearIcon = new ImageIcon(clearImage);
        clearFilterIcon = new ImageIcon(clearFilterImage);
        findIcon = new ImageIcon(findImage);
        // Wraps the 12 by 12 copy, while findIcon just above wraps the full-size find picture, so
        // the two icons differ only in size.
        smallFindIcon = new ImageIcon(smallFindImage);
        saveIcon = new ImageIcon(saveImage);
        addIcon = new ImageIcon(addImage);
        deleteIcon = new ImageIcon(deleteImage);
        // A separate ImageIcon over the same Image as contentsIcon, so both share one underlying
        // picture while being distinct objects.
        helpContentsIcon = new ImageIcon(helpContentsImage);
        screenHelpIcon = new ImageIcon(screenHelpImage);
        printIcon = new ImageIcon(printImage);
        previewIcon = new ImageIcon(previewImage);
        selectIcon = new ImageIcon(selectImage);
        modifyIcon = new ImageIcon(modifyImage);
        wordLogoIcon = new ImageIcon(wordLogoImage);
        excelIcon = new ImageIcon(excelImage);
        emailIcon = new ImageIcon(emailImage);
        faxIcon = new ImageIcon(faxImage);
        openIcon = new ImageIcon(openImage);
        notesIcon = new ImageIcon(notesImage);
        webIcon = new ImageIcon(webImage);
        openHelpTopicsIcon = new ImageIcon(openHelpTopicsImage);
        closedHelpTopicsIcon = new ImageIcon(closedHelpTopicsImage);
        helpTopicIcon = new ImageIcon(helpTopicImage);
        licenseIcon = new ImageIcon(licenseImage);
        blankIcon = new ImageIcon(blankImage);
        searchIcon = new ImageIcon(searchImage);
        upIcon = new ImageIcon(upImage);
        downIcon = new ImageIcon(downImage);
        firstIcon = new ImageIcon(firstImage);
        lastIcon = new ImageIcon(lastImage);
        previousIcon = new ImageIcon(previousImage);
        nextIcon = new ImageIcon(nextImage);
        goIcon = new ImageIcon(goImage);
        chartIcon = new ImageIcon(chartImage);
        viewFullScreenIcon = new ImageIcon(viewFullScreenImage);
        databaseIcon = new ImageIcon(databaseImage);
        boldIcon = new ImageIcon(boldImage);
        italicIcon = new ImageIcon(italicImage);
        underlineIcon = new ImageIcon(underlineImage);
        subscriptIcon = new ImageIcon(subscriptImage);
        superscriptIcon = new ImageIcon(superscriptImage);
        onLightGreenIcon = new ImageIcon(onLightGreenImage);
        onLightRedIcon = new ImageIcon(onLightRedImage);
        offLightIcon = new ImageIcon(offLightImage);
        cutIcon = new ImageIcon(cutImage);
        copyIcon = new ImageIcon(copyImage);
        pasteIcon = new ImageIcon(pasteImage);
        checkedIcon = new ImageIcon(checkedImage);
        uncheckedIcon = new ImageIcon(uncheckedImage);
        infoIcon = new ImageIcon(infoImage);
        emailReplyIcon = new ImageIcon(emailReplyImage);
        emailReplyAllIcon = new ImageIcon(emailReplyAllImage);
        emailForwardIcon = new ImageIcon(emailForwardImage);
        folderOpenIcon = new ImageIcon(folderOpenImage);
        folderClosedIcon = new ImageIcon(folderClosedImage);
        mapIcon = new ImageIcon(mapImage);
        // With this line every public field of the class has been assigned, so code that runs
        // after loadImages returns can read any of them; the fields are not final, so a later call
        // swaps in new objects while earlier readers keep the ones they already hold.
        calendarIcon  = new ImageIcon(calendarImage);

    }
}
