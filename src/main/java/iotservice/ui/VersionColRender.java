/*
 * Shows a version string in a read-only table cell, where the cell value may carry a device MAC
 * after a '#'. The MAC is looked up in the shared device manager, and if that device is upgrading
 * or fails its version check, the text turns red and gets a localized note.
 */
package iotservice.ui;

import iotservice.device.DevManager;
import iotservice.device.Device;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import util.Lang;

public class VersionColRender extends JTextField implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public VersionColRender(){
		
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setEditable(false); 
		
		String cellText = (String)value;
		// For "1.2#AA" the version is "1.2" and the MAC "AA"; with no '#' the MAC stays empty.
		String[] splits = cellText.split("#");
		String mac = "";
		String version = "";
		{
			version = splits[0];
			if(splits.length > 1){
				mac = splits[1];
			}
		}
		
		this.setForeground(Color.black);
		this.setText(version);
		Device dev = DevManager.sharedInstance().findDeviceByMac(mac); 
		if(dev != null){
			// Only one note is shown: an app or 4G upgrade comes before a web upgrade, which comes
			// before the new-version note.
			if(dev.isUpgradingApp() || dev.isUpgrading4G()){
				this.setForeground(Color.red);
				this.setText(version + " " + Lang.UPGRADING[Lang.lang]);
			} else if(dev.isUpgradingWeb()){
				this.setForeground(Color.red);
				this.setText(version + " " + Lang.UPGRADINGWEB[Lang.lang]);
			} else if(!dev.checkVersion()){
				this.setForeground(Color.red);
				this.setText(version + " " + Lang.NEWVERSION[Lang.lang]);
			}
		}
		
		if(isSelected){
			this.setBackground(new Color(184,207,229));
		}else{
			this.setBackground(Color.white);
		}
		
		return this;
	}

}
