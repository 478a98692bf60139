/*
 * Holds a Form gauge's label, interactivity, maximum and value, all set once in the constructor;
 * Item binds the gauge to a new GaugeImpl when getView builds its view.
 */
package javax.microedition.lcdui;

import com.sylelin.dorbezo.impl.GaugeImpl;

/**
 * A bar graph value inside a Form (or an Alert's indicator).
 */
public class Gauge extends Item {
	public static final int INDEFINITE = -1;
	public static final int CONTINUOUS_RUNNING = 2;

	private boolean interactive;
	private int maxValue;
	/**
	 * Kept as passed in initialValue and never changed here, so getValue returns the starting
	 * value.
	 */
	private int value;

	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		super(label, new GaugeImpl());
		this.interactive = interactive;
		this.maxValue = maxValue;
		value = initialValue;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getValue() {
		return value;
	}
}
