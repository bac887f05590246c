package com.tcs.pdfsigner.ui;

import com.tcs.pdfsigner.signer.PDFSigner;
import com.tcs.pdfsigner.signer.ProfileFilter;
import com.tcs.pdfsigner.signer.SignerOptions;
import com.tcs.pdfsigner.signer.CertificateReader;
import com.tcs.pdfsigner.utils.ProfileSettings;
import com.tcs.pdfsigner.utils.FileExtensionFilter;
import com.tcs.pdfsigner.utils.ErrorMessages;
import com.tcs.pdfsignerapi.AppPaths;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.CertificateData;
import unnamed.LicenseValidator;
import unnamed.LogUtil;

/**
 * Settings dialog: it loads a stored profile, shows general, signature and optional email
 * settings, and validates the input before writing it back into the shared ProfileSettings object.
 * Loading the class runs the static blocks below, which can end the JVM before any dialog exists.
 */
public class SettingsManager extends JDialog {

	/** Cancel flag.*/
	private boolean cancelled = false;
	
	/** Token Mode. */
	int tokenMode = -1;
	
	/** PFX path  */
	static String pfxPath = null;
	
	private final static long serialVersionUID = -8866938358924695353L;
	private static Logger logger;
	
	ProfileSettings profile = null;
	String propFileName = null;
	
	JPanel contentPanel = new JPanel();
	JPanel borderPanel = new JPanel();
	BorderLayout borderLayout = new BorderLayout();
	JTabbedPane tabbedPane = new JTabbedPane();

	JPanel buttonPanel = new JPanel();
	JButton exitButton = new JButton();
	private ButtonGroup hashGroup;
	private JRadioButton sha256Button;
	private JRadioButton sha1Button;
	private JLabel hashLabel;
	private JPanel hashPanel;
	private JButton selectPfxButton;
	JButton saveButton = new JButton();
	FlowLayout buttonLayout = new FlowLayout();

	JPanel generalPanel = new JPanel();
	JPanel signaturePanel = new JPanel();
	JPanel databaseTabPanel = new JPanel();

	// general widgets
	JPanel folderPanel = new JPanel();
	JPanel tokenPanel = new JPanel();

	TitledBorder tokenSettingsBorder;
	TitledBorder fileSettingsBorder;

	JLabel inputDirLabel = new JLabel();
	JLabel outputDirLabel = new JLabel();

	JLabel tokenNameLabel = new JLabel();
	JLabel tokenLibraryLabel = new JLabel();

	JTextField inputDirField = new JTextField();
	JTextField outputDirField = new JTextField();
	JTextField tokenLibraryField = new JTextField();
	
	JComboBox tokenNameCombo = null;
	JLabel slotLabel = new JLabel();
	JTextField slotField = new JTextField();

	JButton inputBrowseButton = new JButton();
	JButton outputBrowseButton = new JButton();
	JButton tryButton = new JButton();

	JPanel customDbPanel = new JPanel();
	JLabel connectionUrlLabel = new JLabel();
	JTextField driverField = new JTextField();
	private JTextField mailServerField;
	private JLabel serverLabel;
	private JTextField fromField;
	private JLabel fromLabel;
	private JPanel emailPanel;
	private JPanel emailTabPanel;
	private JCheckBox saveProfileCheck;
	JLabel driverLabel = new JLabel();
	JTextField urlField = new JTextField();
	JLabel usernameLabel = new JLabel();
	JLabel passwordLabel = new JLabel();
	JTextField usernameField = new JTextField();
	JPasswordField passwordField = new JPasswordField();
	JPanel certPanel = new JPanel();
	TitledBorder certBorder;

	JButton tokenLibBrowseButton = new JButton();
	JTextArea certDetailsArea = new JTextArea();
	JButton certificatesButton = new JButton();
	TitledBorder customDbBorder;
	private JCheckBox sendEmailCheck;
	private JCheckBox attachSignedCheck;
	private JTextField pageRangeField;
	private JComboBox pageCombo;
	private JTextField sheetNameField;
	private JLabel sheetNameLabel;
	private JComboBox delimiterCombo;
	private JLabel delimiterLabel;
	private JButton mailingListBrowseButton;
	private JTextField mailingListField;
	private JLabel mailingListLabel;
	private JButton messageBrowseButton;
	private JTextField messageField;
	private JLabel messageLabel;
	private JTextField subjectField;
	private JLabel subjectLabel;
	private JTextField portField;
	private JLabel portLabel;
	
	// signature widgets
	JLabel pageLabel = new JLabel();
	TitledBorder blankBorder1;
	TitledBorder blankBorder2;
	TitledBorder blankBorder3;

	JPanel pagePanel = new JPanel();
	Border pageEtchedBorder;
	TitledBorder pageBorder;

	JPanel signatureSettingsPanel = new JPanel();
	Border signatureEtchedBorder;
	TitledBorder signatureBorder;
	JLabel signaturePositionLabel = new JLabel();
	JComboBox signaturePositionCombo = new JComboBox();
	JLabel signatureOffsetLabel = new JLabel();
	JLabel offsetXLabel = new JLabel();
	JLabel offsetYLabel = new JLabel();
	JTextField offsetXField = new JTextField();
	JTextField offsetYField = new JTextField();
	JLabel reasonLabel = new JLabel();
	JTextField reasonField = new JTextField();
	JLabel placeLabel = new JLabel();
	JTextField placeField = new JTextField();

	Border etchedBorder2;
	
	JCheckBox watermarkCheck = new JCheckBox();
	JCheckBox controlNumberCheck = new JCheckBox();
	JLabel driverJarLabel = new JLabel();
	JTextField driverJarField = new JTextField();
	JButton driverJarBrowseButton = new JButton();
	JTextField imageField = new JTextField();
	JLabel imageLabel = new JLabel();
	JButton imageBrowseButton = new JButton();
	JCheckBox customizeCheck = new JCheckBox();
	
	boolean signingEnabled = false;
	boolean dialogReady = false;
	float featureLevel = 3.0f ;
	boolean saved ;
	private static String emailTabTitle = "Email Settings";
	
