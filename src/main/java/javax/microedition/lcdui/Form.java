package javax.microedition.lcdui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melnoren.rpg.R;

import java.util.Vector;

/**
 * A screen of items in a scrolling column.
 */
public class Form extends Screen {

	private final Vector<Item> items = new Vector<Item>();
	private LinearLayout content;

	public Form(String title) {
		this.title = title;
	}

	public int append(final Item item) {
		item.owner = this;
		items.addElement(item);
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The view may have been built with this item already in it.
				if (content != null && item.getView().getParent() == null) {
					content.addView(item.getView());
				}
			}
		});
		return items.size() - 1;
	}

	@Override
	View createView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.form_layout, null);
		bindFrame(root, R.id.flHeader, R.id.flButtonsLayout);
		content = (LinearLayout)root.findViewById(R.id.flContentLayout);
		for (Item item : items.toArray(new Item[0])) {
			content.addView(item.getView());
		}
		return root;
	}

	/**
	 * Hook for the keyboard's done key in one of the form's text fields.
	 */
	public void onDoneKeyboard() {
	}
}
