/*
 * Modal editor for the connection settings stored in a SockSetup: domain, product key and secret,
 * device name and secret, access mode, and upload and down topics. The constructor builds the
 * fields, and init copies the SockSetup values into them. combAccessModeChanged then fills or
 * locks the topic fields for the chosen mode. OK runs blank checks and then length checks in
 * updateCheck. Only when all of them pass are the values written back into the SockSetup and the
 * dialog hidden. Cancel hides the dialog without writing anything.
 */
package iotservice.ui;

import iotservice.device.setup.SockSetup;
import iotservice.main.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import util.EUtil;
import util.Lang;

public class DlgAlitHead extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtProductKey;
	private JTextField txtProductSecret;
	private JTextField txtDeviceName;
	private JTextField txtDeviceSecret;
	private JTextField txtUploadTopic;
	private JTextField txtDownTopic;

	/**
	 * Index 0 is stored as accessMode 1 and index 1 as accessMode 2.
	 */
	private JComboBox<String> combAccessMode;
	private JComboBox<String> combDomain;
	/**
	 * The same object as the constructor's sock; combAccessModeChanged reads its saved topics and
	 * mode, which stay unchanged until OK writes new values.
	 */
	private SockSetup sockSetup;

	/**
	 * Create the dialog.
	 */
	public DlgAlitHead(Rectangle bounds,SockSetup sock) {
		sockSetup=sock;
		setTitle(Lang.ALIIOTEDIT[Lang.lang]);
		setModal(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Resource.resFold+"iot_title.png"));
		setBounds(100, 100, 466, 378);
		// The preceding setBounds fixes the 466x378 size passed to uiBoundFit with the owner's
		// centre point.
		this.setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		
		
		JLabel lblDomainAddr = new JLabel(Lang.DOMAINADDR[Lang.lang]+":");
		lblDomainAddr.setBounds(14, 16, 108, 18);
		contentPanel.add(lblDomainAddr);
			
		JLabel lblProductKey = new JLabel(Lang.PRODUCTKEY[Lang.lang]+":");
		lblProductKey.setBounds(14, 50, 129, 18);
		contentPanel.add(lblProductKey);
		
		txtProductKey = new JTextField();
		txtProductKey.setColumns(10);
		txtProductKey.setBounds(152, 47, 282, 24);
		contentPanel.add(txtProductKey);
		
		JLabel lblProductSecret = new JLabel(Lang.PRODUCTSECRET[Lang.lang]+":");
		lblProductSecret.setBounds(14, 84, 129, 18);
		contentPanel.add(lblProductSecret);
		
		txtProductSecret = new JTextField();
		txtProductSecret.setColumns(10);
		txtProductSecret.setBounds(152, 81, 282, 24);
		contentPanel.add(txtProductSecret);
		
		JLabel lblDeviceName = new JLabel(Lang.DEVICENAME[Lang.lang]+":");
		lblDeviceName.setBounds(14, 118, 129, 18);
		contentPanel.add(lblDeviceName);
		
		txtDeviceName = new JTextField();
		txtDeviceName.setColumns(10);
		txtDeviceName.setBounds(152, 115, 282, 24);
		contentPanel.add(txtDeviceName);
		
		JLabel lblDeviceSecret = new JLabel(Lang.DEVICESECRET[Lang.lang]+":");
		lblDeviceSecret.setBounds(14, 152, 129, 18);
		contentPanel.add(lblDeviceSecret);
		
		txtDeviceSecret = new JTextField();
		txtDeviceSecret.setColumns(10);
		txtDeviceSecret.setBounds(152, 149, 282, 24);
		contentPanel.add(txtDeviceSecret);
		
		JLabel lblAccessMode = new JLabel(Lang.ACCESSMODE[Lang.lang]+":");
		lblAccessMode.setBounds(14, 186, 138, 18);
		contentPanel.add(lblAccessMode);
		
		combAccessMode = new JComboBox<String>();
		combAccessMode.setModel(new DefaultComboBoxModel<String>(new String[] {Lang.ADVANCE[Lang.lang], Lang.BASICVER[Lang.lang]}));
		// Set before the listener is added, so this selection triggers no topic update; init
		// chooses the real index later.
		combAccessMode.setSelectedIndex(0);
		combAccessMode.setBounds(152, 183, 282, 24);
		combAccessMode.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				// Changing the selection also fires a DESELECTED event for the old item, so
				// filtering on SELECTED runs the update once per change.
				if (arg0.getStateChange() == ItemEvent.SELECTED){
					combAccessModeChanged();
				}
			}
		});
		contentPanel.add(combAccessMode);
		
		
		JLabel lblUploadTopic = new JLabel(Lang.PUBTOPISH[Lang.lang]+":");
		lblUploadTopic.setBounds(14, 254, 129, 18);
		contentPanel.add(lblUploadTopic);
		
		txtUploadTopic = new JTextField();
		txtUploadTopic.setColumns(10);
		txtUploadTopic.setBounds(152, 251, 282, 24);
		contentPanel.add(txtUploadTopic);

		// The down-topic row is placed above the upload-topic row, at y 220 against 254.
		JLabel lblDownTopic = new JLabel(Lang.SUBTOPIC[Lang.lang]+":");
		lblDownTopic.setBounds(14, 220, 129, 18);
		contentPanel.add(lblDownTopic);
		
		txtDownTopic = new JTextField();
		txtDownTopic.setColumns(10);
		txtDownTopic.setBounds(152, 217, 282, 24);
		contentPanel.add(txtDownTopic);
		
		combDomain = new JComboBox<String>();
		// Editable, so a domain not in the list can be typed, and getSelectedItem then returns the
		// typed text.
		combDomain.setEditable(true);
		combDomain.setModel(new DefaultComboBoxModel<String>(new String[] {"CHINA_EAST", "SINGAPORE", "JAPAN", "USA_WEST","GERMANY"}));
		combDomain.setSelectedIndex(0);
		combDomain.setBounds(152, 13, 282, 24);
		contentPanel.add(combDomain);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton(Lang.CONFIRM[Lang.lang]);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Checks run in order, and the first failure shows an alert and returns,
						// so the dialog stays open with the input kept.
						if (EUtil.isBlank(txtProductKey.getText())) {
							String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang],Lang.PRODUCTKEY[Lang.lang]);
							DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],word,null);
							dlg.setVisible(true);
							return;
						}
						if (EUtil.isBlank(txtDeviceName.getText())) {
							String word = String.format(Lang.ALERTINPUTFORMAT[Lang.lang],Lang.DEVICENAME[Lang.lang]);
							DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],word,null);
							dlg.setVisible(true);
							return;
						}
						// At least one of the two secrets must be filled in; either one alone is
						// accepted.
						if (EUtil.isBlank(txtProductSecret.getText()) && EUtil.isBlank(txtDeviceSecret.getText())) {
							DlgAlert dlg = new DlgAlert(getBounds(),1,Lang.ALERT[Lang.lang],Lang.ALERTINPUTSECRET[Lang.lang],null);
							dlg.setVisible(true);
							return;
						}						
						if(!updateCheck())return;
						
						// Values are written only after every check has passed, so a failed check
						// or Cancel leaves sock as it was.
						sock.domainAddr = (String)combDomain.getSelectedItem();
						sock.productKey = txtProductKey.getText();
						sock.productSecret = txtProductSecret.getText();
						sock.deviceName = txtDeviceName.getText();
						sock.deviceSecret = txtDeviceSecret.getText();
						// Turns the combo index back into the stored mode; for example, the second
						// entry (index 1) is saved as 2.
						sock.accessMode = combAccessMode.getSelectedIndex()+1;
						sock.uploadTopic=txtUploadTopic.getText();
						sock.downTopic=txtDownTopic.getText();
						
						DlgAlitHead.this.setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in the dialog triggers this OK handler.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						DlgAlitHead.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		init(sock);
	}
	
	private void init(SockSetup sock) {
		// A blank domain shows the first list entry; a saved domain that is not in the list still
		// shows, because the box is editable.
		if (EUtil.isBlank(sock.domainAddr)){
			combDomain.setSelectedItem("CHINA_EAST");
		}else{
			combDomain.setSelectedItem(sock.domainAddr);
		}
		txtProductKey.setText(sock.productKey);
		txtProductSecret.setText(sock.productSecret);
		txtDeviceName.setText(sock.deviceName);
		txtDeviceSecret.setText(sock.deviceSecret);
		// Any other accessMode, such as 0 on a setup that was never saved, falls back to index 1
		// and so to mode 2.
		if (sock.accessMode == 1 || sock.accessMode == 2) {
			combAccessMode.setSelectedIndex(sock.accessMode-1);
		}else {
			combAccessMode.setSelectedIndex(1);
		}
		// Called directly because setSelectedIndex fires no item event when the index does not
		// change (for example, a saved mode 1 keeps index 0), and the topics would otherwise stay
		// empty.
		combAccessModeChanged();
	}
	
	private void combAccessModeChanged() {
		String DEFAULT_UPLOAD_TOPIC = "/sys/$PRODUCT_KEY$/$DEVICE_NAME$/thing/model/up_raw";
		String DEFAULT_DOWN_TOPIC = "/sys/$PRODUCT_KEY$/$DEVICE_NAME$/thing/model/down_raw";
		
    	int idx = combAccessMode.getSelectedIndex();
    	// Mode index 0 forces both topics to these fixed templates and locks the fields with
    	// EUtil.textDisable.
    	if (idx == 0) {
    		txtUploadTopic.setText(DEFAULT_UPLOAD_TOPIC);
    		txtDownTopic.setText(DEFAULT_DOWN_TOPIC);
    		EUtil.textDisable(txtUploadTopic);
    		EUtil.textDisable(txtDownTopic);
    	} else {
    		EUtil.textEnable(txtUploadTopic);
    		EUtil.textEnable(txtDownTopic);    		

    		// For the second mode, the saved topic is reused unless it is blank or is the first
    		// mode's default saved under accessMode 1. For example, a setup saved in mode 1 with
    		// the up_raw topic shows the user/update template instead. Values typed in the fields
    		// are not kept when switching.
    		if (EUtil.isBlank(sockSetup.uploadTopic) || (sockSetup.uploadTopic.equals(DEFAULT_UPLOAD_TOPIC) && sockSetup.accessMode == 1)) {
    			txtUploadTopic.setText("/$PRODUCT_KEY$/$DEVICE_NAME$/user/update");
    		}else {
    			txtUploadTopic.setText(sockSetup.uploadTopic);
    		}		
    		if (EUtil.isBlank(sockSetup.downTopic) || (sockSetup.downTopic.equals(DEFAULT_DOWN_TOPIC) && sockSetup.accessMode == 1)) {
    			txtDownTopic.setText("/$PRODUCT_KEY$/$DEVICE_NAME$/user/get");
    		}else {
    			txtDownTopic.setText(sockSetup.downTopic);
    		}
    	}
    }
	
	private boolean updateCheck() {
    	// Key and name get a lower bound argument of 1 and the secrets get 0; the earlier blank
    	// check already requires one secret.
    	boolean check = DlgAlert.textCheckString(txtProductKey, 1, 64);
    	if (!check) {
    		String word=String.format("Length of ProductKey shall:>%d <=%d",0,64);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}
    	
       	check = DlgAlert.textCheckString(txtProductSecret, 0, 64);
    	if (!check) {
    		String word=String.format("Length of ProductSecret shall:>%d <=%d",0,64);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}
    	
    	check = DlgAlert.textCheckString(txtDeviceName, 1, 64);
    	if (!check) {
    		String word=String.format("Length of DeviceName shall:>%d <=%d",0,64);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}
    	
    	check = DlgAlert.textCheckString(txtDeviceSecret,0, 64);
    	if (!check) {
    		String word=String.format("Length of DeviceSecret shall:>%d <=%d",0,64);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}
    	
    	// Topics get an upper bound argument of 128, twice the 64 used for the key, name and
    	// secret fields.
    	check = DlgAlert.textCheckString(txtUploadTopic,1, 128);
    	if (!check) {
    		String word=String.format("Length of UploadTopic shall:>%d <=%d",0,128);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}

    	check = DlgAlert.textCheckString(txtDownTopic,1, 128);
    	if (!check) {
    		String word=String.format("Length of DownTopic shall:>%d <=%d",0,128);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}
    	
    	// The domain is checked here rather than through textCheckString because it comes from the
    	// combo box; empty text or more than 128 characters is rejected.
    	String tmp = (String)combDomain.getSelectedItem();
    	if (tmp.length()==0 || tmp.length()>128) {
    		String word=String.format("Length of Domain shall:>%d <=%d",0,128);
    		DlgAlert.showCheckAlert(word,this.getBounds());
    		return false;
    	}
    	
    	// Reached only when all seven length checks have passed.
    	return true;
	}
}
