// Stand-in for android-wheel's OnWheelScrollListener.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	/**
	 * A touch scroll has begun.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * The wheel has settled on an item; getCurrentItem returns it.
	 */
	void onScrollingFinished(WheelView wheel);
}
