/*
 * Opens a serial port with the set parameters and reads it on a daemon thread; bytes collect until
 * a read times out with nothing new, and the gathered bytes then go to received as one burst with
 * no partial frame kept. doChangeBaud retunes the open port, and the thread adapts its timeout to
 * the new rate.
 */
package iotservice.app.io.adapt;

import java.io.ByteArrayOutputStream;

import com.fazecast.jSerialComm.SerialPort;

/**
 * A serial port through jSerialComm. Bytes are handed on, frame by frame, once the line has
 * been quiet for a few character times (the Modbus RTU frame gap).
 */
public class Uart extends ItfAdapt {
	private String portName;
	private int baud;
	private int dataBits;
	private int stopBits;
	private String parity;
	private SerialPort port;

	public Uart(int type, ItfCB cb) {
		super(type, cb);
	}

	public void SetPara(String portName, int baud, int dataBits, int stopBits, String parity) {
		this.portName = portName;
		this.baud = baud;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	private static int parityOf(String parity) {
		if("Odd".equalsIgnoreCase(parity)) return SerialPort.ODD_PARITY;
		if("Even".equalsIgnoreCase(parity)) return SerialPort.EVEN_PARITY;
		if("Mark".equalsIgnoreCase(parity)) return SerialPort.MARK_PARITY;
		if("Space".equalsIgnoreCase(parity)) return SerialPort.SPACE_PARITY;
		return SerialPort.NO_PARITY;
	}

	public void doConnect() {
		try {
			port = SerialPort.getCommPort(portName);
		} catch(Exception e) {
			System.out.println("Uart: no port " + portName);
			return;
		}
		// A stop-bit value other than 2 gives one stop bit; an unknown parity name gives none.
		port.setComPortParameters(baud, dataBits, stopBits == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT, parityOf(parity));
		if(!port.openPort()) {
			System.out.println("Uart: cannot open " + portName);
			port = null;
			return;
		}
		final SerialPort p = port;
		cb.cb(0, null);
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int gapBaud = 0;
			while(p.isOpen()) {
				if(gapBaud != p.getBaudRate()) {	// the frame gap: 3.5 characters, at least 20 ms
					gapBaud = p.getBaudRate();
					// The timeout is 40 bit times in ms, e.g. 40000 / 19200 = 2 is raised to 20 ms
					// and 40000 / 1200 gives 33 ms; it is set again whenever the rate changes.
					p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, Math.max(20, 40000 / gapBaud), 0);
				}
				int n = p.readBytes(buf, buf.length);
				if(n > 0) {
					frame.write(buf, 0, n);
				} else if(n == 0 && frame.size() > 0) {
					received(frame.toByteArray(), false);
					frame.reset();
				} else if(n < 0) {
					break;
				}
			}
			cb.cb(1, null);
		}, "Uart-" + portName);
		t.setDaemon(true);
		t.start();
	}

	public boolean isConnect() {
		return port != null && port.isOpen();
	}

	public void doSend(byte[] data) {
		if(isConnect()) port.writeBytes(data, data.length);
	}

	public int doChangeBaud(int baud) {
		if(!isConnect() || !port.setBaudRate(baud)) return -1;
		this.baud = baud;
		return 0;
	}

	public void close() {
		if(port != null) port.closePort();
	}
}
