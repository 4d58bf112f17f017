/*
 * Shows a single shared filter window whose text box, Filter button and Clear button pass the
 * trimmed text to whichever OnFilterListener was set last. getInstance creates the one window
 * lazily, and setOnFilterListener replaces the listener and returns the window for chaining.
 * Clearing, closing or hiding the window empties the text and reports null, so hiding it also
 * removes the filter.
 */
package iotservice.ui;

import iotservice.main.Resource;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

import util.EUtil;
import util.Lang;

public class FrameFilter extends JFrame {
    private static final long serialVersionUID = 6557536217814862662L;
    private final JPanel contentPanel = new JPanel();
    private JTextField txtFilter;
    private JButton btnClear;
    
    /**
     * When null, filtering and clearing only change the text box.
     */
    private OnFilterListener mOnFilterListener;
    public FrameFilter setOnFilterListener(OnFilterListener onFilterListener) {
    	mOnFilterListener = onFilterListener;
    	return this;
    }
    /**
     * Create the frame.
     */
    private FrameFilter() {
        setAutoRequestFocus(true);
        setIconImage(Toolkit.getDefaultToolkit().getImage(
                Resource.resFold+"search.png"));
        setTitle(Lang.DEVTABLEFILTER[Lang.lang]);
        setResizable(false);
        this.setBounds(EUtil.uiBoundFit(515, 94));
        // Activation puts the caret in the text box, and closing clicks Clear so a closed window
        // leaves no filter active.
        this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				txtFilter.requestFocus();
			}
			@Override
			public void windowClosing(WindowEvent e) {
				btnClear.doClick();
			}
		});
        
        // The null layout places every control by the absolute bounds set below.
        contentPanel.setLayout(null);
        contentPanel.setBackground(new Color(230,230,230));
        
        {
            txtFilter = new JTextField();
            txtFilter.setBounds(20, 20, 250, 26);
            txtFilter.setColumns(10);
            contentPanel.add(txtFilter);
        }

        {
            JButton btnFilter = new JButton(Lang.FILTER[Lang.lang]);
            btnFilter.setBounds(290, 18, 90, 30);
            btnFilter.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doFilter();
                }
            });
            contentPanel.add(btnFilter);
        }
        {
            btnClear = new JButton(Lang.CLEAR[Lang.lang]);
            btnClear.setBounds(400, 18, 90, 30);
            btnClear.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // setText(null) empties the field, so doFilter then passes null to the
                    // listener.
                    txtFilter.setText(null);
                    doFilter();
                }
            });
            contentPanel.add(btnClear);
        }

        setContentPane(contentPanel);
    }
    /**
     * Holder idiom: the window is created on the first getInstance call, and class initialization
     * ensures only one instance is built.
     */
    private static class FrameFilterHolder {
        private static final FrameFilter FRAME_FILTER = new FrameFilter(); 
    }
    public interface OnFilterListener {
    	void onFilter(String toFilter) throws Throwable;
    }
    
    public static FrameFilter getInstance() {
        return FrameFilterHolder.FRAME_FILTER;
    }
    @Override
    public void setVisible(boolean visible) {
    	super.setVisible(visible);
    	// Hiding, whether by code or by closing, clears the text and reports null.
    	if (visible == false) {
    		btnClear.doClick();
    	}
    }
    private void doFilter() {
    	if (mOnFilterListener != null) {
    		try {
    			// trimToNull turns "  abc " into "abc" and blank or empty text into null; any
    			// exception from the listener is printed and swallowed.
    			mOnFilterListener.onFilter(StringUtils.trimToNull(txtFilter.getText()));
			} catch (Throwable e) {
				e.printStackTrace();
			}
    	}
    }
}
