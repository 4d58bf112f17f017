/*
 * A combo box of value/label items that can also be selected by raw value. Any other non-null
 * object is compared with each item's value, and the first equal item is selected; with no match
 * the object is passed on unchanged.
 */
package iotservice.ui.common;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class IotComboBox<T> extends JComboBox<ComboBoxModelItem<T>> {
	private static final long serialVersionUID = 6384394021236134466L;
	
	
	public IotComboBox() {
		super();
	}
	
	@Override
	public void setSelectedItem(Object anObject) {
		if(anObject == null || anObject instanceof ComboBoxModelItem<?> || this.getModel() == null)
		{
			super.setSelectedItem(anObject);
		}
		else
		{
			ComboBoxModel<ComboBoxModelItem<T>> model = this.getModel();
			for(int i = 0; i < model.getSize(); i++) {
				ComboBoxModelItem<T> comboBoxModelItem = model.getElementAt(i);
				if(anObject.equals(comboBoxModelItem.getValue())){
					super.setSelectedItem(comboBoxModelItem);
					return;
				}
			}
			super.setSelectedItem(anObject);
		}
		
	}

	

}
