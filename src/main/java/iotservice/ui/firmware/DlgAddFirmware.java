/*
 * Modal dialog that looks up firmware details for a URL and can add them to the firmware store.
 * The lookup sends the URL-encoded input as a query parameter to a firmwares endpoint, parses the
 * reply with FirmwareInfo.parse and fills read-only fields. With a preset URL it runs the lookup
 * at once and locks the input, making the dialog a viewer. Confirm saves the last successful
 * result and sets confirmed, which the caller reads after the modal dialog closes.
 */
package iotservice.ui.firmware;

import iotservice.device.firmware.FirmwareInfo;
import iotservice.device.firmware.FirmwareInfoManag;
import iotservice.ui.DlgAlert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import util.EUtil;
import util.HttpRead;
import util.Lang;

public class DlgAddFirmware extends JDialog {
	/**
	 * 输入URL获取固件信息 
	 */
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtInputUrl;
	private JTextField txtStateName;
	private JTextField txtStateType;
	private JTextField txtStateDevType;
	private JTextField txtVersion;
	private JTextField txtStateUploadTime;
	private JTextField txtMD5;
	private JTextField txtStateUrl;
	private JTextField txtStateDesc;
	private JButton btnInputOk;
	private JButton btnConfirm;
	
	/**
	 * Holds only the last successful lookup; a failed lookup keeps the earlier value.
	 */
	private FirmwareInfo firmwareInfo = null;
	
	/**
	 * Set by Confirm even when no lookup succeeded; Cancel and closing the window leave it false.
	 */
	public boolean confirmed = false;
	
