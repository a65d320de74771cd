package javax.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnoren.rpg.LastLimitActivity;

/**
 * Part of a Form. Like the screens, its view is built lazily on the UI thread.
 */
public abstract class Item {

	String label;
	/** The form this item was appended to. */
	Form owner;
	private View view;
	private TextView labelView;

	Item(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		Displayable.runOnUi(new Runnable() {
			@Override
			public void run() {
				showLabel();
			}
		});
	}

	View getView() {
		if (view == null) {
			view = createView(LastLimitActivity.instance);
		}
		return view;
	}

	abstract View createView(Context context);

	void bindLabel(TextView labelView) {
		this.labelView = labelView;
		showLabel();
	}

	/**
	 * An empty label takes no room.
	 */
	private void showLabel() {
		if (labelView != null) {
			labelView.setText(label);
			labelView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * UI thread only.
	 */
	void focus() {
		getView().requestFocus();
	}
}
