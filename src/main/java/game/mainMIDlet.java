package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class mainMIDlet extends MIDlet {
	static mainMIDlet instance;
	GameCanvas canvas;

	public mainMIDlet() {
		instance = this;
	}

	protected void startApp() {
		// The canvas is created once; a resumed MIDlet shows the same game again.
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// GameCanvas.run() ends once thread is replaced.
		if (canvas != null) {
			canvas.thread = null;
		}
	}

	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
