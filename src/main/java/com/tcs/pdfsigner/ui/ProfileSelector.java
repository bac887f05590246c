/*
 * Shows the given profile names in a single-selection list with the first already selected. OK
 * copies the selected name into the shared ProfileSettings and clears the cancelled flag. The
 * caller reads that flag through isCancelled once the dialog has closed.
 */
package com.tcs.pdfsigner.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.tcs.pdfsigner.utils.ProfileSettings;

/**
 * Lists the stored profiles. OK names the profile object after the chosen one; Cancel or
 * closing the dialog leaves it cancelled.
 */
public class ProfileSelector extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts true, so Cancel and the window's close box both count as cancelled; only OK sets it
	 * false.
	 */
	private boolean cancelled = true;

	/**
	 * @param option the caller's last flag, which this dialog does not use
	 */
	public ProfileSelector(JFrame parent, String title, boolean modal, List<String> profiles,
			final ProfileSettings profile, boolean option) {
		super(parent, title, modal);
		final JList profileList = new JList(profiles.toArray());
		profileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting the first name means OK passes a real name even when the user clicks
		// nothing, as long as the list is not empty.
		profileList.setSelectedIndex(0);
		JLabel profileLabel = new JLabel("Select the Profile");
		JScrollPane scrollPane = new JScrollPane(profileList);
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");

		getContentPane().setLayout(null);
		profileLabel.setBounds(12, 10, 260, 20);
		scrollPane.setBounds(12, 34, 260, 120);
		okButton.setBounds(92, 166, 80, 23);
		cancelButton.setBounds(182, 166, 90, 23);
		getContentPane().add(profileLabel);
		getContentPane().add(scrollPane);
		getContentPane().add(okButton);
		getContentPane().add(cancelButton);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the name is set here. Reading that profile's file is left to whoever
				// created this dialog.
				profile.setProfileName((String) profileList.getSelectedValue());
				cancelled = false;
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setSize(292, 232);
		setLocationRelativeTo(null);
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
