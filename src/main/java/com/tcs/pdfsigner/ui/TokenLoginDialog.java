/*
 * Collects the path of a PFX or P12 file and its password in a modal dialog. Browse fills the path
 * through a file chooser limited to those two extensions. The caller reads getKeyStorePath,
 * getPassword and isCancelled after the dialog closes; dispose does not clear the fields, so their
 * text is still there to read.
 */
package com.tcs.pdfsigner.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.tcs.pdfsigner.utils.FileExtensionFilter;

/**
 * Asks the PFX file and its password. It is always on top, so that it shows above the settings
 * dialog.
 */
public class TokenLoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Only OK clears this flag; Cancel and the close box leave it true.
	 */
	private boolean cancelled = true;
	private JTextField pathField = new JTextField();
	private JPasswordField passwordField = new JPasswordField();

	public TokenLoginDialog(JFrame parent) {
		super(parent, "PFX Login", true);
		setAlwaysOnTop(true);
		JLabel pathLabel = new JLabel("PFX File");
		JLabel passwordLabel = new JLabel("Password");
		JButton browseButton = new JButton("Browse");
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");

		getContentPane().setLayout(null);
		pathLabel.setBounds(12, 16, 70, 23);
		pathField.setBounds(86, 16, 200, 23);
		browseButton.setBounds(294, 16, 90, 23);
		passwordLabel.setBounds(12, 52, 70, 23);
		passwordField.setBounds(86, 52, 200, 23);
		okButton.setBounds(206, 92, 80, 23);
		cancelButton.setBounds(294, 92, 90, 23);
		getContentPane().add(pathLabel);
		getContentPane().add(pathField);
		getContentPane().add(browseButton);
		getContentPane().add(passwordLabel);
		getContentPane().add(passwordField);
		getContentPane().add(okButton);
		getContentPane().add(cancelButton);

		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				// Without the accept-all filter, the PFX filter is the only choice, so the chooser
				// lists folders and files ending in .pfx or .p12, in any letter case.
				fileChooser.setAcceptAllFileFilterUsed(false);
				fileChooser.addChoosableFileFilter(new FileExtensionFilter(new String[] { "pfx", "p12" },
						"PFX Files"));
				if (fileChooser.showOpenDialog(TokenLoginDialog.this) == JFileChooser.APPROVE_OPTION) {
					// The absolute path goes into an editable field, so the user can still change
					// it by hand before pressing OK.
					pathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK takes the fields as they stand; judging the path and password is left to the
				// code that reads the getters.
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
		setSize(410, 164);
		setLocationRelativeTo(null);
	}

	public String getKeyStorePath() {
		return pathField.getText();
	}

	public String getPassword() {
		// Each call builds a new String from the field's current characters.
		return new String(passwordField.getPassword());
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
