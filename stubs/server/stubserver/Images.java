// Replacement for the app's backend server (and the other outside hosts it calls): the images of its
// image and face hosts, drawn or scaled in code. Used by tests and the start command; not the real server.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Small PNGs: solid colours, and nearest-neighbour scaled copies of uploaded pictures. */
final class Images {

	private Images() {
	}

	static byte[] solid(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, rgb);
		img.setRGB(0, 0, w, h, px, 0, w);
		return png(img);
	}

	/** A soft colour picked from a name, the same for the same name. */
	static int colourOf(String name) {
		float hue = (name.hashCode() & 0xffff) / 65536f;
		return Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xffffff;
	}

	/**
	 * Scales to width w (and height h; 0 keeps the aspect ratio). Data that ImageIO cannot read is
	 * returned as it is.
	 */
	static byte[] scaled(byte[] data, int w, int h) {
		BufferedImage src;
		try {
			src = ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			src = null;
		}
		if (src == null) {
			return data;
		}
		int sw = src.getWidth(), sh = src.getHeight();
		if (h == 0) {
			h = Math.max(1, sh * w / sw);
		}
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				dst.setRGB(x, y, src.getRGB(x * sw / w, y * sh / h));
			}
		}
		return png(dst);
	}

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String contentType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	/** The file extension for uploaded data, by its signature. */
	static String extension(byte[] d) {
		String t = contentType(d);
		return t.equals("image/jpeg") ? ".jpg" : t.equals("image/gif") ? ".gif" : ".png";
	}
}