	/**
	 * Create the dialog.
	 */
	public DlgAddFirmware(final Rectangle bounds, String url) {
		setTitle(Lang.FIRMWAREINFO[Lang.lang]);
		setModal(true);
		setBounds(100, 100, 769, 351);
		// The fixed size is set first so uiBoundFit can place a dialog of that size around the
		// centre of the given bounds.
		setBounds(EUtil.uiBoundFit(bounds.getCenterX(), bounds.getCenterY(), this.getBounds()));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JPanel panelInput = new JPanel();
		panelInput.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
		panelInput.setBounds(0, 0, 751, 48);
		contentPanel.add(panelInput);
		panelInput.setLayout(null);
		
		JLabel lblInputUrl = new JLabel(Lang.INPUTURL[Lang.lang] + ":");
		lblInputUrl.setBounds(14, 13, 85, 18);
		panelInput.add(lblInputUrl);
		
		txtInputUrl = new JTextField();
		txtInputUrl.setBounds(106, 10, 546, 24);
		panelInput.add(txtInputUrl);
		txtInputUrl.setColumns(10);
		
		btnInputOk = new JButton(Lang.SUBMIT[Lang.lang]);
		// Submit runs the same lookup as a preset URL, using whatever is typed.
		btnInputOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String inputUrl = txtInputUrl.getText();
				urlSubmit(inputUrl);
			}
		});
		btnInputOk.setBounds(652, 9, 85, 27);
		panelInput.add(btnInputOk);
		
		JPanel panelInfo = new JPanel();
		panelInfo.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Lang.FIRMWAREINFO[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelInfo.setBounds(2, 56, 749, 211);
		contentPanel.add(panelInfo);
		panelInfo.setLayout(null);
		
		JLabel lblName = new JLabel(Lang.FIRMWARENAME[Lang.lang] + ":");
		lblName.setBounds(19, 34, 98, 18);
		panelInfo.add(lblName);
		
		JLabel lblType = new JLabel(Lang.TYPE[Lang.lang] + ":");
		lblType.setBounds(405, 34, 80, 18);
		panelInfo.add(lblType);
		
		txtStateName = new JTextField();
		txtStateName.setEditable(false);
		txtStateName.setBounds(120, 31, 271, 24);
		panelInfo.add(txtStateName);
		txtStateName.setColumns(10);
		
		txtStateType = new JTextField();
		txtStateType.setEditable(false);
		txtStateType.setColumns(10);
		txtStateType.setBounds(488, 31, 247, 24);
		panelInfo.add(txtStateType);
		
		JLabel lblDevType = new JLabel(Lang.DEVTYPE[Lang.lang] + ":");
		lblDevType.setBounds(19, 68, 98, 18);
		panelInfo.add(lblDevType);
		
		txtStateDevType = new JTextField();
		txtStateDevType.setEditable(false);
		txtStateDevType.setColumns(10);
		txtStateDevType.setBounds(120, 65, 271, 24);
		panelInfo.add(txtStateDevType);
		
		JLabel lblVersion = new JLabel(Lang.Version[Lang.lang] + ":");
		lblVersion.setBounds(405, 68, 80, 18);
		panelInfo.add(lblVersion);
		
		txtVersion = new JTextField();
		txtVersion.setEditable(false);
		txtVersion.setColumns(10);
		txtVersion.setBounds(488, 65, 247, 24);
		panelInfo.add(txtVersion);
		
		JLabel lblUploadTime = new JLabel(Lang.UPLOADTIME[Lang.lang]+ ":");
		lblUploadTime.setBounds(19, 102, 98, 18);
		panelInfo.add(lblUploadTime);
		
		txtStateUploadTime = new JTextField();
		txtStateUploadTime.setEditable(false);
		txtStateUploadTime.setColumns(10);
		txtStateUploadTime.setBounds(121, 99, 270, 24);
		panelInfo.add(txtStateUploadTime);
		
		JLabel lblMD5 = new JLabel("MD5：");
		lblMD5.setBounds(406, 102, 80, 18);
		panelInfo.add(lblMD5);
		
		txtMD5 = new JTextField();
		txtMD5.setEditable(false);
		txtMD5.setColumns(10);
		txtMD5.setBounds(489, 99, 246, 24);
		panelInfo.add(txtMD5);
		
		JLabel lblUrl = new JLabel(Lang.FIRMWAREURL[Lang.lang] + ":");
		lblUrl.setBounds(19, 136, 98, 18);
		panelInfo.add(lblUrl);
		
		txtStateUrl = new JTextField();
		txtStateUrl.setEditable(false);
		txtStateUrl.setColumns(10);
		txtStateUrl.setBounds(121, 133, 614, 24);
		panelInfo.add(txtStateUrl);
		
		JLabel lblDesc = new JLabel(Lang.DESCRIPT[Lang.lang] + ":");
		lblDesc.setBounds(19, 170, 98, 18);
		panelInfo.add(lblDesc);
		
		txtStateDesc = new JTextField();
		txtStateDesc.setEditable(false);
		txtStateDesc.setColumns(10);
		txtStateDesc.setBounds(120, 167, 615, 24);
		panelInfo.add(txtStateDesc);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				btnConfirm = new JButton(Lang.CONFIRM[Lang.lang]);
				btnConfirm.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Without a fetched result nothing is added, but the dialog still closes
						// as confirmed.
						if(DlgAddFirmware.this.firmwareInfo != null){
							FirmwareInfoManag fiMan = FirmwareInfoManag.sharedIntance();
							fiMan.add(DlgAddFirmware.this.firmwareInfo);
							fiMan.save();
						}
						DlgAddFirmware.this.confirmed = true;
						DlgAddFirmware.this.setVisible(false);
					}
				});
				btnConfirm.setActionCommand("OK");
				buttonPane.add(btnConfirm);
				// Enter in the dialog triggers Confirm.
				getRootPane().setDefaultButton(btnConfirm);
			}
			{
				JButton cancelButton = new JButton(Lang.CANCEL[Lang.lang]);
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DlgAddFirmware.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// Runs last because urlSubmit writes into text fields that must already exist.
		_init(url);
	}
	
	/**
	 * A preset URL also disables Confirm, so in that mode only Cancel or closing the window ends
	 * the dialog, and nothing is saved.
	 */
	private void _init(String url){
		if(!EUtil.isBlank(url)){
			urlSubmit(url);
			EUtil.textDisable(txtInputUrl);
			btnInputOk.setEnabled(false);
			btnConfirm.setEnabled(false);
		}else{
			EUtil.textEnable(txtInputUrl);
			btnInputOk.setEnabled(true);
			btnConfirm.setEnabled(true);
		}
	}
	
	/**
	 * A blank input only shows an alert; otherwise the reply from HttpRead.readSync is parsed and
	 * shown.
	 */
	private void urlSubmit(String inputUrl){
		if(EUtil.isBlank(inputUrl)){
			DlgAlert dlg = new DlgAlert(getBounds(), 1, Lang.ALERT[Lang.lang], Lang.ALERTINPUTURL[Lang.lang], null);
			dlg.setVisible(true);
		}else{
			String encodedUrl = inputUrl;
			try {
				encodedUrl = URLEncoder.encode(inputUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported; keep the raw input otherwise
			}
			String url = String.format("%s/firmwares/?url=%s", "http://api.example:8080/iotbs/api/v1", encodedUrl);					
			String rpl = HttpRead.readSync(url);
			// A blank reply, or one that doesn't parse, counts as failure: it leaves the previous
			// result and fields untouched and shows the alert.
			FirmwareInfo fi = EUtil.isBlank(rpl) ? null : FirmwareInfo.parse(rpl);
			if(fi != null){					
				// Every field is overwritten from the new result before it replaces the stored
				// firmwareInfo, so what Confirm saves matches what is shown.
				txtStateName.setText(fi.fileName);
				txtStateType.setText(fi.type);	
				txtStateDevType.setText(fi.productId);
				txtVersion.setText(fi.version);
				txtStateUploadTime.setText(fi.uploadTime);
				txtMD5.setText(fi.md5);					
				txtStateUrl.setText(fi.url);					
				txtStateDesc.setText(fi.descript);
				firmwareInfo = fi;
			}else{
				DlgAlert dlg = new DlgAlert(getBounds(), 2, Lang.INFOMATION[Lang.lang], 
						"Please check URL input is valid!", null);
				dlg.setVisible(true);
			}
		}
		
	}

}
