/*
 * Immutable width and height pair that defaults to 1x1, and whose toString joins both floats with
 * "x", for example 16.0x9.0.
 */
package app.player;

public class AspectRatio2 {
	private final float width;
	private final float height;

	public AspectRatio2(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public AspectRatio2() {
		this(1.0F, 1.0F);
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}

	@Override
	public String toString() {
		return getWidth() + "x" + getHeight();
	}
}
