/*
 * Builds the frame shared by full-window screens: a subclass's createView inflates its layout and
 * calls bindFrame, which keeps the header and button row and fills them from title and commands.
 * Later title or command changes are handed to runOnUi. Before bindFrame runs, the null checks
 * skip those updates, and bindFrame then shows the current values. Each button passes its Command
 * and this screen to the commandListener.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnoren.rpg.R;

/**
 * A full-window screen: a title header, the content, and one button per command at the bottom.
 */
abstract class Screen extends Displayable {

	private TextView header;
	private LinearLayout buttons;

	/**
	 * Binds the header and the buttons row of a just inflated screen layout.
	 */
	void bindFrame(View root, int headerId, int buttonsId) {
		// Fills the parent in both directions.
		root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		header = (TextView)root.findViewById(headerId);
		buttons = (LinearLayout)root.findViewById(buttonsId);
		header.setText(title);
		fillButtons();
	}

	@Override
	void titleChanged() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (header != null) {
					header.setText(title);
				}
			}
		});
	}

	@Override
	void commandsChanged() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				fillButtons();
			}
		});
	}

	private void fillButtons() {
		if (buttons == null) {
			return;
		}
		buttons.removeAllViews();
		// Iterates over an array copy of commands, so changes to the list during the loop do not
		// disturb it.
		for (final Command command : commands.toArray(new Command[0])) {
			Button button = new Button(buttons.getContext());
			// An empty label falls back to the OK string.
			button.setText(command.label.length() > 0 ? command.label : buttons.getContext().getString(R.string.ok_string));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commandListener != null) {
						commandListener.commandAction(command, Screen.this);
					}
				}
			});
			// Zero width with weight 1 splits the row equally; for example, three commands get a
			// third each.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