	/**Delimiter Options.*/
	String delimiterOptions[] = { "Comma Separated", "Tab Separated",
			"Excel Workbook" };
	private boolean loadedFromFile;
	SpinnerModel pageSpinnerModel = new SpinnerNumberModel(new Integer(10), new Integer(0), new Integer(59), new Integer(1));
	SpinnerModel offsetSpinnerModel = new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(999), new Integer(1));
	
	public static void main(String[] args) {
		new SettingsManager();
	}
	
	static {
        // Runs once, when the class is first loaded. Every failure shows a message and then calls
        // System.exit(0), so a caller never gets a half-initialised class back.
        final File applicationDir = new File(AppPaths.APPLICATION_DIR);
        final File profileDir = new File(AppPaths.PROFILES_DIR);

        // A plain file with the directory's name would make mkdir fail, so that case gets its own
        // message. mkdir creates only the last path element, so the application directory is
        // handled before the profiles directory.
        if (!applicationDir.exists() || !applicationDir.isDirectory()) {
            if (applicationDir.isFile()) {
                JOptionPane.showMessageDialog(null, "File named \"FSPI\" exists in user home. Delete the file to proceed.", "Error", JOptionPane.ERROR_MESSAGE, null);
                System.exit(0);
            }
            
            if (!applicationDir.mkdir()) {
                JOptionPane.showMessageDialog(null, "Unable to create directory with the name \"FSPI\" in USER_HOME. Manually create the directory to proceed.", "Error", JOptionPane.ERROR_MESSAGE,null);
                System.exit(0);
            }
        }
        
        if (!profileDir.exists() || !profileDir.isDirectory()){
            
            if(profileDir.isFile()){
                JOptionPane.showMessageDialog(null,"File named \"FSPI\"\"Profiles\" exists in user home. Delete the file to proceed.", "Error", JOptionPane.ERROR_MESSAGE,null);
                System.exit(0);
            }
            
            if (!profileDir.mkdir()) {
                JOptionPane.showMessageDialog(null,"Unable to create directory with the name \"FSPI\"\"Profiles\" in USER_HOME. Manually create the directory to proceed.", "Error", JOptionPane.ERROR_MESSAGE,null);
                System.exit(0);
            }
        }
        
        try {
        	InputStream resourceAsStream = null;
        	// The license is read from the classpath through PDFSigner's class loader. If the
        	// resource is absent this stream is null, and the first read throws; the catch below
        	// reports that as a failed license check.
        	resourceAsStream = PDFSigner.class.getClassLoader().getResourceAsStream("fspi.lic");
        	ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            int i = 0;
            // Reads the resource in 1000-byte chunks. read returns -1 at end of stream; only
            // positive counts are appended, and the loop stops on any count that is not above
            // zero.
            do {
                byte abyte0[] = new byte[1000];
                i = resourceAsStream.read(abyte0);
                if (i != -1) {
                    arrayOutputStream.write(abyte0, 0, i);
                }
            } while (i > 0);
            byte licenseBytes[] = arrayOutputStream.toByteArray();
            arrayOutputStream.close();
            resourceAsStream.close();
            // The license must be loaded before validate is called.
            LicenseValidator.loadLicense(licenseBytes);
            LicenseValidator.validate();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "License Validation Failed : "+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE, null);
			System.exit(0);
		}
    }

	//Setup the log4j logger.
	static{
		logger = Logger.getLogger(SettingsManager.class);
	}
	
	/**
	 * Builds and shows the dialog only when loadSettings succeeds; otherwise nothing is laid out
	 * or shown. With modal true, setVisible blocks until the dialog closes.
	 */
	public SettingsManager(JFrame parent, String title, boolean modal) {
		super(parent, title);

		try {
			this.setAlwaysOnTop(true);
			profile = new ProfileSettings();
			ProfileFilter fileFilter = new ProfileFilter();
			File folder = new File(AppPaths.PROFILES_DIR);
			List<String> profileList = fileFilter.listProfiles(folder);

			// With more than one profile the user picks one first, and cancelling disposes the
			// dialog. With zero or one profile, loadSettings runs directly on the current profile
			// object.
			if (profileList.size() > 1) {
				ProfileSelector prof = new ProfileSelector(parent,
						"Profile Selector", true, profileList, profile, true);
				prof.setVisible(true);
				if (prof.isCancelled())
					dispose();
				else if (profile.loadSettings()) {
					// featureLevel must be set before buildUi, which reads it to decide whether
					// the email tab is added.
					featureLevel = profile.getVersion();
					buildUi();
					// populateFields needs the widgets that buildUi creates (pageCombo, the hash
					// buttons, the email fields). It runs while loadedFromFile is still false, and
					// fillTokenDefaults reads that flag to choose between profile values and
					// built-in defaults.
					populateFields();
					loadedFromFile = true;
					this.setModal(modal);
					setVisible(true);
				}
			} else {
				if (profile.loadSettings()) {
					featureLevel = profile.getVersion();
					buildUi();
					populateFields();
					loadedFromFile = true;
					this.setModal(modal);
					setVisible(true);
				}
				// This branch always sets cancelled after the dialog closes, whether or not
				// settings loaded. The multi-profile branch never sets it.
				setCancelled(true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies profile values into the widgets. It requires buildUi to have run first. Setting a
	 * combo selection here fires the listeners attached in buildUi.
	 */
	private void populateFields() {
		inputDirField.setText(profile.getInputDirectory());	
		outputDirField.setText(profile.getOutputDirectory());
		String tokenName = profile.getTokenName();
		// Empty or unknown token names become "Select Token". The match is case-insensitive, but
		// the stored spelling is what gets selected. A non-editable JComboBox ignores items that
		// are not in its list, so a case variant leaves the current selection; the catch only
		// covers exceptions thrown by listeners.
		if (tokenName == null || tokenName.trim().length() <= 0) {
			tokenName = "Select Token";
		} else if (!tokenName.equalsIgnoreCase("Alladin")
				&& !tokenName.equalsIgnoreCase("Rainbow")
				&& !tokenName.equalsIgnoreCase("Other")) {
			tokenName = "Select Token";
		}
		try {
			tokenNameCombo.setSelectedItem(tokenName);
		} catch (Exception ex) {
			tokenNameCombo.setSelectedIndex(0);
		}
		tokenLibraryField.setText(profile.getTokenLibrary());
		if (profile.getTokenSlot() != null
				&& profile.getTokenSlot().trim().length() > 0) {
			slotField.setText(profile.getTokenSlot());
		} else {
			slotField.setText("");
		}
		// Details are shown only when both subject and serial number are non-empty. An empty
		// details area later fails validateCertificate, which forces a new certificate selection.
		if(profile.getCertificateSubject().length() > 0 && profile.getCertificateSerialNumber().length() > 0){
			certDetailsArea.setText("Subject - " + profile.getCertificateSubject() + "\n"
					+ "--------------------------------------------------------------------\n"
					+ "Serial Number - " + profile.getCertificateSerialNumber());
		}
	
		signaturePositionCombo.setSelectedItem(profile.getSignaturePosition());
		offsetXField.setText(String.valueOf(profile.getSignatureOffsetX()));
		offsetYField.setText(String.valueOf(profile.getSignatureOffsetY()));
		reasonField.setText(profile.getReason());
		placeField.setText(profile.getPlace());
		imageField.setText(profile.getImagePath());
		String checkState = profile.getControlNumberOption();
	    // "Add_Control_No" must match the marker that validateImage writes.
	    if (checkState != null && checkState.equals("Add_Control_No")) {
	    	controlNumberCheck.setSelected(true);
	    } else {
	    	controlNumberCheck.setSelected(false);
	    }
	
	    checkState = profile.getWatermarkOption();
		if (checkState != null && checkState.equals("watermark")) {
			watermarkCheck.setSelected(true);
		} else {
			watermarkCheck.setSelected(false);
		}
		
		// These option strings must match the pageCombo items and the values validatePageNumbers
		// stores.
		String pageNumberOption = profile.getPageOption();
		if (pageNumberOption != null) {
			if (pageNumberOption.equals("First Page")) {
				pageCombo.setSelectedItem("First Page");
				pageRangeField.setEditable(false);
				pageRangeField.setBackground(Color.WHITE);
			}
			if (pageNumberOption.equals("Last Page")) {
				pageCombo.setSelectedItem("Last Page");
				pageRangeField.setEditable(false);
				pageRangeField.setBackground(Color.WHITE);
			}
			if (pageNumberOption.equals("All Pages")) {
				pageCombo.setSelectedItem("All Pages");
				pageRangeField.setEditable(false);
				pageRangeField.setBackground(Color.WHITE);
			}
			if (pageNumberOption.equals("Others")) {
				pageRangeField.setEditable(true);
				pageRangeField.setBackground(Color.WHITE);
				// The combo is selected before the text is filled in, because onPageRangeChanged
				// clears pageRangeField and selecting fires the combo's action listeners.
				pageCombo.setSelectedItem("Others");
				String pageNumbers = String.valueOf( profile.getPageNumbers());
				pageRangeField.setText(pageNumbers);
			}
		}
		
		// Any value other than "SHA-1" selects SHA-256.
		if(profile.getHashAlgorithm().equals("SHA-1")){
			sha1Button.setSelected(true);
		} else {
			sha256Button.setSelected(true);
		}
		
		// Both file paths are read-only, so they change only through their browse buttons.
		mailingListField.setEditable(false);
		messageField.setEditable(false);
	    mailingListField.setBackground(Color.white);
	    messageField.setBackground(Color.white);
		
		// setEmailControls clears every email field. It is called first, and the stored values are
		// written afterwards.
		if(profile.isSendEmail()) {
			sendEmailCheck.setSelected(true);
			setEmailControls(true);
			mailServerField.setText(profile.getMailServer());
			portField.setText(profile.getMailPort());
			subjectField.setText(profile.getMailSubject());
			fromField.setText(profile.getMailFrom());
			messageField.setText(profile.getMailMessageFile());
			mailingListField.setText(profile.getMailingListFile());
			} else {
				   sendEmailCheck.setSelected(false);
				   setEmailControls(false);
		}
	    if(profile.isAttachSignedFile())
	    	attachSignedCheck.setSelected(true);
	    else{
	    	attachSignedCheck.setSelected(false);
	    }
	    
		
		
		// The delimiter and the Send Email state must both be set before updateSheetName, which
		// reads both to decide whether the sheet name is enabled.
		delimiterCombo.setSelectedItem(profile.getMailingListType());
		updateSheetName(null, profile.getExcelSheetName());
	}
	
	public SettingsManager() {
		this(null, "", false);
	}

	/**
	 * Lays out every tab with null layouts and fixed pixel bounds. It creates pageCombo, the hash
	 * buttons and the email widgets, so it must run once, before populateFields.
	 */
	private void buildUi() {
		// define the border styles to be used
		tokenSettingsBorder = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(165, 163, 151)), "Token Settings");

		fileSettingsBorder = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(165, 163, 151)), "File Settings");

		certBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
				new Color(165, 163, 151)), "Certificate Settings");
		blankBorder1 = new TitledBorder("");
		blankBorder2 = new TitledBorder("");
		blankBorder3 = new TitledBorder("");
		
		// Both combos are replaced here. The signaturePositionCombo instance created with the
		// field is discarded, and the listeners attached later in this method go to the new
		// instances.
		tokenNameCombo = new JComboBox(SignerOptions.TOKEN_NAMES);
		tokenNameCombo.setToolTipText("Select the Token name.");
		signaturePositionCombo = new JComboBox(SignerOptions.SIGNATURE_POSITIONS);
		pageEtchedBorder = BorderFactory.createEtchedBorder(Color.white,
				new Color(165, 163, 151));
		pageBorder = new TitledBorder(pageEtchedBorder, "Page");
		signatureEtchedBorder = BorderFactory.createEtchedBorder(Color.white,
				new Color(165, 163, 151));
		signatureBorder = new TitledBorder(signatureEtchedBorder,
				"Signature Settings");
		etchedBorder2 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
				new Color(165, 163, 151));

		// do layouts
		contentPanel.setLayout(null);
		borderPanel.setLayout(borderLayout);
		tabbedPane.setBounds(new Rectangle(10, 10, 447, 433));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		generalPanel.setDebugGraphicsOptions(0);
		generalPanel.setLayout(null);
		folderPanel.setBorder(fileSettingsBorder);
		folderPanel.setBounds(new Rectangle(8, 14, 430, 100));
		folderPanel.setLayout(null);
		tokenPanel.setBorder(tokenSettingsBorder);
		tokenPanel.setBounds(new Rectangle(8, 124, 430, 99));
		tokenPanel.setLayout(null);
		inputDirLabel.setText("Input Directory");
		inputDirLabel.setBounds(new Rectangle(11, 27, 76, 21));
		outputDirLabel.setToolTipText("");
		outputDirLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
		outputDirLabel.setText("Output Directory");
		outputDirLabel.setBounds(new Rectangle(12, 63, 81, 22));
		tokenNameLabel.setToolTipText("");
		tokenNameLabel.setVerifyInputWhenFocusTarget(true);
		tokenNameLabel.setText("Token Name");
		tokenNameLabel.setBounds(new Rectangle(10, 23, 69, 22));
		tokenLibraryLabel.setText("Token Library");
		tokenLibraryLabel.setBounds(new Rectangle(10, 55, 68, 22));
		inputDirField.setToolTipText("");
		inputDirField.setSelectionStart(0);
		inputDirField.setText("");
		inputDirField
				.setToolTipText("Directory containing the PDF file(s) to be signed.");
		inputDirField.setBounds(new Rectangle(96, 27, 229, 23));
		saveButton.setPreferredSize(new Dimension(59, 25));
		outputDirField.setToolTipText("");
		outputDirField.setText("");
		outputDirField
				.setToolTipText("Directory containing the signed PDF file(s).");
		outputDirField.setBounds(new Rectangle(96, 64, 229, 24));
		tokenLibraryField.setText("");
		tokenLibraryField.setBounds(new Rectangle(97, 58, 231, 24));
		tokenLibraryField.setToolTipText("Location of the Token Library Path.");
		tokenNameCombo.setBounds(new Rectangle(97, 21, 94, 22));
		slotLabel.setRequestFocusEnabled(true);
		slotLabel.setText("Slot");
		slotLabel.setBounds(new Rectangle(238, 21, 26, 22));
		slotField.setSelectionStart(0);
		slotField.setText("");
		slotField.setToolTipText("Slot Number of the Token");
		slotField.setBounds(new Rectangle(274, 21, 54, 24));
		inputBrowseButton.setBounds(new Rectangle(342, 29, 74, 23));
		inputBrowseButton.setText("Browse");
		inputBrowseButton.setToolTipText("Click to select the Input Directory.");
		outputBrowseButton.setBounds(new Rectangle(342, 66, 74, 22));
		outputBrowseButton.setText("Browse");
		outputBrowseButton.setToolTipText("Click to select the Output Directory.");
		signaturePanel.setLayout(null);
		tryButton.setText("Try");
		tryButton.setToolTipText("Click to preview the Signed PDF.");
		databaseTabPanel.setLayout(null);
		customDbPanel.setBorder(customDbBorder);
		customDbPanel
				.setDebugGraphicsOptions(0);
		customDbPanel.setBounds(new Rectangle(8, 14, 430, 263));
		customDbPanel.setLayout(null);
		connectionUrlLabel.setText("Connection URL");
		connectionUrlLabel.setBounds(18, 105, 106, 23);
		driverField.setSelectionStart(0);
		driverField.setText("");
		driverField.setToolTipText("Database Connection Driver.");
		driverField.setBounds(109, 63, 216, 23);
		 customizeCheck.setText("Customize Settings");
		 customizeCheck.setBounds(15, 28, 131, 23);
		 customizeCheck.setToolTipText("Select to specify customized database settings.");
		 driverLabel.setText("Connection Driver");
		 driverLabel.setBounds(18, 66, 106, 23);
		 urlField.setText("");
		 urlField.setToolTipText("Database Connection URL.");
		 urlField.setBounds(109, 103, 216, 23);
		 usernameLabel.setText("Username");
		 usernameLabel.setBounds(18, 142, 106, 23);
		 passwordLabel.setText("Password");
		 passwordLabel.setBounds(18, 182, 106, 23);
		 usernameField.setText("");
		 usernameField.setToolTipText("Database Username.");
		 usernameField.setBounds(109, 141, 216, 23);
		 passwordField.setText("");
		 passwordField.setToolTipText("Database Password.");
		 passwordField.setBounds(109, 180, 216, 23);
		 certPanel.setBorder(certBorder);
		 certPanel.setBounds(new Rectangle(8, 231, 430, 139));
		 certPanel.setLayout(null);
		 tokenLibBrowseButton.setText("Browse");
		 tokenLibBrowseButton.setToolTipText("Click to select the Token library path.");
		 tokenLibBrowseButton.setBounds(new Rectangle(348, 59, 74, 22));
		 certDetailsArea.setText("");
		 certDetailsArea.setToolTipText("Signer Certificate Details.");
		 certDetailsArea.setBounds(new Rectangle(14, 22, 303, 106));
		 certificatesButton.setBounds(new Rectangle(329, 25, 91, 22));
		 certificatesButton.setText("Certificates");
		 certificatesButton.setToolTipText("Click to select the Signer Certificate.");
		 pageLabel.setText("Page");
		 pageLabel.setBounds(new Rectangle(14, 14, 58, 18));
		 pagePanel.setBorder(BorderFactory.createEtchedBorder(Color.white,
		  new Color(165, 163, 151)));
		 pagePanel.setBounds(new Rectangle(10, 16, 426, 47));
		 pagePanel.setLayout(null);
		 signatureSettingsPanel.setBorder(signatureBorder);
		 signatureSettingsPanel.setBounds(new Rectangle(10, 67, 426, 200));
		 signatureSettingsPanel.setLayout(null);
		 signaturePositionLabel.setText("Signature Position");
		 signaturePositionLabel.setBounds(new Rectangle(11, 22, 101, 15));
		 signaturePositionCombo.setBounds(new Rectangle(111, 20, 267, 23));
		 signaturePositionCombo.setToolTipText("Signature Position.");
		 signatureOffsetLabel.setText("Signature Offset");
		 signatureOffsetLabel.setBounds(new Rectangle(12, 53, 87, 20));
		 offsetXLabel.setText("X");
		 offsetXLabel.setBounds(new Rectangle(114, 55, 13, 17));
		 offsetYLabel.setText("Y");
		 offsetYLabel.setBounds(new Rectangle(212, 56, 15, 16));
		 offsetXField.setBounds(new Rectangle(133, 53, 39, 22));
		 offsetXField.setToolTipText("Horizontal offset relative to the Signature Position.");
		 offsetXField.setText("");
		 offsetYField.setBounds(new Rectangle(230, 53, 39, 22));
		 offsetYField.setText("");
		 offsetYField.setToolTipText("Vertical offset relative to the Signature Position.");
		 reasonLabel.setText("Reason");
		 reasonLabel.setBounds(new Rectangle(12, 87, 73, 18));
		 reasonField.setPreferredSize(new Dimension(6, 21));
		 reasonField.setText("");
		 reasonField.setToolTipText("Reason for signing.");
		 reasonField.setBounds(new Rectangle(111, 83, 267, 26));
		 placeLabel.setText("Place");
		 placeLabel.setBounds(new Rectangle(11, 125, 47, 19));
		 placeField.setBounds(new Rectangle(111, 120, 267, 26));
		 placeField.setText("");
		 placeField.setToolTipText("Signer Place.");
		 placeField.setPreferredSize(new Dimension(6, 21));
		 watermarkCheck.setText("Watermark");
		 watermarkCheck.setToolTipText("Select to add the image as a watermark to the Signed PDF.");
		 watermarkCheck.setBounds(new Rectangle(6, 111, 85, 24));
		 controlNumberCheck.setText("Add Control Number");
		 controlNumberCheck.setBounds(12, 345, 145, 16);
		 controlNumberCheck.setToolTipText("Select to add the control number to the Signed PDF.");
		 driverJarLabel.setBounds(18, 219, 106, 23);
		 driverJarLabel.setRequestFocusEnabled(true);
		 driverJarLabel.setText("Driver Jar ");
		 driverJarField.setBounds(109, 219, 216, 23);
		 driverJarField.setText("");
		 driverJarField.setToolTipText("File path of Database Driver.");
		 driverJarBrowseButton.setBounds(333, 218, 74, 22);
		 driverJarBrowseButton.setText("Browse");
		 driverJarBrowseButton.setToolTipText("Click to select the Database driver jar.");
		 imageField.setText("");
		 imageField.setToolTipText("Path of the image file.");
		 imageField.setBounds(new Rectangle(110, 157, 186, 25));
		 imageLabel.setText("Image File");
		 imageLabel.setRequestFocusEnabled(true);
		 imageLabel.setBounds(new Rectangle(11, 163, 86, 23));
		 imageBrowseButton.setText("Browse");
		 imageBrowseButton.setBounds(302, 158, 73, 22);
		imageBrowseButton.setToolTipText("Click to select the Image file.");
		 buttonPanel.setBounds(new Rectangle(19, 448, 438, 44));
		 buttonPanel.setLayout(buttonLayout);
		 saveProfileCheck = new JCheckBox();
		 buttonPanel.add(saveProfileCheck);
		 saveProfileCheck.setText("Save As Profile");
		 saveProfileCheck.setFont(new Font("Arial", Font.PLAIN, 11));
		 exitButton.setToolTipText("Click to close this dialog.");
		 exitButton.setText("Exit");
		 saveButton.setToolTipText("Click to save the settings.");
		 saveButton.setText("Save");
		 buttonLayout.setAlignment(FlowLayout.RIGHT);
		 getContentPane().add(contentPanel, BorderLayout.CENTER);
		 contentPanel.add(tabbedPane, null);
		 tabbedPane.add(generalPanel, "General Setttings");
		 generalPanel.setSize(450, 407);
		 tabbedPane.add(signaturePanel, "Signature Settings");
		 
		 // add email tab
		emailTabPanel =   new JPanel();
		
		// The email tab exists only for feature level 3.0 and above. validateAll finds it by the
		// title emailTabTitle, so the tab title and that constant must stay the same.
		if(featureLevel>=3.0){
		tabbedPane.addTab(emailTabTitle, null, emailTabPanel, null);
		}
		
		emailTabPanel.setPreferredSize(new Dimension(442, 407));
		
		 emailPanel= new JPanel();
		 emailTabPanel.add(emailPanel);
			  
		  emailPanel.setLayout(null);
		  emailPanel.setPreferredSize(new Dimension(427, 304));
		  emailPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Email Settings", TitledBorder.LEADING, TitledBorder.TOP));
		  emailPanel.setAutoscrolls(true);

			  fromLabel = new JLabel();
			  emailPanel.add(fromLabel);
			  fromLabel.setText("From");
			  fromLabel.setBounds(18, 88, 26, 24);

			  fromField = new JTextField();
			  emailPanel.add(fromField);
			  fromField.setBounds(89, 86, 227, 24);
			  fromField.setToolTipText("Email From address.");

			  serverLabel = new JLabel();
			  emailPanel.add(serverLabel);
			  serverLabel.setText("Server");
			  serverLabel.setBounds(18, 48, 85, 24);

			  mailServerField = new JTextField();
			  emailPanel.add(mailServerField);
			  mailServerField.setBounds(89, 48, 117, 24);
			  mailServerField.setToolTipText("Outgoing SMTP Mail Server.");

			  portLabel = new JLabel();
			  emailPanel.add(portLabel);
			  portLabel.setText("Port");
			  portLabel.setBounds(239, 48, 24, 24);

			  portField = new JTextField();
			  emailPanel.add(portField);
			  portField.setBounds(269, 48, 47, 24);
			  // populateFields later calls setEmailControls, which clears this value.
			  portField.setText("12");
			  portField.setToolTipText("Outgoing SMTP Mail Port.");

			  subjectLabel = new JLabel();
			  emailPanel.add(subjectLabel);
			  subjectLabel.setText("Subject");
			  subjectLabel.setBounds(18, 128, 36, 24);

			  subjectField = new JTextField();
			  emailPanel.add(subjectField);
			  subjectField.setBounds(89, 124, 227, 24);
			  subjectField.setToolTipText("Email Subject.");

			  messageLabel = new JLabel();
			  emailPanel.add(messageLabel);
			  messageLabel.setText("Message");
			  messageLabel.setBounds(18, 168, 49, 21);

			  messageField = new JTextField();
			  emailPanel.add(messageField);
			  messageField.setBounds(89, 162, 227, 24);
			  messageField.setToolTipText("Path of the file containing the email message.");

			  messageBrowseButton = new JButton();
			  emailPanel.add(messageBrowseButton);
			  messageBrowseButton.setText("Browse");
			  messageBrowseButton.setBounds(328, 163, 74, 23);
			  messageBrowseButton.setToolTipText("Click to select the message file.");
				

				DefaultComboBoxModel delimiterModel = new DefaultComboBoxModel(
						delimiterOptions);
						  delimiterCombo = new JComboBox();
						  emailPanel.add(delimiterCombo);
						  delimiterCombo.setModel(delimiterModel);
						  delimiterCombo.setBounds(89, 239, 118, 23);
						  delimiterCombo.setToolTipText("Delimiter of the mailing list file.");

						  delimiterLabel = new JLabel();
						  emailPanel.add(delimiterLabel);
						  delimiterLabel.setText("Delimiter");
						  delimiterLabel.setBounds(18, 238, 59, 24);

						  mailingListBrowseButton = new JButton();
						  emailPanel.add(mailingListBrowseButton);
						  mailingListBrowseButton.setText("Browse");
						  mailingListBrowseButton.setBounds(328, 200, 77, 21);
						  mailingListBrowseButton.setToolTipText("Click to select the mailing list file.");

						  mailingListField = new JTextField();
						  emailPanel.add(mailingListField);
						  mailingListField.setBounds(89, 200, 227, 24);
						  mailingListField.setToolTipText("Path of the mailing list file.");

						  mailingListLabel = new JLabel();
						  emailPanel.add(mailingListLabel);
						  mailingListLabel.setText("Mailing Lists");
						  mailingListLabel.setBounds(18, 201, 59, 24);

						  sheetNameLabel = new JLabel();
						  emailPanel.add(sheetNameLabel);
						  sheetNameLabel.setText("Excel Sheet Name");
						  sheetNameLabel.setBounds(225, 239, 91, 24);
						  sheetNameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
						  sheetNameLabel.setHorizontalAlignment(SwingConstants.CENTER);

						  sheetNameField = new JTextField();
						  emailPanel.add(sheetNameField);
						  sheetNameField.setBounds(328, 239, 47, 24);
						  sheetNameField.setToolTipText("Worksheet name of the Excel Mailing list file.");

						  attachSignedCheck = new JCheckBox();
						  emailPanel.add(attachSignedCheck);
						  attachSignedCheck.setText("Include Signed File as Attachment");
						  attachSignedCheck.setBounds(18, 274, 198, 18);
						  attachSignedCheck.setToolTipText("Select to include the Signed PDF as an attachment in the email.");
						  

						  sendEmailCheck = new JCheckBox();
						  emailPanel.add(sendEmailCheck);
						  sendEmailCheck.setText("Send Email");
						  sendEmailCheck.setBounds(18, 20, 91, 18);
						  sendEmailCheck.setToolTipText("Select to send the email to the recipients.");	
		
		 databaseTabPanel.add(customDbPanel, null);
		 tokenPanel.add(tokenLibraryLabel, null);
		 tokenPanel.add(tokenLibraryField, null);
		 tokenPanel.add(tokenNameCombo, null);
		 tokenPanel.add(tokenNameLabel, null);
		 tokenPanel.add(tokenLibBrowseButton, null);
		 tokenPanel.add(slotField, null);
		 tokenPanel.add(slotLabel, null);
		 folderPanel.add(inputDirField, null);
		 folderPanel.add(outputDirLabel, null);
		 folderPanel.add(inputDirLabel, null);
		 folderPanel.add(outputDirField, null);
		 folderPanel.add(inputBrowseButton, null);
		 folderPanel.add(outputBrowseButton, null);
		 generalPanel.add(certPanel, null);
		 generalPanel.add(tokenPanel, null);
		 generalPanel.add(folderPanel, null);
		 buttonPanel.add(tryButton, null);
		 // The Try button is laid out but kept hidden.
		 tryButton.setVisible(false);
		 buttonPanel.add(exitButton, null);
		 buttonPanel.add(saveButton, null);
		 customDbPanel.add(driverField, null);
		 customDbPanel.add(urlField, null);
		 customDbPanel.add(usernameField, null);
		 customDbPanel.add(passwordField, null);
		 customDbPanel.add(driverJarLabel, null);
		 customDbPanel.add(driverLabel, null);
		 customDbPanel.add(connectionUrlLabel, null);
		 customDbPanel.add(usernameLabel, null);
		 customDbPanel.add(passwordLabel, null);
		 customDbPanel.add(driverJarField, null);
		 customDbPanel.add(driverJarBrowseButton, null);
		 customDbPanel.add(customizeCheck, null);
		 certPanel.add(certDetailsArea, null);
		 certPanel.add(certificatesButton, null);
		 // The button stays disabled until a token other than "Select Token" is chosen;
		 // fillTokenDefaults toggles it.
		 certificatesButton.setEnabled(false);
		 
		 selectPfxButton = new JButton();
		 certPanel.add(selectPfxButton);
		 selectPfxButton.setText("Select PFX");
		 selectPfxButton.setBounds(329, 65, 91, 21);
		 selectPfxButton.setSize(91, 21);
		 pagePanel.add(pageLabel, null);
		 signaturePanel.add(signatureSettingsPanel, null);
		 signatureSettingsPanel.add(signaturePositionCombo, null);
		 signatureSettingsPanel.add(signaturePositionLabel, null);
		 signatureSettingsPanel.add(signatureOffsetLabel, null);
		 signatureSettingsPanel.add(offsetYLabel, null);
		 signatureSettingsPanel.add(offsetYField, null);
		 signatureSettingsPanel.add(reasonField, null);
		 signatureSettingsPanel.add(reasonLabel, null);
		 signatureSettingsPanel.add(placeField, null);
		 signatureSettingsPanel.add(placeLabel, null);
		 signatureSettingsPanel.add(imageLabel, null);
		 signatureSettingsPanel.add(imageField, null);
		 signatureSettingsPanel.add(imageBrowseButton, null);
		 signaturePanel.add(controlNumberCheck, null);
		 signaturePanel.add(pagePanel, null);
		 
		 hashPanel = new JPanel();
		 hashPanel.setLayout(null);
		 signaturePanel.add(hashPanel);
		 hashPanel.setBorder(BorderFactory.createEtchedBorder(Color.white,
		  new Color(165, 163, 151)));
		 hashPanel.setBounds(12, 279, 426, 47);
		 
		 hashLabel = new JLabel();
		 hashPanel.add(hashLabel);
		 hashLabel.setText("Hash Algorithm");
		 hashLabel.setFont(new Font("Arial", Font.PLAIN, 11));
		 hashLabel.setBounds(6, 14, 86, 19);
		 
		 hashGroup = new ButtonGroup();
		 
		 sha1Button = new JRadioButton();
		 hashPanel.add(sha1Button);
		 sha1Button.setText("SHA-1");
		 sha1Button.setFont(new Font("Arial", Font.PLAIN, 11));
		 sha1Button.setBounds(106, 14, 70, 18);
		 hashGroup.add(sha1Button);
		 sha1Button.addActionListener(new Sha1Selected(this));
		 
		 sha256Button = new JRadioButton();
		 hashPanel.add(sha256Button);
		 sha256Button.setText("SHA-256");
		 sha256Button.setFont(new Font("Arial", Font.PLAIN, 11));
		 sha256Button.setBounds(176, 15, 70, 18);
		 // Default selection only. populateFields overrides it from the profile, and the
		 // ButtonGroup keeps the two buttons exclusive.
		 sha256Button.setSelected(true);
		 hashGroup.add(sha256Button);
		 sha256Button.addActionListener(new Sha256Selected(this));
		 
		 signatureSettingsPanel.add(offsetXField, null);
		 signatureSettingsPanel.add(offsetXLabel, null);
		 contentPanel.add(buttonPanel, null);
		 certDetailsArea.setLineWrap(true);
		 certDetailsArea.setWrapStyleWord(true);
		 certDetailsArea.setFont(new Font("Arial", Font.PLAIN, 11));

		// applyFont walks only the components present at this point. Controls added after these
		// calls are not covered, and each tab panel is passed on its own because applyFont does
		// not descend into the JTabbedPane.
		applyFont(generalPanel);
		applyFont(databaseTabPanel);
		applyFont(signaturePanel);
		applyFont(emailTabPanel);
		applyFont(contentPanel);

		setResizable(false);
		this.setSize(470, 518);

		// Clamps the size to the screen before centring, so the location is never negative. For
		// example, a 1366x768 screen and a 470x518 dialog give (448, 125).
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > dim.height) {
			frameSize.height = dim.height;
		}
		if (frameSize.width > dim.width) {
			frameSize.width = dim.width;
		}
		this.setLocation((dim.width - frameSize.width) / 2,
				(dim.height - frameSize.height) / 2);
		this.setTitle("Acme Seal Studio v" + profile.getVersion());

		DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(new String[] {
		"First Page",
        "Last Page",
        "All Pages",
        "Others"});
		 pageCombo = new JComboBox();
		pagePanel.add(pageCombo);
		pageCombo.setModel(defaultComboBoxModel);
		pageCombo.setBounds(109, 13, 82, 21);
		pageCombo.setFont(new Font("Arial", Font.PLAIN, 11));
		pageCombo.setToolTipText("Select the Page numbers where the Signature should be affixed.");
		
		pageRangeField = new JTextField();
		pagePanel.add(pageRangeField);
		pageRangeField.setToolTipText("Specify comma-separted Page numbers.");
		pageRangeField.setBounds(211, 13, 161, 21);
		
		// Path fields become read-only, so they are set only through the browse buttons or
		// certificate selection. The white background keeps them from looking disabled.
		setFieldsEditable(false);
		//validate all number text components
		DigitsDocumentFilter digitsFilter = new DigitsDocumentFilter(5);
        ((AbstractDocument) slotField.getDocument()).setDocumentFilter(digitsFilter);
        // One filter instance is shared by offsetXField and offsetYField.
        digitsFilter = new DigitsDocumentFilter(5);
        ((AbstractDocument) portField.getDocument()).setDocumentFilter(digitsFilter);
        digitsFilter = new DigitsDocumentFilter(3);
        ((AbstractDocument) offsetXField.getDocument()).setDocumentFilter(digitsFilter);
        ((AbstractDocument) offsetYField.getDocument()).setDocumentFilter(digitsFilter);
        
        //event handling logic
        exitButton.addActionListener(new ExitListener(this));
        saveButton.addActionListener(new SaveListener(this));
        inputBrowseButton.addActionListener(new InputBrowseListener(this));
        outputBrowseButton.addActionListener(new OutputBrowseButtonListener(this));
        tokenLibBrowseButton.addActionListener(new TokenLibBrowseListener(this));
        certificatesButton.addActionListener(new CertificatesListener(this));
        selectPfxButton.addActionListener(new SelectPfxListener(this));
        
        tokenNameCombo.addActionListener(new TokenNameListener(this));
        signaturePositionCombo.addActionListener(new SignaturePositionListener(this));
        imageBrowseButton.addActionListener(new ImageBrowseListener(this));
        mailingListBrowseButton.addActionListener(new MailingBrowseListener(this)); 
        messageBrowseButton.addActionListener(new MessageBrowseListener(this));
        delimiterCombo.addActionListener(new DelimiterListener(this));
        mailServerField.addFocusListener(new ServerFocusListener(this));
        sendEmailCheck.addItemListener(new SendEmailListener(this));
        pageCombo.addActionListener(new PageRangeListener(this));
        driverField.addKeyListener(new DriverKeyListener(this));
        urlField.addKeyListener(new UrlKeyListener(this));
        usernameField.addKeyListener(new UsernameKeyListener(this));
        passwordField.addKeyListener(new PasswordKeyListener(this));
		
	}
	
	/**
	 * The hash choice goes into the profile immediately rather than at save time, and no
	 * validation step touches it.
	 */
	final void onSha1(ActionEvent e){
		profile.setHashAlgorithm("SHA-1");
		System.out.println("SHA-1");
	}
	
	final void onSha256(ActionEvent e){
		profile.setHashAlgorithm("SHA-256");
		System.out.println("SHA-256");
	}
	
	private void setFieldsEditable(boolean b){
    	  inputDirField.setEditable(b);
          inputDirField.setBackground(Color.WHITE);
          outputDirField.setEditable(b);
          outputDirField.setBackground(Color.WHITE);
          tokenLibraryField.setEditable(b);
          tokenLibraryField.setBackground(Color.WHITE);
          certDetailsArea.setEditable(b);
          certDetailsArea.setBackground(Color.WHITE);
          imageField.setEditable(b);
          imageField.setBackground(Color.WHITE);
          driverJarField.setEditable(b);
          driverJarField.setBackground(Color.WHITE);

	}
	
	/**
	 * Ends the whole JVM, not just this dialog, even when a parent frame is present.
	 */
	void onExit(ActionEvent event){
		this.dispose();
		System.exit(0);
	}
	
	/**
	 * Applies Arial 11 to every component and recurses into nested JPanels, also setting the title
	 * font of their TitledBorders. Other containers get the font themselves, but their children
	 * are not visited.
	 */
	private void applyFont(JPanel p) {
		Font font = new Font("Arial", Font.PLAIN, 11);

		Component[] components = p.getComponents();

		for (Component component : components) {
			if (component instanceof JPanel) {
				Border panelBorder = ((JPanel) component).getBorder();

				if (panelBorder instanceof TitledBorder) {
					((TitledBorder) panelBorder).setTitleFont(font);
				}
				applyFont((JPanel) component);
			} else {
				component.setFont(font);
			}
		}
	}

	
	public boolean getCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	/**
	 * Validates general, then signature, then email (email only when its tab is present), and
	 * stops at the first failure. Each step writes accepted values into the profile as it goes, so
	 * a failed run leaves the profile partly updated.
	 */
	private boolean validateAll(){
		boolean success = false;
		success = validateGeneral();
		if(!success) return false;
		success = validateSignature();
		if(!success) return false;
		if(tabbedPane.indexOfTab(emailTabTitle) >= 0){
			success = validateEmail();
			if(!success) return false;
		}
		return true;
	}
	
	private boolean validateGeneral(){
		
		boolean success = false;
		success = validateDirectories();
		if(!success) return false;
		// Token settings are checked only in token mode (1, set by onSelectToken). The initial -1
		// and PFX mode 0 skip them.
		if(tokenMode == 1){
			success = validateToken();
			if(!success) return false;
		}
		success = validateCertificate();
		if(!success) return false;
		return true;
	}
	

	/**
	 * The input directory must exist and be readable; the output directory must exist and be
	 * writable. Each path is stored in the profile as soon as it passes.
	 */
	private boolean validateDirectories() {
		
		String message = null; 

		String inputDir = inputDirField.getText();
		if(!validateNotEmpty("Input Directory", inputDir)) return false;
		File f = new File(inputDir);
		if(!f.exists()){
			message = "Input Directory '" + inputDir + "' does not exists.";
			LogUtil.log(logger, message, Level.ERROR, 1);
			return false;
		}
		if(!f.canRead()){
			LogUtil.log(logger, "Check the permissions of the input directory.", Level.ERROR, 1);
			return false;
		}
		profile.setInputDirectory(inputDir);
		
		String outputDir = outputDirField.getText();
		if(!validateNotEmpty("Output Directory", outputDir)) return false;
		f = new File(outputDir);
		if(!f.exists()){
			message = "Output Directory '" + outputDir + "' does not exists.";
			LogUtil.log(logger, message, Level.ERROR, 2);
			return false;
		}
		if(!f.canWrite()){
			LogUtil.log(logger, "Check the permissions of the output directory.", Level.ERROR, 2);
			return false;
		}
		profile.setOutputDirectory(outputDir);
		
		return true;
	}
	
	/**
	 * The details area must be non-blank, and a profile whose key store is not a PKCS11 token
	 * must hold a key store path.
	 */
	private boolean validateCertificate(){
		String message = null; 
		String certDetails = certDetailsArea.getText();
		if(certDetails == null || certDetails.trim().length() <= 0){
			message = "Set The Signer Certificate either through Token or PFX File";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String certPath = profile.getKeyStorePath();
		if(!"PKCS11".equals(profile.getKeyStoreType()) && (certPath == null || certPath.trim().length() <= 0)){
			message = "Signer Certificate is not selected.";
			LogUtil.log(logger, message, Level.ERROR, 2);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * The name must be one of SignerOptions.TOKEN_NAMES and is stored before the slot check.
	 * "Select Token" returns true without checking slot or library. Otherwise the slot must be
	 * non-blank and the library file must exist on disk.
	 */
	private boolean validateToken() {
		String message = null; 
		String[] tokenNames = SignerOptions.TOKEN_NAMES;
		String tokenName = (String)tokenNameCombo.getSelectedItem();
		if(tokenName == null){
			message = "Token Name is not selected.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		boolean isValid = false;
		for (String k : tokenNames) {
			if (k.equals(tokenName)) {
				isValid = true;
				break;
			}
		}
		if (!isValid) {
			message = "Token Name is not valid.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setTokenName(tokenName);
		String slot = slotField.getText();
		
		if(tokenName.equals("Select Token")) return true;
		if(slot == null || slot.trim().length() <= 0){
			message = "Token Slot is not a valid number.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setTokenSlot(slot);
		String tokenLibrary = tokenLibraryField.getText();
		if(tokenLibrary == null || tokenLibrary.trim().length() <= 0){
			message = "Token library is not selected.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		File f = new File(tokenLibrary);
		if(!f.exists()){
			message = "Token library is not a valid file.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setTokenLibrary(tokenLibrary);
		
		return true;
	}
	
	/**
	 * "Others" requires comma-separated, distinct, positive integers, with each element trimmed.
	 * "1, 3,7" is accepted; "2,2", "0" and "1,,3" are rejected. String.split drops trailing empty
	 * strings, so "1,3," is accepted. The profile keeps the text as typed, not a parsed list.
	 */
	private boolean validatePageNumbers(){
		boolean retVal = false;
		String message = null;
		
		
		String selectedPage = (String) pageCombo.getSelectedItem();
		if(selectedPage == null || selectedPage.trim().length()<=0) return false;
		if(selectedPage.equals("Others")){
			profile.setPageOption("Others");
			int i = 0;
			try{
			  message = "Only comma-separated page numbers are acceptable.";
			  String pageNumbers = pageRangeField.getText();
			  String[] splitArray = null;
			  if(pageNumbers !=null && pageNumbers.trim().length() > 0){
				  splitArray = pageNumbers.split(",");
				  if(splitArray != null && splitArray.length > 0){
					  List<Integer> pages = new ArrayList<Integer>();
					  for(String page:splitArray){
						  if(page == null || page.trim().length()<=0){
							  retVal = false;
							  break;
						  }
						  try{
							  i = Integer.parseInt(page.trim());
							  if(pages.contains(i)){
								  message = "Same Page number ("+i+") cannot be specified mulitple times.";
								  retVal =  false;
								  break;
							  }
							  if(i <= 0){
								  message = "Invalid Page number ("+i+") is specified.";
								  retVal =  false;
								  break;
							  } else {
								  pages.add(i);
								  retVal = true;
							  }
						  } catch (NumberFormatException nfe){
							  retVal =  false;
							  break;
						  }
					  }
					  // This stores the raw text even when the loop broke early. The failure
					  // branch below resets it to null.
					  profile.setPageNumbers(pageNumbers);
				  } else {
					  message = "Please specify the page number.";
					  retVal = false;
				  }
			  } else {
				  message = "Please specify the page number.";
				  retVal = false;
			  }
			} catch(Exception e){
				retVal = false;
			}
			// On failure the page numbers are cleared and focus moves to the range field.
			if(!retVal){
				profile.setPageNumbers(null);
				pageRangeField.requestFocus();
				LogUtil.log(logger, message, Level.ERROR, 2);
				return false;
			}	
			} else if (selectedPage.equalsIgnoreCase("All Pages")) {
				profile.setPageOption("All Pages");
				profile.setPageNumbers(null);
			} else if (selectedPage.equalsIgnoreCase("First Page")) {
				profile.setPageOption("First Page");
				profile.setPageNumbers(null);
			} else if (selectedPage.equalsIgnoreCase("Last Page")) {
				profile.setPageOption("Last Page");
				profile.setPageNumbers(null);
			}
		
		return true;
	}
	/**
	 * Page numbers are validated first. Offsets must be non-negative integers, while reason and
	 * place are stored as typed, including empty text.
	 */
	private boolean validateSignature() {
		String message = null;
		
		//Validate Page Numbers
		if(!validatePageNumbers()) return false;
		
		String[] signaturePositions = SignerOptions.VALID_SIGNATURE_POSITIONS;
		boolean isValid = false;
		String signaturePosition = (String) signaturePositionCombo
				.getSelectedItem();
		if (signaturePosition == null || signaturePosition.trim().length() <= 0) {
			message = "Signature position is not selected.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (String k : signaturePositions) {
			if (k.equals(signaturePosition)) {
				isValid = true;
				break;
			}
		}
		if (!isValid) {
			message = "Signature position is not valid.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setSignaturePosition(signaturePosition);

		
		String offsetXStr = offsetXField.getText();
		if(!validateIntOffset("Signature Offset X", offsetXStr)) return false;
		// parseInt cannot fail here, because validateIntOffset has already parsed the same string.
		profile.setSignatureOffsetX(Integer.parseInt(offsetXStr));
		
		String offsetYStr = offsetYField.getText();
		if(!validateIntOffset("Signature Offset Y", offsetYStr)) return false;
		profile.setSignatureOffsetY(Integer.parseInt(offsetYStr));
		
		String reason = reasonField.getText();
		if(reason != null)
			profile.setReason(reason);
			 //Signer's Place
		String place = placeField.getText();
		
		if(place != null)
			profile.setPlace(place);
					
		if(!validateImage()) return false;		

		return true;
	}
	
	/**
	 * Also stores the control-number option as a side effect. The image is optional; if a path is
	 * given, the file must exist and end in .BMP, .GIF, .JPG, .JPEG or .PNG in any case. For
	 * example, "logo.Png" becomes "LOGO.PNG" and passes.
	 */
	private boolean validateImage(){
		
		boolean controlNumber = controlNumberCheck.isSelected();
		if(controlNumber)
			profile.setControlNumberOption("Add_Control_No");
		else
			profile.setControlNumberOption("");
		
		String image = imageField.getText();
		
		
		
		if(image != null && image.trim().length() > 0){
			File f = new File(image);
			String errorMessage = null;
			if(!f.exists()){
				errorMessage = image + " does not exist.";
				LogUtil.log(logger, errorMessage, Level.ERROR, 2);
				return false;
			}
			String upperImage = image.toUpperCase();
			if(!upperImage.endsWith(".BMP") && !upperImage.endsWith(".GIF") && !upperImage.endsWith(".JPG") && !upperImage.endsWith(".JPEG") && !upperImage.endsWith(".PNG")){
				errorMessage = "Image file is not a valid. It should be a .BMP/.JPG/.JPEG/.GIF/.PNG file.";
				LogUtil.log(logger, errorMessage, Level.DEBUG, 2);
				return false;
			}
			profile.setImagePath(image);
		} else {
			profile.setImagePath("");
		}
		return true;
	}
	
	/**
	 * Only the blank check trims the input. " 5" therefore fails parseInt and is reported as not a
	 * number. Negative values are rejected.
	 */
	private boolean validateIntOffset(String field, String offset){
		String message = null; 
		int		offsetInt = 0;
		
		if(offset == null || offset.trim().length() <= 0){
			message = field + " is not specified.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try{
			offsetInt = Integer.parseInt(offset);
			if(offsetInt < 0){
				message = field + " cannot be a negative number.";
				LogUtil.log(logger, message, Level.ERROR, 0);
				JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch(NumberFormatException nfe){
			message = field + " should be a number.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	
	private boolean validateNotEmpty(String field, String input){
		String message = null; 

		if(input == null || input.trim().length() <= 0){
			message = field + " is not specified.";
			LogUtil.log(logger, message, Level.ERROR, 0);
			JOptionPane.showMessageDialog(this, message, 
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	

	/**
	 * Returns "" when the user cancels and never returns null; callers test the length. An
	 * existing path is preselected. An unknown type gives a plain chooser that accepts all files.
	 */
	private String chooseFile(String type, String path) {
		JFileChooser fileChooser = new JFileChooser();
		if(path!=null && new File(path).exists()){
			fileChooser.setSelectedFile(new File(path));
		}

		if (type.equals("imagefiles")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("bmp",
					"Bitmap Files"));
			fileChooser.addChoosableFileFilter(new FileExtensionFilter(
					new String[] { "jpg", "jpeg" }, "JPG Files"));
			fileChooser
					.addChoosableFileFilter(new FileExtensionFilter("png", "PNG"));
			fileChooser
					.addChoosableFileFilter(new FileExtensionFilter("gif", "GIF"));
		} else if (type.equals("tokeninterfacewindows")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("dll",
					"Dynamic Link Libraries"));
		} else if (type.equals("tokeninterfacenonwindows")) {
			fileChooser.setAcceptAllFileFilterUsed(true);
		} else if (type.equals("foldersonly")) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else if (type.equals("jars")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("jar",
					"JAR files"));
		} else if (type.equals("csv")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("csv",
					"Comma Delimited files"));
		} else if (type.equals("txt")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("txt",
					"Tab Delimited files"));
		} else if (type.equals("xls")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("xls",
					"Microsoft Excel Workbook"));
		} else if (type.equals("text")) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileExtensionFilter("txt",
					"Text Files"));
		}

		String selectedFilePath = "";
		int returnVal = fileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFilePath = fileChooser.getSelectedFile().getAbsolutePath();
		}
		return selectedFilePath;
	}
	
	private boolean validateEmail(){
		String message = null;
		
		boolean sendMail = sendEmailCheck.isSelected();
		
		if(sendMail){
		String server = mailServerField.getText();
		
		if(server!=null && server.trim().length() > 0){
			if (!isValidIp(server)) {
				message = ErrorMessages.INVALID_MAIL_SERVER;
				LogUtil.log(logger, message, Level.ERROR, 1);
				JOptionPane.showMessageDialog(this, message, "Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
				}
			} else {
			message = ErrorMessages.MAIL_SERVER_NOT_SPECIFIED;
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
			}
		
		profile.setMailServer(server);
	
		String port = portField.getText();
		if (port == null || port.trim().length() <= 0) {
			message = ErrorMessages.MAIL_PORT_NOT_SPECIFIED;
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setMailPort(port);

		String from = fromField.getText();
		if (from == null || from.trim().length() <= 0) {
			message = "Email From Address is not specified";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
	
		} else if (!isValidEmail(from)) {
			message = "Email From Address is invalid.";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
	
		}
		profile.setMailFrom(from);

		String subject = subjectField.getText();
	
		if (subject == null || subject.trim().length() <= 0) {
			message = "Email Subject is not specified";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setMailSubject(subject);
		
		String messageFilePath = messageField.getText();
		if (messageFilePath == null || messageFilePath.trim().length() <= 0) {
			message = "Email Message is not specified";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (!new File(messageFilePath).exists()) {
			message = "Please check the Email Message file path - '"
					+ messageFilePath + "'";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setMailMessageFile(messageFilePath);
		
		String mailingListFilePath = mailingListField.getText();
		if (mailingListFilePath == null
				|| mailingListFilePath.trim().length() <= 0) {
			message = "Mailing List is not specified";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (!new File(mailingListFilePath).exists()) {
			message = "Please check the Mailing List file path - '"
					+ mailingListFilePath + "'";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}	
		profile.setMailingListFile(mailingListFilePath);
		
		String type = (String) delimiterCombo.getSelectedItem();
		if (type == null || type.trim().length() <= 0) {
			message = "Mailing List Type is not specified";
			LogUtil.log(logger, message, Level.ERROR, 1);
			JOptionPane.showMessageDialog(this, message, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		profile.setMailingListType(type);

		// The sheet name is required only while its field is enabled, which updateSheetName allows
		// only for Excel with sending on.
		if (sheetNameField.isEnabled()) {
			String sheetName = sheetNameField.getText();
			if (sheetName == null || sheetName.trim().length() <= 0) {
				message = "Excel Worksheet Name is not specified";
				LogUtil.log(logger, message, Level.ERROR, 1);
				JOptionPane.showMessageDialog(this, message,
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			profile.setExcelSheetName(sheetName);
		} else {
			profile.setExcelSheetName("");
		}

		boolean attachSignedPdf = attachSignedCheck.isSelected();
		if (attachSignedPdf) {
			profile.setAttachSignedFile(true);
		} else {
			profile.setAttachSignedFile(false);
		}
		profile.setSendEmail(true);
	} else {
		 profile.setSendEmail(false);
	}
	return true;
}



		private boolean isValidEmail(String email){
			String EMAIL_PATTERN = "[a-zA-Z0-9]+[\\.\\w]*@(([a-zA-Z0-9]+[\\.]{1}){1,3})[a-zA-Z]+";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			java.util.regex.Matcher matcher = pattern.matcher(email);
			if(matcher.matches()){
				return true;
			}
			return false;
		}
		
        
		/**
		 * With Save As Profile checked, the ProfileCreator dialog is shown modally after
		 * validation succeeds. saveSettings then runs here only if the saved flag, set through
		 * setSaved, is still false.
		 */
		void onSave(ActionEvent event) {

				if (certDetailsArea.getText().length() < 0
						&& (this.tokenMode != 0 && this.tokenMode != 1)) {
					JOptionPane.showMessageDialog(this,
							"Could not save Settings. Please select any keystore details",
									"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (saveProfileCheck.isSelected()) {
					if (validateAll()) {

						final ProfileCreator profcreator = new ProfileCreator(this,this.getTitle(), true, this, profile);
						profcreator.setVisible(true);
						if (!getSaved()) {
							if (profile.saveSettings()) 
							{
								JOptionPane.showMessageDialog(this, "Successfully Saved Settings",
										"Success",JOptionPane.INFORMATION_MESSAGE);
								} 
							else
							{
								JOptionPane.showMessageDialog(this, "Could not save Settings. Check logs for details", "Error",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}

				} else {
					if (validateAll()) {
						if (profile.saveSettings()) 
						{
							JOptionPane.showMessageDialog(this, "Successfully Saved Settings", "Success",
									JOptionPane.INFORMATION_MESSAGE);
						} else 
						{
							JOptionPane.showMessageDialog(this, "Could not save Settings. Check logs for details",
									"Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}

		}
		
        /**
         * A chosen folder goes into both the field and the profile immediately. Cancelling keeps
         * the previous value.
         */
        void onBrowseInput(ActionEvent e){
    		String path = chooseFile("foldersonly", inputDirField.getText());
    		if(path!=null && path.trim().length() > 0){
    			inputDirField.setText(path);
    			profile.setInputDirectory(path);
    		}
    	}
    	
    	void onBrowseOutput(ActionEvent e){
    		String path = chooseFile("foldersonly", outputDirField.getText());
    		if(path!=null && path.trim().length() > 0){
    			outputDirField.setText(path);
    			profile.setOutputDirectory(path);
    		}
    	}
        
    	/**
    	 * Cancelling clears the field but leaves the profile path; validateImage overwrites the
    	 * profile path at save.
    	 */
    	void onBrowseImage(ActionEvent event){
    		String absolutePath = chooseFile("imagefiles", imageField.getText());
    		if(absolutePath!=null && absolutePath.trim().length() > 0){
    			imageField.setText(absolutePath);
    			profile.setImagePath(absolutePath);
    		} else {
    			imageField.setText("");
    		}
    	}
    	
    	/**
    	 * Switches to PFX mode before asking for anything. The token settings in the profile are
    	 * cleared first, so cancelling leaves them cleared and the details empty. Returns true
    	 * only when a key store loaded.
    	 */
    	boolean onSelectPfx(ActionEvent event){
    		tokenMode = 0;
    	    certDetailsArea.setText("");
    	    profile.setKeyStoreType("PKCS12");
    	    profile.setTokenName("");
    	    profile.setTokenLibrary("");
    	    profile.setTokenSlot("");
    		CertificateReader cr = new CertificateReader();
    		JFrame frame = null;
    		String password = null;
    		try{
    			 TokenLoginDialog tlogin = null;
    			 boolean cancelled = false;
    			 int errorCount = 0;
    			 boolean loaded;
    			 // ask for the PFX file and password until it loads, the user cancels or three attempts fail
    			 do{
    			 tlogin = new TokenLoginDialog(frame);
    			 tlogin.setVisible(true);
     			 if(tlogin.isCancelled()){
    				 cancelled = true;
    				 LogUtil.log(logger, "Operation cancelled by user", Level.ERROR, 2);
    				 tlogin.dispose();
    				 break;
    			 }
    			 pfxPath = tlogin.getKeyStorePath();
    			 profile.setKeyStorePath(pfxPath);
    			 cr.setKeyStorePath(pfxPath);
    			 password = tlogin.getPassword();
    			 String epwd = profile.encryptPassword(password);
    			 profile.setKeyStorePassword(epwd);
    			 loaded = cr.loadKeyStore(false, password);
    			 // ++errorCount is evaluated only on a failed load, so the third failure ends the
    			 // loop.
    			 if(!loaded && ++errorCount >= 3){
    				 cancelled = true;
    				 break;
    			 }
    			 } while(!loaded);
    			 
    			 if(cancelled) return false;
    			 

    			 CertificateData certData = cr.getCertificateData();
    			 String subject = certData.getSubject();
    			 String serialNo = certData.getSerialNumber();
    			 profile.setCertificateAlias(certData.getAlias());
    			 profile.setCertificateSerialNumber(serialNo);
    			 profile.setCertificateSubject(subject);

    			 certDetailsArea.setEditable(false);
    			 certDetailsArea.setText("Subject - " + subject + "\n"
    					 + "--------------------------------------------------------------------\n"
    					 + "Serial Number - " + serialNo);
    			 // After a PFX loads, the slot and token library cannot be changed.
    			 slotField.setEditable(false);
    			 tokenLibBrowseButton.setEnabled(false);
    			 
    		} catch(Exception e){
    			e.printStackTrace();
    			return false;
    		}
    		return true;
    	}
    	
    	/**
    	 * Switches to token mode and clears the PKCS12 path and password from the profile.
    	 * validateToken runs here and again inside writePkcs11Config.
    	 */
    	boolean onSelectToken(ActionEvent event){
    		tokenMode = 1;
    		certDetailsArea.setText("");
    		profile.setKeyStoreType("PKCS11");
    		profile.setKeyStorePath("");
    		profile.setKeyStorePassword("");
    		CertificateReader cr = new CertificateReader();
    		String password = null;
    		if(!validateToken()) return false;
    		if(!writePkcs11Config()) return false;
    		boolean cancelled = !cr.loadKeyStore(true, password);
    		// The config file in the working directory is deleted whether or not loading
    		// succeeded.
    		new File("pkcs11.cfg").delete();
    		if(cancelled) return false;

    		CertificateData certData = cr.getCertificateData();
    		String subject = certData.getSubject();
    		String serialNo = certData.getSerialNumber();
    		profile.setCertificateAlias(certData.getAlias());
    		profile.setCertificateSerialNumber(serialNo);
    		profile.setCertificateSubject(subject);

    		certDetailsArea.setEditable(false);
    		certDetailsArea.setText("Subject - " + subject + "\n"
    				+ "--------------------------------------------------------------------\n"
    				+ "Serial Number - " + serialNo);
    		slotField.setEditable(false);
    		tokenLibBrowseButton.setEnabled(false);
    		
    		return true;
    	}
    	
    	/**
    	 * On Windows only .dll files can be picked; elsewhere any file can. Cancelling clears both
    	 * the field and the profile.
    	 */
    	void onBrowseTokenLib(ActionEvent event){
    		String fileName = null; 
    		String osName = System.getProperty("os.name").toLowerCase();
    		String fName = tokenLibraryField.getText(); 
    		if(osName.indexOf("windows") >= 0 ){
    		fileName = chooseFile("tokeninterfacewindows", fName);
    		} else {
    	    fileName = chooseFile("tokeninterfacenonwindows", fName);
    		}
    		if(fileName.length() > 0){
    			tokenLibraryField.setText(fileName);
    			profile.setTokenLibrary(fileName);
    		} else {
    			tokenLibraryField.setText("");
    			profile.setTokenLibrary("");
    		}
    	}
    	
    	void onTokenNameChanged(ActionEvent event){
    		fillTokenDefaults();
    	}
    	
    	void onNoop(ActionEvent event){
    
    	}
    	
    	/**
    	 * Each position change resets both offsets to 0. "Center" locks both offsets, and the top
    	 * and bottom centre positions lock X.
    	 */
    	void onSignaturePositionChanged(ActionEvent e){
    		if(!e.getSource().equals(signaturePositionCombo)) return;
    		String signaturePosition = (String)signaturePositionCombo.getSelectedItem();
    		offsetXField.setText("0");
    		offsetYField.setText("0");
    	    offsetXField.setBackground(Color.WHITE);
    	    offsetYField.setBackground(Color.WHITE);
    	    if(signaturePosition == null) {
    	    	offsetXField.setEditable(true);
    	    	offsetYField.setEditable(true);
    	    } else if(signaturePosition.equals("Center")){
    	    	offsetXField.setEditable(false);
    	    	offsetYField.setEditable(false);
    	    } else if(signaturePosition.equals("Top Center") || signaturePosition.equals("Bottom Center")
    	    		){
    	    	offsetXField.setEditable(false);
    	    	offsetYField.setEditable(true);
    	    } else {
    	    	offsetXField.setEditable(true);
    	    	offsetYField.setEditable(true);
    	    }
    	}

    	/**
    	 * Refills the token fields for the selected token. For "Alladin" and "Rainbow", when
    	 * loadedFromFile is false, the profile's library and slot are used if a library is set.
    	 * Otherwise a library under %windir%\System32 is used with slot 0 or 10, and the path is
    	 * blanked if that file is missing. When loadedFromFile is true, the built-in path is
    	 * always used and a missing file triggers a message.
    	 */
    	private void fillTokenDefaults(){
    		try{
    			String libPath = "";
    			String slot = "";
    			// Falls back to c:\windows when windir is unset or empty.
    			String systemRoot = System.getenv("windir");
    			if(systemRoot==null || systemRoot.length() <= 0){
    				systemRoot="c:\\windows";
    			}
    			tokenLibraryField.setText("");
    			slotField.setText("");
    			String tokenName = (String) tokenNameCombo.getSelectedItem();
    			// "Select Token" leaves only PFX selection enabled.
    			if(tokenName.equals("Select Token")){
    				slotField.setEditable(false);
    				tokenLibBrowseButton.setEnabled(false);
    				certDetailsArea.setText("");
    				certificatesButton.setEnabled(false);
    				tokenLibraryField.setEnabled(false);
    				slotField.setEnabled(false);
    				selectPfxButton.setEnabled(true);
    				tokenLibraryField.setText("");
    				slotField.setText(libPath);
    			} else if(tokenName.equals("Alladin")){
    				certDetailsArea.setText("");
    				slotField.setEditable(true);
    				tokenLibBrowseButton.setEnabled(true);
    				certificatesButton.setEnabled(true);
    				tokenLibraryField.setEnabled(true);
    				slotField.setEnabled(true);
    				selectPfxButton.setEnabled(false);
    				if(!loadedFromFile){
    					if( profile.getTokenLibrary()!=null && profile.getTokenLibrary().length() > 0){
    					libPath = profile.getTokenLibrary();
    					slot = profile.getTokenSlot();
    					} else {
    	    			libPath = systemRoot+"\\System32\\eTpkcs11.dll";
    					slot = "0";
    					if(!(new File(libPath)).exists()){
    						libPath = "";
    						}
    					}
    				} else {
    					libPath = systemRoot+"\\System32\\eTpkcs11.dll";
    					slot = "0";
    					if(!(new File(libPath)).exists()){
    						JOptionPane.showMessageDialog(this, "Please browse and specify the location of the PKCS11 Library for selected Crypto Token.", "Acme Seal Studio", JOptionPane.ERROR_MESSAGE);
    						libPath = "";
    					}
    				}
    				tokenLibraryField.setText(libPath);
    				slotField.setText(slot);
    			} else if(tokenName.equals("Rainbow")){
    				certDetailsArea.setText("");
    				slotField.setEditable(true);
    				tokenLibBrowseButton.setEnabled(true);
    				certificatesButton.setEnabled(true);
    				tokenLibraryField.setEnabled(true);
    				slotField.setEnabled(true);
    				selectPfxButton.setEnabled(false);
    				if(!loadedFromFile){
    					if( profile.getTokenLibrary()!=null && profile.getTokenLibrary().length() > 0){
    					libPath = profile.getTokenLibrary();
    					slot = profile.getTokenSlot();
    					} else {
    					libPath = systemRoot+"\\System32\\DKCK201.dll";
    					if(!(new File(libPath)).exists()){
    						libPath = "";
    					}
    					slot = "10";
    					}
    				} else {
    					libPath = systemRoot+"\\System32\\DKCK201.dll";
    					slot = "10";
    					if(!(new File(libPath)).exists()){
    						JOptionPane.showMessageDialog(this, "Please browse and specify the location of the PKCS11 Library for selected Crypto Token.", "Acme Seal Studio", JOptionPane.ERROR_MESSAGE);
    						libPath = "";
    					}
    				}
    				tokenLibraryField.setText(libPath);
    				slotField.setText(slot);
    			} else if(tokenName.equals("Other")){
    				certDetailsArea.setText("");
    				slotField.setEditable(true);
    				tokenLibBrowseButton.setEnabled(true);
    				certificatesButton.setEnabled(true);
    				selectPfxButton.setEnabled(false);
    				tokenLibraryField.setEnabled(true);
    				slotField.setEnabled(true);
    				// For "Other", values are cleared when loaded from file. Otherwise profile
    				// values are shown only if the library file exists; new File("").exists() is
    				// false, so an empty path shows nothing.
    				if(loadedFromFile){
    					libPath = "";
    					slot = "";
    					tokenLibraryField.setText(libPath);
    					slotField.setText(slot);
    				} else {
    					if(profile.getTokenName()!=null || profile.getTokenLibrary().length() > 0) {
    					libPath = profile.getTokenLibrary();
    					slot = profile.getTokenSlot();
    					}
    					else {
    					libPath = "";
    					slot = "";
    					}
    					if( (new File(libPath)).exists()){
    						tokenLibraryField.setText(libPath);
    						slotField.setText(slot);
    					}
    				}
    			} else{
    				libPath = "";
    				slot = "";
    				tokenLibraryField.setText(libPath);
    				slotField.setText(slot);
    			}
    		} catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Writes pkcs11.cfg to the current working directory in the SunPKCS11 name/library/slot
    	 * format. The disabledMechanisms line stops the provider from offering CKM_SHA1_RSA_PKCS
    	 * through the token.
    	 */
    	private boolean writePkcs11Config() {

    		try {
    			
    			if(!validateToken()){
    				return false;
    			}
    			PrintWriter writer = new PrintWriter(new FileWriter("pkcs11.cfg"));
    			writer.println("name=" + tokenNameCombo.getSelectedItem());
    			writer.println("library=" + tokenLibraryField.getText());
    			writer.println("slot="+ slotField.getText());
    			writer.println("disabledMechanisms = { CKM_SHA1_RSA_PKCS }");
    			writer.close();
    		} catch (Exception ex) {
    			String message = "Failed to write PKCS11 config file -"+ex.getMessage();
    			LogUtil.log(logger, message, Level.ERROR, 1);
    			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    			return false;
    		}

    		return true;
    	}
    	
    	/**
    	 * Wired to sendEmailCheck's item events. It updates the profile flag immediately, and
    	 * every toggle clears all email fields.
    	 */
    	public void onSendEmailToggled(ItemEvent event){
    		boolean sendEmail = false;
    		if(event.getStateChange() == ItemEvent.SELECTED) {
    			profile.setSendEmail(true);
    			sendEmail = true;
    		} else if (event.getStateChange() == ItemEvent.DESELECTED){
    			profile.setSendEmail(false);
    			sendEmail = false;
    		}
    		setEmailControls(sendEmail);
    	}


    	
    	/**
    	 * Always clears every email value before enabling or disabling the controls. The sheet
    	 * name stays disabled here; updateSheetName enables it for Excel. setSelectedIndex(0)
    	 * fires the delimiter combo's listeners.
    	 */
    	private void setEmailControls(boolean enable) {
    		mailServerField.setText("");
    		portField.setText("");
    		subjectField.setText("");
    		mailingListField.setText("");
    		messageField.setText("");
    		delimiterCombo.setSelectedIndex(0);
    		attachSignedCheck.setText("Include Signed File as Attachment");
    		fromField.setText("");
    		sheetNameField.setText("");
    		attachSignedCheck.setSelected(false);
    		mailingListBrowseButton.setEnabled(enable);
    		messageBrowseButton.setEnabled(enable);
    		mailServerField.setEnabled(enable);
    		portField.setEnabled(enable);
    		subjectField.setEnabled(enable);
    		mailingListField.setEnabled(enable);
    		messageField.setEnabled(enable);
    		delimiterCombo.setEnabled(enable);
    		attachSignedCheck.setEnabled(enable);
    		fromField.setEnabled(enable);
    		sheetNameField.setEnabled(false);
    		serverLabel.setEnabled(enable);
    		portLabel.setEnabled(enable);
    		subjectLabel.setEnabled(enable);
    		fromLabel.setEnabled(enable);
    		mailingListLabel.setEnabled(enable);
    		messageLabel.setEnabled(enable);
    		delimiterLabel.setEnabled(enable);
    		sheetNameLabel.setEnabled(false);
    	}
    	
    	private boolean isValidIp(String server) {
    		String IPADDRESS_PATTERN = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    		return Pattern.matches(IPADDRESS_PATTERN, server);

    	}
    	
    	/**
    	 * Maps the delimiter to a chooser filter; null or an unknown value uses csv. Cancelling
    	 * clears the field and the profile path.
    	 */
    	public void onBrowseMailingList(ActionEvent event) {
    		String type = (String) delimiterCombo.getSelectedItem();
    		String fileName = mailingListField.getText();
    		String mailingType = "csv";
    		if (type != null) {
    			if (type.equals("Comma Separated")) {
    				mailingType = "csv";
    			} else if (type.equals("Tab Separated")) {
    				mailingType = "txt";
    			} else if (type.equals("Excel Workbook")) {
    				mailingType = "xls";
    			}
    		}
    		String mailingPath = chooseFile(mailingType, fileName);
    		if (mailingPath.length() > 0) {
    			mailingListField.setText(mailingPath);
    			profile.setMailingListFile(mailingPath);
    		} else {
    			mailingListField.setText("");
    			profile.setMailingListFile("");
    		}
    	}
    	
    	public void onBrowseMessage(ActionEvent event) {
    		String messageType = "text";
    		String fileName = messageField.getText();
    		String messagePath = chooseFile(messageType, fileName);
    		if (messagePath.length() > 0) {
    			messageField.setText(messagePath);
    			profile.setMailMessageFile(messagePath);
    		} else {
    			messageField.setText("");
    			profile.setMailMessageFile("");
    		}
    	}
    	
    	/**
    	 * For Excel with sending on, the sheet field is enabled and a blank name defaults to
    	 * "Sheet1". For Excel without sending, the field keeps the disabled state setEmailControls
    	 * left.
    	 */
    	public void updateSheetName(ActionEvent event, String sheetDisplayName) {
			String type = (String) delimiterCombo.getSelectedItem();
			if(type == null)
				return;
			if (type.equals("Comma Separated") || type.equals("Tab Separated")) {
				sheetNameField.setText("");
				sheetNameLabel.setEnabled(false);
				sheetNameField.setEnabled(false);
	
			} else if (!type.equals("Comma Separated")
					&& !type.equals("Tab Separated")) {
				if (sendEmailCheck.isSelected()) {
					String sheetName = sheetDisplayName;
					if (sheetName == null || sheetName.trim().length() <= 0)
						sheetName = "Sheet1";
					sheetNameField.setText(sheetName);
					sheetNameLabel.setEnabled(true);
					sheetNameField.setEnabled(true);
				}
	
			}
		}
    	
    	/**
    	 * Only warns when focus leaves the field; validateEmail repeats the check at save.
    	 */
    	public void onServerFocusLost(FocusEvent event) {
			String message = null;
			String server = mailServerField.getText();
			if (server != null && server.length() > 0 && !isValidIp(server)) {
				message = ErrorMessages.INVALID_MAIL_SERVER;
				LogUtil.log(logger, message, Level.ERROR, 1);
				JOptionPane.showMessageDialog(this, message, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
    	/**
    	 * Any page selection clears the range text. Only "Others" makes it editable.
    	 */
    	public void onPageRangeChanged(ActionEvent event){
    		pageRangeField.setText("");
    		String selectedPage = (String) pageCombo.getSelectedItem();
    		if(selectedPage.equals("First Page") || selectedPage.equals("Last Page") || selectedPage.equals("All Pages")){
    			pageRangeField.setEditable(false);
    			pageRangeField.setBackground(Color.WHITE);
    		} else if(selectedPage.equals("Others")){
    			pageRangeField.setEditable(true);
    			pageRangeField.setBackground(Color.WHITE);
    		}
    	}

    	public boolean getSaved() {
    		return saved;
    	}

    	public void setSaved(boolean saved) {
    		this.saved = saved;
    	}

    	private void onSaveAsProfileAction(ActionEvent event) {
    		System.out.println("jcmbSaveAsProfile.actionPerformed, event=" + event);
    	}

    	private void onTokenNameAction(ActionEvent event) {
    		System.out.println("jcmbTokenName.actionPerformed, event=" + event);
    	}
		
}

class Sha1Selected implements ActionListener {
	private SettingsManager adaptee;

	Sha1Selected(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onSha1(e);
	}
}

class Sha256Selected implements ActionListener {
	private SettingsManager adaptee;

	Sha256Selected(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onSha256(e);
	}
}

class ExitListener implements ActionListener {
	private SettingsManager adaptee;

	ExitListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onExit(e);
	}
}

class SaveListener implements ActionListener {
	private SettingsManager adaptee;

	SaveListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onSave(e);
	}
}

class InputBrowseListener implements ActionListener {
	private SettingsManager adaptee;

	InputBrowseListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onBrowseInput(e);
	}
}

class OutputBrowseButtonListener implements ActionListener {
	private SettingsManager adaptee;

	OutputBrowseButtonListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onBrowseOutput(e);
	}
}

class TokenLibBrowseListener implements ActionListener {
	private SettingsManager adaptee;

	TokenLibBrowseListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onBrowseTokenLib(e);
	}
}

class CertificatesListener implements ActionListener {
	private SettingsManager adaptee;

	CertificatesListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onSelectToken(e);
	}
}

class SelectPfxListener implements ActionListener {
	private SettingsManager adaptee;

	SelectPfxListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onSelectPfx(e);
	}
}

class TokenNameListener implements ActionListener {
	private SettingsManager adaptee;

	TokenNameListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onTokenNameChanged(e);
	}
}

class SignaturePositionListener implements ActionListener {
	private SettingsManager adaptee;

	SignaturePositionListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onSignaturePositionChanged(e);
	}
}

class ImageBrowseListener implements ActionListener {
	private SettingsManager adaptee;

	ImageBrowseListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onBrowseImage(e);
	}
}

class MailingBrowseListener implements ActionListener {
	private SettingsManager adaptee;

	MailingBrowseListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onBrowseMailingList(e);
	}
}

class MessageBrowseListener implements ActionListener {
	private SettingsManager adaptee;

	MessageBrowseListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onBrowseMessage(e);
	}
}

class PageRangeListener implements ActionListener {
	private SettingsManager adaptee;

	PageRangeListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onPageRangeChanged(e);
	}
}

class DelimiterListener implements ActionListener {
	private SettingsManager adaptee;

	DelimiterListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.updateSheetName(e, null);
	}
}

class ServerFocusListener extends FocusAdapter {
	private SettingsManager adaptee;

	ServerFocusListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void focusLost(FocusEvent e) {
		adaptee.onServerFocusLost(e);
	}
}

class SendEmailListener implements ItemListener {
	private SettingsManager adaptee;

	SendEmailListener(SettingsManager adaptee) {
		this.adaptee = adaptee;
	}

	public void itemStateChanged(ItemEvent e) {
		adaptee.onSendEmailToggled(e);
	}
}

class DriverKeyListener extends KeyAdapter {
	DriverKeyListener(SettingsManager adaptee) {
	}
}

class UrlKeyListener extends KeyAdapter {
	UrlKeyListener(SettingsManager adaptee) {
	}
}

class UsernameKeyListener extends KeyAdapter {
	UsernameKeyListener(SettingsManager adaptee) {
	}
}

class PasswordKeyListener extends KeyAdapter {
	PasswordKeyListener(SettingsManager adaptee) {
	}
}
