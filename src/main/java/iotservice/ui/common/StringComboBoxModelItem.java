/*
 * String combo item; the one-argument form shows the value as its label.
 */
package iotservice.ui.common;

public class StringComboBoxModelItem extends ComboBoxModelItem<String> {
	public StringComboBoxModelItem(){
		
	}
	
	public StringComboBoxModelItem(String value, String display){
		super(value, display);
	}
	
	public StringComboBoxModelItem(String value){
		super(value, value);
	}
}
