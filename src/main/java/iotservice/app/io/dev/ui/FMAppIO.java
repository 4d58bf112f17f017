/*
 * Shows a modal Swing dialog for an eight-channel I/O device, with digital inputs, input counters
 * with a derived rate, analog inputs with an optional formula conversion, and relay outputs, all
 * taken from the shared DevIO object. The constructor registers the dialog with DevIO, places
 * every widget at fixed pixel positions, and wires each button to a SwingWorker that calls a DevIO
 * read or write off the event thread while Waiting shows a busy view. updateView copies DevIO's
 * arrays into the labels, tables and relay buttons. The setup menu items stay disabled until
 * connectOK runs. The auto-refresh flag is kept in three places: the checkbox, DevIO and the
 * persisted AppIOProf.
 */
package iotservice.app.io.dev.ui;

import iotservice.app.io.AppIOProf;
import iotservice.app.io.dev.DevIO;
import iotservice.app.io.dev.Regists;
import iotservice.main.Prof;
import iotservice.ui.Waiting;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import util.Calculator;
import util.EUtil;
import util.Lang;

public class FMAppIO extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	/**
	 * Eight rows, DI1 to DI8; columns 1 to 5 are written only by updateDICount.
	 */
	private JTable tblCount;
	/**
	 * Eight rows, AI1 to AI8; columns 1 to 4 are written only by updateAI.
	 */
	private JTable tblAI;
	/**
	 * DI1 to DI8 value labels, each showing "1" or "0" from DevIO.DIList.
	 */
	private JLabel lblDI1;
	private JLabel lblDI2;
	private JLabel lblDI3;
	private JLabel lblDI4;
	private JLabel lblDI5;
	private JLabel lblDI6;
	private JLabel lblDI7;
	private JLabel lblDI8;
	/**
	 * RL1 to RL8 relay buttons; their selected flag mirrors DevIO.DOList through setButtonSel, and
	 * the click handler inverts it to choose the relay's next state.
	 */
	private JButton btnRL1;
	private JButton btnRL2;
	private JButton btnRL3;
	private JButton btnRL4;
	private JButton btnRL5;
	private JButton btnRL6;
	private JButton btnRL7;
	private JButton btnRL8;
	private JCheckBox chckAutoRefresh;
	private JLabel lblVersion;
	
	/**
	 * Device model whose fields every update method reads and whose methods every button calls.
	 */
	private DevIO devIO;
	/**
	 * Lets the anonymous listeners pass this dialog by name, since inside them plain this is the
	 * listener.
	 */
	private FMAppIO instance = this;
	/**
	 * The menu items are fields so that connectOK and the connect-setup handler can enable or
	 * disable them after construction.
	 */
	private JMenuItem mntmConnectSetup;
	private JMenuItem mntmDeviceSetup;
	private JMenuItem mntmDetailSetup;
	
	/**
	 * Create the dialog.
	 */
	public FMAppIO(DevIO devIO) {
		setTitle("I/O " + Lang.SETUP[Lang.lang]);
		
		this.devIO = devIO;
		// Registers this dialog with devIO before any widget below is created.
		this.devIO.setFMAppIO(this);
		
		Prof prof = Prof.sharedInstance();
		// The face is applied only when the profile flag is set and an installed font with that
		// exact name can draw a CJK character. Because it rewrites the global UIManager defaults,
		// it affects every Swing component created afterwards, including the ones below.
		if(prof.fontYaheiSupport) {
			InitGlobalFont(new Font("微软雅黑", Font.PLAIN, 12));
		}
		
		// The 972 by 660 size is passed through EUtil.uiBoundFit before it is applied.
		setBounds(EUtil.uiBoundFit(972, 660));
		
		setModal(true);
		setResizable(false);
		// The view is shown once: closing it ends its device's link and timers.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				devIO.close();
			}
		});
		
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu mnSetup = new JMenu(Lang.SETUP[Lang.lang]);
		menuBar.add(mnSetup);
		
		mntmDeviceSetup = new JMenuItem(Lang.DEVICESETUP[Lang.lang]);
		// Stays disabled until connectOK reports a connection.
		mntmDeviceSetup.setEnabled(false);
		mntmDeviceSetup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DlgAppIOSet appIOSet = new DlgAppIOSet(getBounds(), devIO.devIoSetup, devIO);
				appIOSet.setVisible(true);
			}
		});
		
		mntmConnectSetup = new JMenuItem(Lang.CONNECTSETUP[Lang.lang]);
		mntmConnectSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The isOK check right after setVisible depends on this dialog blocking until it
				// is closed.
				DlgItfSetup dlg = new DlgItfSetup(instance.getBounds(), instance, devIO);
				dlg.setVisible(true);
				
				// -1: the connection setup was cancelled
				if(dlg.isOK == -1) {
					// Only the cancel path disables the items; enabling them is left to connectOK.
					mntmDeviceSetup.setEnabled(false);
					mntmDetailSetup.setEnabled(false);
				}
			}
		});
		mnSetup.add(mntmConnectSetup);
		mnSetup.add(mntmDeviceSetup);
		
		mntmDetailSetup = new JMenuItem(Lang.DETAIL[Lang.lang]);
		mntmDetailSetup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DlgReportSetup dlg = new DlgReportSetup(getBounds(), devIO);
				dlg.setVisible(true);
				
			}
		});
		
		// Disabled for the same reason as the device-setup item, until connectOK.
		mntmDetailSetup.setEnabled(false);
		mnSetup.add(mntmDetailSetup);
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With no layout manager, every child relies on its setBounds call, so resizing one panel
		// means moving its neighbours by hand.
		contentPane.setLayout(null);
		
		JPanel panelCount = new JPanel();
		panelCount.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.DICOUNT[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelCount.setBounds(14, 13, 767, 266);
		contentPane.add(panelCount);
		panelCount.setLayout(null);
		tblCount = CreateCountTable();
		
		JScrollPane scrollPaneCount = new JScrollPane(tblCount);
		// Scroll bars are off because the eight 25-pixel rows take 200 of the 230 pixels, leaving
		// the rest for the header.
		scrollPaneCount.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPaneCount.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneCount.setBounds(14, 23, 739, 230);
		panelCount.add(scrollPaneCount);
		
		JPanel panelAI = new JPanel();
		panelAI.setLayout(null);
		panelAI.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.AIINPUT[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelAI.setBounds(14, 292, 645, 289);
		contentPane.add(panelAI);
		tblAI = CreateADITable();
		
		JScrollPane scrollPaneAI = new JScrollPane(tblAI);
		scrollPaneAI.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPaneAI.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneAI.setBounds(14, 46, 614, 230);
		panelAI.add(scrollPaneAI);
		
		JButton btnAIMenual = new JButton(Lang.READMANUAL[Lang.lang]);
		btnAIMenual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 12000 is the timeout passed to Waiting. The relay writes below use 22000.
				Waiting.showView(getBounds(), new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						// Runs on the worker thread. done() only hides the busy view, so this
						// handler does not redraw the table itself.
						devIO.doGetAIAll();
						return null;
					}

					@Override
					protected void done() {
						Waiting.hideView();
					}
				}, 12000);
			}
		});
		btnAIMenual.setBounds(510, 13, 118, 27);
		panelAI.add(btnAIMenual);
		
		JPanel panelDI = new JPanel();
		panelDI.setLayout(null);
		panelDI.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.DIINPUT[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelDI.setBounds(795, 13, 146, 266);
		contentPane.add(panelDI);
		
		JButton btnDIMenual = new JButton(Lang.READMANUAL[Lang.lang]);
		btnDIMenual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Waiting.showView(getBounds(), new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						// Reads the digital inputs with the flag false. The relay handlers'
						// failure paths pass true instead.
						devIO.doGetDigital(false);
						return null;
					}

					@Override
					protected void done() {
						Waiting.hideView();
					}
				}, 12000);
			}
		});
		btnDIMenual.setBounds(14, 29, 118, 27);
		panelDI.add(btnDIMenual);
		
		// DI labels are added out of order, but their y positions set the display order: DIn sits
		// at 69 + 23·(n−1), so DI1 is at 69 and DI8 at 230.
		JLabel lblTitleDI1 = new JLabel("DI1:");
		lblTitleDI1.setBounds(14, 69, 51, 18);
		panelDI.add(lblTitleDI1);
		
		lblDI1 = new JLabel("0");
		lblDI1.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI1.setBounds(70, 69, 62, 18);
		panelDI.add(lblDI1);
		
		JLabel lblTitleDI2 = new JLabel("DI2:");
		lblTitleDI2.setBounds(14, 92, 51, 18);
		panelDI.add(lblTitleDI2);
		
		lblDI2 = new JLabel("0");
		lblDI2.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI2.setBounds(70, 92, 62, 18);
		panelDI.add(lblDI2);
		
		JLabel lblTitleDI4 = new JLabel("DI4:");
		lblTitleDI4.setBounds(14, 138, 51, 18);
		panelDI.add(lblTitleDI4);
		
		lblDI4 = new JLabel("0");
		lblDI4.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI4.setBounds(70, 138, 62, 18);
		panelDI.add(lblDI4);
		
		JLabel lblTitleDI3 = new JLabel("DI3:");
		lblTitleDI3.setBounds(14, 115, 51, 18);
		panelDI.add(lblTitleDI3);
		
		lblDI3 = new JLabel("0");
		lblDI3.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI3.setBounds(70, 115, 62, 18);
		panelDI.add(lblDI3);
		
		JLabel lblTitleDI8 = new JLabel("DI8:");
		lblTitleDI8.setBounds(14, 230, 51, 18);
		panelDI.add(lblTitleDI8);
		
		lblDI8 = new JLabel("0");
		lblDI8.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI8.setBounds(70, 230, 62, 18);
		panelDI.add(lblDI8);
		
		JLabel lblTitleDI7 = new JLabel("DI7:");
		lblTitleDI7.setBounds(14, 207, 51, 18);
		panelDI.add(lblTitleDI7);
		
		lblDI7 = new JLabel("0");
		lblDI7.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI7.setBounds(70, 207, 62, 18);
		panelDI.add(lblDI7);
		
		JLabel lblTitleDI6 = new JLabel("DI6:");
		lblTitleDI6.setBounds(14, 184, 51, 18);
		panelDI.add(lblTitleDI6);
		
		lblDI6 = new JLabel("0");
		lblDI6.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI6.setBounds(70, 184, 62, 18);
		panelDI.add(lblDI6);
		
		lblDI5 = new JLabel("0");
		lblDI5.setHorizontalAlignment(SwingConstants.CENTER);
		lblDI5.setBounds(70, 161, 62, 18);
		panelDI.add(lblDI5);
		
		JLabel lblTitleDI5 = new JLabel("DI5:");
		lblTitleDI5.setBounds(14, 161, 51, 18);
		panelDI.add(lblTitleDI5);
		
		JPanel panelRelay = new JPanel();
		panelRelay.setLayout(null);
		panelRelay.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), Lang.RELAY[Lang.lang], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panelRelay.setBounds(673, 292, 268, 240);
		contentPane.add(panelRelay);
		
		// Each relay number goes to devIO.doSetDO unchanged, and RLn uses 15+n, so RL1 gets 16 and
		// RL8 gets 23. RL1–RL4 form the left column at x 27 and RL5–RL8 the right column at x 140,
		// in rows at y 31, 71, 112 and 152.
		btnRL1 = new JButton("RL1 " + Lang.PLUSE[Lang.lang]);
		btnRL1.addActionListener(createRelayButtonActionListener(16));
		btnRL1.setBounds(27, 31, 99, 27);
		panelRelay.add(btnRL1);
		
		btnRL2 = new JButton("RL2 " + Lang.PLUSE[Lang.lang]);
		btnRL2.addActionListener(createRelayButtonActionListener(17));
		btnRL2.setBounds(27, 71, 99, 27);
		panelRelay.add(btnRL2);
		
		btnRL4 = new JButton("RL4 " + Lang.PLUSE[Lang.lang]);
		btnRL4.addActionListener(createRelayButtonActionListener(19));
		btnRL4.setBounds(27, 152, 99, 27);
		panelRelay.add(btnRL4);
		
		btnRL3 = new JButton("RL3 " + Lang.PLUSE[Lang.lang]);
		btnRL3.addActionListener(createRelayButtonActionListener(18));
		btnRL3.setBounds(27, 112, 99, 27);
		panelRelay.add(btnRL3);
		
		btnRL8 = new JButton("RL8 " + Lang.PLUSE[Lang.lang]);
		btnRL8.addActionListener(createRelayButtonActionListener(23));
		btnRL8.setBounds(140, 152, 99, 27);
		panelRelay.add(btnRL8);
		
		btnRL7 = new JButton("RL7 " + Lang.PLUSE[Lang.lang]);
		btnRL7.addActionListener(createRelayButtonActionListener(22));
		btnRL7.setBounds(140, 112, 99, 27);
		panelRelay.add(btnRL7);
		
		btnRL5 = new JButton("RL5 " + Lang.PLUSE[Lang.lang]);
		btnRL5.addActionListener(createRelayButtonActionListener(20));
		btnRL5.setBounds(140, 31, 99, 27);
		panelRelay.add(btnRL5);
		
		btnRL6 = new JButton("RL6 " + Lang.PLUSE[Lang.lang]);
		btnRL6.addActionListener(createRelayButtonActionListener(21));
		btnRL6.setBounds(140, 71, 99, 27);
		panelRelay.add(btnRL6);
		
		JButton btnAllOn = new JButton(Lang.ALLPLUSE[Lang.lang]);
		btnAllOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Waiting.showView(getBounds(), new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() throws Exception {
						// 255 sets all eight low bits, one for each of the eight relays, and the
						// all-off button's 0 clears them. If the write fails, the current state is read back
						// before done() refreshes the view.
						if(!devIO.doSetDO(255)) {	
							// Reading the outputs back after a failed write lets updateView in
							// done() show the device's real relay states instead of the requested
							// ones.
							devIO.doGetDigital(true);
						}
						return null;
					}

					@Override
					protected void done() {
						// done() runs on the event thread, which is where updateView must touch
						// the widgets.
						updateView();
						Waiting.hideView();
					}

				}, 22000);
			}
		});
		btnAllOn.setBounds(27, 193, 99, 27);
		panelRelay.add(btnAllOn);
		
		JButton btnAllOff = new JButton(Lang.ALLMINUS[Lang.lang]);
		btnAllOff.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Waiting.showView(getBounds(), new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() throws Exception {
						// Zero clears every relay bit. The failure handling matches the all-on
						// button.
						if(!devIO.doSetDO(0)) {
							devIO.doGetDigital(true);
						}
						return null;
					}

					@Override
					protected void done() {
						updateView();
						Waiting.hideView();
					}

				}, 22000);
			
			}
		});
		btnAllOff.setBounds(140, 193, 99, 27);
		panelRelay.add(btnAllOff);
		
		JPanel panelStatus = new JPanel();
		panelStatus.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		FlowLayout flowLayout = (FlowLayout) panelStatus.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panelStatus.setBounds(673, 535, 267, 42);
		contentPane.add(panelStatus);
		
		chckAutoRefresh = new JCheckBox(Lang.AUTOREFRESH[Lang.lang]);
		panelStatus.add(chckAutoRefresh);
		chckAutoRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(chckAutoRefresh.isSelected() == false) {
					// Each toggle updates devIO and also saves the choice to the profile at once.
					devIO.autoRefresh = false;
				} else {
					devIO.autoRefresh = true;
				}
				AppIOProf ioProf = AppIOProf.sharedInstance();
				ioProf.autoRefresh = devIO.autoRefresh;
				ioProf.save();
			}
		});
		AppIOProf ioProf = AppIOProf.sharedInstance();  
		// The profile value set here is immediately overwritten by devIO.autoRefresh below, so the
		// device's flag decides the initial tick.
		chckAutoRefresh.setSelected(ioProf.autoRefresh);
		if(devIO.autoRefresh) {
			chckAutoRefresh.setSelected(true);
		} else {
			chckAutoRefresh.setSelected(false);
		}
		
		
		JLabel lblVersionTitle = new JLabel(Lang.Version[Lang.lang] + ":");
		panelStatus.add(lblVersionTitle);
		
		// Filled with devIO.version by updateView.
		lblVersion = new JLabel("0");
		panelStatus.add(lblVersion);
		lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * The header has six columns but each row gives only three values. DefaultTableModel pads the
	 * rows to the column count with nulls, so the last three cells start blank until updateDICount
	 * fills them.
	 */
	private JTable CreateCountTable() {
		/* Header */
		Object[] columnNames = { Lang.INPUTPORT[Lang.lang], Lang.INITDATA[Lang.lang], 
				Lang.READDATA[Lang.lang], Lang.COUNT[Lang.lang], 
				Lang.UNITTIME[Lang.lang], Lang.FREQUENCY[Lang.lang]};
		/* Content */
		Object[][] rowData = { { "DI1", "", "" }, { "DI2", "", "" },
				{ "DI3", "", "", }, { "DI4", "", "" }, { "DI5", "", "" }, { "DI6", "", "" }, { "DI7", "", "" },
				{ "DI8", "", "" } };

		/*
		 * 创建一个默认的表格模型 参数一为显示表格数据的二维数组，参数二为表格头显示的数据数组
		 */
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;

			// Every cell is read-only; only the update methods change the contents.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		JTable table = new JTable(model); // 创建一个表格，使用特定的数据模型。
		table.setModel(model); // 为表格设置数据模型
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// 为jtable添加鼠标事件
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		
		/* 表格其他设置 */
		table.setRowHeight(25); // 设置行高
		// Gives the narrow port-name column a small preferred width. The other columns share the
		// remaining space.
		table.getColumnModel().getColumn(0).setPreferredWidth(25); // 设置列宽
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
		tcr.setHorizontalAlignment(SwingConstants.CENTER);
		// The centred renderer is registered for Object.class, and this model reports Object for
		// every column, so it centres every cell.
		table.setDefaultRenderer(Object.class, tcr);

		return table;
	}

	/**
	 * Columns are port, reading, input unit, converted value and converted unit. The rows are
	 * padded from three cells to five the same way as in the count table.
	 */
	private JTable CreateADITable() {
		/* Header */
		Object[] columnNames = { Lang.INPUTPORT[Lang.lang], Lang.READDATA[Lang.lang], 
				Lang.UNIT[Lang.lang], Lang.CONVERTED[Lang.lang], Lang.CONVERTUNIT[Lang.lang]};
		/* Content */
		Object[][] rowData = { { "AI1", "", "" }, { "AI2", "", "" },
				{ "AI3", "", "", }, { "AI4", "", "" }, { "AI5", "", "" }, { "AI6", "", "" }, { "AI7", "", "" },
				{ "AI8", "", "" } };

		/*
		 * 创建一个默认的表格模型 参数一为显示表格数据的二维数组，参数二为表格头显示的数据数组
		 */
		DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		JTable table = new JTable(model); // 创建一个表格，使用特定的数据模型。
		table.setModel(model); // 为表格设置数据模型
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// 为jtable添加鼠标事件
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		
		/* 表格其他设置 */
		table.setRowHeight(25); // 设置行高
		table.getColumnModel().getColumn(0).setPreferredWidth(25); // 设置列宽
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
		tcr.setHorizontalAlignment(SwingConstants.CENTER);
		table.setDefaultRenderer(Object.class, tcr);

		return table;
	}

	/**
	 * Must run on the event thread because it writes Swing components directly. It reads whatever
	 * values devIO currently holds and does not fetch new ones.
	 */
	public void updateView() {	
		updateDI(devIO);
		updateDICount(devIO);
		updateAI(devIO);
		updateDO(devIO);
		lblVersion.setText("" + devIO.version);
	}
	
	/**
	 * DIList needs at least eight entries; index n−1 drives label DIn.
	 */
	private void updateDI(DevIO dev) {
		lblDI1.setText(dev.DIList[0] ? "1" : "0");
		lblDI2.setText(dev.DIList[1] ? "1" : "0");
		lblDI3.setText(dev.DIList[2] ? "1" : "0");
		lblDI4.setText(dev.DIList[3] ? "1" : "0");
		lblDI5.setText(dev.DIList[4] ? "1" : "0");
		lblDI6.setText(dev.DIList[5] ? "1" : "0");
		lblDI7.setText(dev.DIList[6] ? "1" : "0");
		lblDI8.setText(dev.DIList[7] ? "1" : "0");
	}

	/**
	 * For each channel, column 1 shows the configured initial count and column 2 the read count.
	 * Columns 3 to 5 show the CountSaveList total, the interval and total/interval, or "-" when no
	 * record exists. For example, a total of 120 over an interval of 60 gives "2.00". The division
	 * is in float, so an interval of 0 prints "Infinity" or "NaN" rather than throwing.
	 */
	private void updateDICount(DevIO dev) {
		for(int i = 0; i < 8; i++) {
			tblCount.setValueAt("" + dev.devIoSetup.DICountInitList[i], i, 1);
			tblCount.setValueAt("" + dev.DICountList[i], i, 2);
			if(dev.CountSaveList[i] != null) {
				int tempAll = dev.CountSaveList[i].All();
				tblCount.setValueAt("" + tempAll, i, 3);
				tblCount.setValueAt("" + dev.devIoSetup.DICountIntervalList[i], i, 4);
				String f = String.format("%.02f", ((float)tempAll) / dev.devIoSetup.DICountIntervalList[i]);
				tblCount.setValueAt(f, i, 5); 
			} else {
				tblCount.setValueAt("-", i, 3);
				tblCount.setValueAt("-", i, 4);
				tblCount.setValueAt("-", i, 5); 
			}
		}
	}
	
	/**
	 * Column 1 first gets the raw reading, then is overwritten with the value converted by
	 * unitInput when a setup exists. Without a setup, columns 2 to 4 keep whatever they held
	 * before. In the formula, MAX and MIN are replaced only when isMaxMinAvailible accepts the
	 * limits, and AI is replaced last. For example, "AI*10/MAX" with max 20, min 4 and value 12
	 * becomes "12.0*10/20.0", which shows 6.00. A value above max shows "MAX", and one below min
	 * shows "MIN".
	 */
	private void updateAI(DevIO dev) {	
		for(int i = 0; i < 8; i++) {
			tblAI.setValueAt(dev.AIList[i], i, 1);
			if(dev.devIoSetup.AISetupList[i] != null) {
				double aiVal = Regists.valueConvert(dev.AIList[i], dev.devIoSetup.AISetupList[i].unitInput);
				tblAI.setValueAt(String.format("%.02f", aiVal), i, 1);
				tblAI.setValueAt(dev.devIoSetup.AISetupList[i].unitInput, i, 2);
				
				double max = dev.devIoSetup.AISetupList[i].maxVal;
				double min = dev.devIoSetup.AISetupList[i].minVal;
				String formula = dev.devIoSetup.AISetupList[i].formula;
				
				if(EUtil.isBlank(formula) == false) {
					if(formula.indexOf("MAX") >= 0 && 
							isMaxMinAvailible(max, min)) {
						if(aiVal <= max) {
							formula = formula.replace("MAX", "" + max);
						} else {
							tblAI.setValueAt("MAX", i, 3);
							tblAI.setValueAt("-", i, 4);
							// Skips the MIN check and the evaluation for this channel, leaving the
							// out-of-range marker in place.
							continue;
						}
					}
					if(formula.indexOf("MIN") >= 0 && 
							isMaxMinAvailible(max, min)) {
						if(aiVal >= min) {
							formula = formula.replace("MIN", "" + min);
						} else {
							tblAI.setValueAt("MIN", i, 3);
							tblAI.setValueAt("-", i, 4);
							continue;
						}
					}
					
					formula = formula.replace("AI", "" + aiVal);
					
					// A null result, meaning the expression could not be evaluated, is shown as
					// "NaN" with no unit.
					Double d = Calculator.conversion(formula);
					if(d == null) {
						tblAI.setValueAt("NaN", i, 3);
						tblAI.setValueAt("-", i, 4);
					} else {
						tblAI.setValueAt(String.format("%.02f", d), i, 3);
						tblAI.setValueAt(dev.devIoSetup.AISetupList[i].unitConvert, i, 4);
					}
				} else {
					tblAI.setValueAt("-", i, 3);
					tblAI.setValueAt("-", i, 4);
				}
			}
			
		}
		
	}
	
	/**
	 * Both limits within ±0.000001 of zero count as unset and return false. Otherwise max must
	 * exceed min by more than 0.000001. For example, max 20 and min 4 give true, while 5 and 5
	 * give false.
	 */
	private boolean isMaxMinAvailible(double max, double min) {
		double checkd = 0.000001;
		if(max >= -1 * checkd && max <= checkd &&
				min >= -1 * checkd && min < checkd) {
			return false;
		} else {
			if(max > min + checkd) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * DOList[i] drives button RL(i+1), and index i+1 is used in the button's text.
	 */
	private void updateDO(DevIO dev) {
		if(dev.DOList[0]) {
			setButtonSel(btnRL1, 1, true);
		} else {
			setButtonSel(btnRL1, 1, false);
		}
		
		if(dev.DOList[1]) {
			setButtonSel(btnRL2, 2, true);
		} else {
			setButtonSel(btnRL2, 2, false);
		}
		
		if(dev.DOList[2]) {
			setButtonSel(btnRL3, 3, true);
		} else {
			setButtonSel(btnRL3, 3, false);
		}
			
		
		if(dev.DOList[3]) {
			setButtonSel(btnRL4, 4, true);
		} else {
			setButtonSel(btnRL4, 4, false);
		}
			
		
		if(dev.DOList[4]) {
			setButtonSel(btnRL5, 5, true);
		} else {
			setButtonSel(btnRL5, 5, false);
		}
			
		
		if(dev.DOList[5]) {
			setButtonSel(btnRL6, 6, true);
		} else {
			setButtonSel(btnRL6, 6, false);
		}
		
		if(dev.DOList[6]) {
			setButtonSel(btnRL7, 7, true);
		} else {
			setButtonSel(btnRL7, 7, false);
		}
		
		
		if(dev.DOList[7]) {
			setButtonSel(btnRL8, 8, true);
		} else {
			setButtonSel(btnRL8, 8, false);
		}
	}
	
	/**
	 * A selected button is green and labelled with PLUSE, an unselected one red and labelled with
	 * MINUS. The relay handler reads this selected flag to pick the next state, so it must be kept
	 * in step with the device.
	 */
	private void setButtonSel(JButton btn, int idx, boolean sel) {
		if(sel) {
			btn.setText("RL" + idx + " " + Lang.PLUSE[Lang.lang]);
			btn.setSelected(true);
			btn.setBackground(Color.GREEN);
		} else {
			btn.setText("RL" + idx + " " + Lang.MINUS[Lang.lang]);
			btn.setSelected(false);
			btn.setBackground(Color.RED);
		}
	}
	
	/*
	 * 在等待与设备连接时调用
	 */
	public void waitForConnect() {
		//超时时间设置为7s
		Waiting.showView(instance.getBounds(), 7000, null, "");
	}
	
	/**
	 * Hides whatever view Waiting is showing, including the one opened by waitForConnect, which
	 * has no worker to close it.
	 */
	public void setInitOK() {
		Waiting.hideView();
	}
	
	/*
	 * 当与设备连接成功的时候调用
	 */
	public void connectOK() {
		// The counterpart of the cancel branch in the connect-setup handler, which disables both
		// items again.
		mntmDeviceSetup.setEnabled(true);
		mntmDetailSetup.setEnabled(true);
	}
	
	 /**
     * 判断操作系统是否支持指定的字体
     * @param fontName 要查询的 字体字符串
     * @return 支持:true, 不支持:false
     */
    private static boolean supportFont(final String fontName) {
        // Returns true only if an installed font's face name equals fontName exactly and that font
        // can display '中'. A name match without that glyph keeps the search going.
        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = e.getAllFonts(); // Get the fonts
        // search from font list
        for (Font f : fonts) {
            String fn = f.getFontName();
            if (fn.equals(fontName)) {
                boolean b = f.canDisplay('中');
                if (b) {
                    return true;
                }
            }
        }

        return false;
    }
	
	
	private static void InitGlobalFont(Font font) {  
    	if(supportFont(font.getName())) {
	        FontUIResource fontRes = new FontUIResource(font);  
	        // Only defaults whose value is a FontUIResource are replaced. Fonts that components
	        // set explicitly are not UIResources and stay as they are.
	        for (Enumeration<Object> keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {  
	            Object key = keys.nextElement();  
	            Object value = UIManager.get(key);  
	            if (value instanceof FontUIResource) {  
	                UIManager.put(key, fontRes);  
	            }  
	        }
    	}
    }
    
    private  ActionListener createRelayButtonActionListener(int index) {
    	return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// JButton clicks do not change the selected flag, so it still holds the state last
				// drawn by updateDO, and open requests the opposite of it.
				boolean open = !((JButton)e.getSource()).isSelected();
				
				Waiting.showView(getBounds(), new SwingWorker<Void, Void>() {
					
					@Override
					protected Void doInBackground() throws Exception {
						// Logs the relay number in hex, for example 16 as "0x10".
						System.out.println(String.format("set Relay-0x%2x open-%s", index, open));
						// When the write fails, the outputs are read back so DevIO holds the
						// device's actual relay states.
						if(!devIO.doSetDO(index, open)) {	
							devIO.doGetDigital(true);
						}
						
						return null;
					}

					@Override
					protected void done() {
						// Only hides the busy view. Unlike the all-on and all-off buttons, it does
						// not call updateView.
						Waiting.hideView();
					}

				}, 22000);
			}
    	};
    }
}
