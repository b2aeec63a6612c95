/*
 * Undecorated Swing window that takes the place of the startup splash screen and shows update
 * progress. It paints the splash image as its background, uses the same bounds, and lays out a
 * close button, a version label, an information text, a remaining download time text and a 0–100
 * progress bar. The window can be dragged with the left mouse button. The setters let the updater
 * change the texts and the progress bar while it runs.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.lorrevan.updater.versionchecker.ClientUpdaterVersion;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SplashScreen;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadingWindow extends JFrame {

	private static final long		serialVersionUID		= 1L;
	private static final String		ITRACK_ICON_LOCATION	= "icon-16.png";
	private static final Logger		logger					= LoggerFactory.getLogger(LoadingWindow.class);
	private static final ResourceHolder	resourceUpdater		= ResourcePool.getResource("updater");

	@Nonnull
	private final JProgressBar		progressBar				= new JProgressBar(0, 100);
	@Nonnull
	private final JLabel			information				= new JLabel(resourceUpdater.getString("info.checking_for_updates"));
	@Nonnull
	private final JLabel			remainingDownloadTime	= new JLabel("", JLabel.RIGHT);

	public LoadingWindow(@Nonnull ClientUpdaterVersion clientUpdaterVersion) {
		Preconditions.checkNotNull(clientUpdaterVersion, "clientUpdaterVersion cannot be null");

		setResizable(false);
		setUndecorated(true);
		setTitle("iTrack (v" + clientUpdaterVersion.asInt() + ")");
		// Closing the window, like the close button, ends the whole process.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		setWindowIcon();

		information.setForeground(Color.WHITE);
		remainingDownloadTime.setForeground(Color.WHITE);
		
		// Repaint interval in milliseconds for the progress bar's indeterminate animation.
		UIManager.put("ProgressBar.repaintInterval", 15);

		// The preferred size is measured in determinate mode, where the percentage string makes
		// the bar taller, and then fixed. This keeps the layout from changing when the mode
		// switches later.
		setIndeterminate(false);
		progressBar.setPreferredSize(progressBar.getPreferredSize());
		
		setIndeterminate(true);
		

		// The logo is read from the splash screen's image URL, so a splash image must be
		// configured for the JVM.
		SplashScreen splashScreen = SplashScreen.getSplashScreen();
		BufferedImage logoImage = loadLogoImage(splashScreen.getImageURL());

		JPanel panel = new JPanel() {

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(logoImage, 0, 0, null);
			}
		};

		// The panel is exactly as large as the logo, which is drawn unscaled at the top-left
		// corner.
		panel.setPreferredSize(new Dimension(logoImage.getWidth(), logoImage.getHeight()));
		panel.setLayout(new GridBagLayout());

		// mouse handling, allow dragging the window
		MouseAdapter mouseDragHandler = new MouseAdapter() {

			// Last pointer position on screen; each drag event moves the window by the change
			// since this point. For example, pressing at (100,200) and dragging to (110,195) moves
			// the window by (+10,-5), and the next step is measured from (110,195).
			int	xstart;
			int	ystart;
			// Set only by a left-button press, so drags with other buttons do not move the window.
			boolean	dragged;

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					xstart = e.getXOnScreen();
					ystart = e.getYOnScreen();
					dragged = true;
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragged) {
					int x = e.getXOnScreen();
					int y = e.getYOnScreen();
					int dx = x - xstart;
					int dy = y - ystart;
					if (dx != 0 || dy != 0) {
						setLocation(getX() + dx, getY() + dy);
					}
					xstart = x;
					ystart = y;
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					dragged = false;
				}
			}

		};

		panel.addMouseListener(mouseDragHandler);
		panel.addMouseMotionListener(mouseDragHandler);

		// close button
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		// Row 0 spans both columns so that the close button sits in the top-right corner of the
		// whole panel.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		panel.add(createCloseButton(), gbc);

		// version label
		// we have to set an anchor to have the remaining space
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 1;
		gbc.weightx = 1;
		// Both weights are 1 so this row takes all free vertical space, which pushes the texts and
		// the progress bar to the bottom.
		gbc.weighty = 1;
		gbc.insets = new Insets(5, 5, 20, 5);

		JLabel versionLabel = new JLabel("v" + clientUpdaterVersion.asInt());
		versionLabel.setForeground(Color.WHITE);
		versionLabel.setHorizontalAlignment(JLabel.RIGHT);
		versionLabel.setVerticalAlignment(JLabel.BOTTOM);
		panel.add(versionLabel, gbc);

		// reset everything
		// labels
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		panel.add(information, gbc);
		gbc.gridx = 1;
		// The remaining time column takes the extra width, so its right-aligned text ends at the
		// right edge.
		gbc.weightx = 1;
		panel.add(remainingDownloadTime, gbc);
		// progress bar
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy = 3;
		panel.add(progressBar, gbc);

		setContentPane(panel);
		// Same bounds as the splash screen; the splash screen closes once this window becomes
		// visible.
		setBounds(splashScreen.getBounds());
		setVisible(true);
	}

	public void setInformationText(@Nonnull String value) {
		Preconditions.checkNotNull(value, "text cannot be null");
		logger.info("information text: {}", value);
		information.setText(value);

	}

	public void setRemainingDownloadTimeText(@Nonnull String text) {
		Preconditions.checkNotNull(text, "text cannot be null");
		logger.debug("remainingDownloadTimeText: {}", text);
		remainingDownloadTime.setText(text);
	}

	/**
	 * Expects a percentage in 0–100; the value only shows up in determinate mode.
	 */
	public void setProgressBarValue(int value) {
		progressBar.setValue(value);
	}

	public void setIndeterminate(boolean indeterminate) {
		// The percentage string is painted only in determinate mode, where it has a meaning.
		progressBar.setStringPainted(!indeterminate);
		progressBar.setIndeterminate(indeterminate);
	}

	/**
	 * A clickable image label rather than a button; clicking it ends the process at once with
	 * status 0.
	 */
	private Component createCloseButton() {
		URL iconUrl = LoadingWindow.class.getClassLoader().getResource("closebutton.png");
		JLabel closeButton = new JLabel(new ImageIcon(iconUrl));
		closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		closeButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				System.exit(0);
			}
		});
		return closeButton;
	}

	/**
	 * A missing icon is only logged, and the window keeps the default icon.
	 */
	private void setWindowIcon() {
		URL imageIconUrl = LoadingWindow.class.getClassLoader().getResource(ITRACK_ICON_LOCATION);
		if (imageIconUrl != null) {
			ImageIcon imageIcon = new ImageIcon(imageIconUrl);
			setIconImage(imageIcon.getImage());
		} else {
			logger.error("Could not find icon image: {}", ITRACK_ICON_LOCATION);
		}
	}

	private static BufferedImage loadLogoImage(URL url) {
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			// A failure to read the image is wrapped unchecked, so it reaches the Throwable
			// handler in the updater's main method.
			throw new RuntimeException("Could not find logo image: " + url, e);
		}
	}

	/**
	 * Used on error paths, where only the dialog matters.
	 */
	public void hideProgressBar() {
		progressBar.setVisible(false);
	}
}
