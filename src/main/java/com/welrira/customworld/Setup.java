/*
 * Opens the installer window: it shows a splash image, loads shared images, publishes this frame
 * and the look-and-feel byte through Params, then places a SetupWizard in a frame centred on
 * screen. The splash is removed once the frame opens, and closing the window is handed to the
 * wizard's cancel(false).
 */
package com.welrira.customworld;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class Setup extends JFrame
{
    private SplashWindow splashscreen;
    private String definitionFile = null;
    private byte applicationLF = 0;
    private SetupWizard setupWizard;

    Setup(byte _applicationLF, String _definitionFile)
    {
        applicationLF = _applicationLF;
        definitionFile = _definitionFile;

        splashscreen = new SplashWindow(this, "Images/splash.jpg");

        addWindowListener(
            new WindowAdapter()
            {
                public void windowOpened(WindowEvent e)
                {
                    splashscreen.dispose();
                }

                public void windowClosing(WindowEvent e)
                {
                    setupWizard.cancel(false);
                }
            });

        Images.loadImages();

        // Set before the wizard is constructed, so Params already holds this frame and the
        // look-and-feel value while its constructor runs.
        Params.frame = this;
        Params.applicationLF = _applicationLF;
        setupWizard = new SetupWizard(this);

        setBackground(Color.white);
        setTitle("Welcome");
        setIconImage(Images.iconImage);
        getContentPane().add(setupWizard, BorderLayout.CENTER);

        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getPreferredSize();

        // These numbers only set the position: a frame taller than a 768-pixel screen counts as
        // 384 high and is placed at y = (768 - 384) / 2 = 192.
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height / 2;

        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;

        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        setVisible(true);
    }

    public void launchApplication()
    {
        new Application(applicationLF, definitionFile);
    }
}
