package iotservice.app.io.dev;

public class CountSave {
	public CountSave(int rounds) {
		throw new UnsupportedOperationException("not done yet");
	}

	public void addDelt(int delt) {
		throw new UnsupportedOperationException("not done yet");
	}

	public int All() {
		throw new UnsupportedOperationException("not done yet");
	}
}
