package game;

import javax.microedition.lcdui.Image;

public class ImageLoader {

	/**
	 * Returns the image of resource "/name.png", or null when it can't be read.
	 */
	public static Image load(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Cuts the image into frames of the given size, left to right, then top to bottom.
	 */
	public static Image[] load(String name, int frameWidth, int frameHeight) {
		try {
			final Image image = Image.createImage("/" + name + ".png");
			final int columns = image.getWidth() / frameWidth;
			final Image[] frames = new Image[columns * (image.getHeight() / frameHeight)];
			for (int i = 0; i < frames.length; ++i) {
				frames[i] = Image.createImage(image, i % columns * frameWidth, i / columns * frameHeight, frameWidth, frameHeight, 0);
			}
			return frames;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
