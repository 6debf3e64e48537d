// Stand-in for android-wheel (no registry serves it): a wheel adapter of text items.
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected final Context context;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
}
