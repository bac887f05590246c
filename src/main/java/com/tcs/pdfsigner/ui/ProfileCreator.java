/*
 * Shows a fixed-layout dialog that takes a profile name, gives it to the shared ProfileSettings
 * and saves that profile. Only a successful save reports back, through setSaved(true) on the
 * SettingsManager, and closes the dialog. A blank name or a failed save shows an error and keeps
 * the dialog open, so the user can try again.
 */
package com.tcs.pdfsigner.ui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.tcs.pdfsigner.utils.ProfileSettings;

/**
 * Asks the name of a new profile and saves the settings under it.
 */
public class ProfileCreator extends JDialog {

	private static final long serialVersionUID = 1L;

	public ProfileCreator(Dialog owner, String title, boolean modal, final SettingsManager manager,
			final ProfileSettings profile) {
		super(owner, title, modal);
		final JTextField nameField = new JTextField();
		JLabel nameLabel = new JLabel("Profile Name");
		JButton saveButton = new JButton("Save");
		JButton cancelButton = new JButton("Cancel");

		// With no layout manager, each component stays where its setBounds numbers put it, so
		// moving or widening one means editing those numbers.
		getContentPane().setLayout(null);
		nameLabel.setBounds(12, 16, 96, 23);
		nameField.setBounds(112, 16, 160, 23);
		saveButton.setBounds(92, 56, 80, 23);
		cancelButton.setBounds(182, 56, 90, 23);
		getContentPane().add(nameLabel);
		getContentPane().add(nameField);
		getContentPane().add(saveButton);
		getContentPane().add(cancelButton);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Trimming makes a name of only spaces count as empty and keeps surrounding spaces
				// out of the file name.
				String name = nameField.getText().trim();
				if (name.length() <= 0) {
					JOptionPane.showMessageDialog(ProfileCreator.this, "Profile Name is not specified.", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The name must be set before saveSettings, because the file is resolved from the
				// current name when the save runs; after a failed save the object keeps this new
				// name.
				profile.setProfileName(name);
				if (profile.saveSettings()) {
					JOptionPane.showMessageDialog(ProfileCreator.this, "Successfully Saved Profile " + name,
							"Success", JOptionPane.INFORMATION_MESSAGE);
					manager.setSaved(true);
					dispose();
				} else {
					JOptionPane.showMessageDialog(ProfileCreator.this,
							"Could not save Profile. Check logs for details", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setSize(292, 128);
		setLocationRelativeTo(owner);
	}
}
