package com.welrira.customworld;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

class SplashWindow extends JWindow {

	//------------------------------------------------------------------------------
	//	SPLASH WINDOW
	//------------------------------------------------------------------------------
	//	Show the splash image in the centre of the screen until the owner disposes of it.
	//	The image is a class resource (e.g. "Images/splash.jpg"), loaded here because the
	//	application images are not loaded yet.
	///-----------------------------------------------------------------------------
	SplashWindow(Frame owner, String imagePath) {
		super(owner);
		getContentPane().add(new JLabel(new ImageIcon(SplashWindow.class.getResource(imagePath))));
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setVisible(true);
	}
}
