/*
 * Each test starts Main through Host, hands Display a displayable, idles so the change has time to
 * take effect, and then inspects the activity's content view. content reads that view, texts
 * flattens its text into one string for comparison, and find digs out one widget such as the
 * EditText or Spinner. The menu test calls onPrepareOptionsMenu and onOptionsItemSelected on Main
 * directly with a RoboMenu instead of opening a menu.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmedor.a1276688497288.Host;
import com.ixmedor.a1276688497288.Main;
import com.ixmedor.a1276688497288.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * What Display shows: the MIDlet's Canvas bound to the ui.xml layout, a Form, List, Alert or
 * TextBox as the activity's Android view, with the input types and selections that they are
 * given, and the current displayable's commands in the options menu.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayScreensTest {

	Host host = new Host();

	/**
	 * The first child of the window's content frame, which is where the current screen's view or
	 * the canvas layout ends up.
	 */
	View content(Main main) {
		return ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The texts of all TextViews under the view, each followed by "|". */
	static String texts(View v) {
		// A TextView ends the descent; EditText extends TextView, so a TextBox's contents appear
		// here as well.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** The first view of that class under v, or null. */
	static <T extends View> T find(View v, Class<T> type) {
		// Depth first, so the match returned is the first in child order at each level.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	String show(Main main, Screen screen) {
		Display.getInstance().setCurrent(screen);
		host.idle(200);
		return texts(content(main));
	}

	@Test
	public void screensShowAsAndroidViewsAndTheCanvasComesBack() throws Exception {
		Main main = host.start();
		Display display = Display.getInstance();
		// At start the game's own Canvas is current, and its impl is the view that UI built from
		// ui.xml.
		Canvas game = (Canvas) display.getCurrent();
		assertEquals("GameCanvas", game.getClass().getName());
		assertSame(main.ui.canvasImpl, game.impl);

		assertEquals("Form|text|", show(main, new Form("Form", new Item[] {
				new StringItem("label", "text", Item.PLAIN) })));
		// The Alert's view adds a third text, Done, after its title and message.
		assertEquals("Alert|message|Done|", show(main, new Alert("Alert", "message", null)));
		assertEquals("TextBox|typed|", show(main, new TextBox("TextBox", "typed", 20, 0)));
		List list = new List("List", Choice.IMPLICIT, new String[] { "one", "two" }, null);
		assertEquals("List|one|two|", show(main, list));
		// A List is shown as a ListView that is itself the content view.
		assertTrue(content(main) instanceof ListView);

		// Setting the Canvas back must reinstall the UI layout with the same impl and give it
		// focus, so that key events reach it again.
		display.setCurrent(game);
		host.idle(200);
		assertSame(main.ui.getView(), content(main));
		assertSame(main.ui.canvasImpl, game.impl);
		assertTrue(main.ui.canvasImpl.hasFocus());
		host.finish();
	}

	@Test
	public void decimalFieldsTakeAPointAndChoicesKeepTheirSelection() throws Exception {
		Main main = host.start();
		// These are the flags Android needs for a field that accepts a decimal point.
		int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		show(main, new TextBox("TextBox", "1.5", 20, TextField.DECIMAL));
		assertEquals(decimal, find(content(main), EditText.class).getInputType());

		ChoiceGroup popup = new ChoiceGroup("Popup", Choice.POPUP, new String[] { "a", "b", "c" }, null);
		// Index 2 is "c"; the Spinner must open on it and the element must keep its selected flag.
		popup.setSelectedIndex(2, true);
		show(main, new Form("Form", new Item[] { new TextField("Field", "2.5", 20, TextField.DECIMAL), popup }));
		assertEquals(decimal, find(content(main), EditText.class).getInputType());
		assertEquals(2, find(content(main), Spinner.class).getSelectedItemPosition());
		assertTrue(popup.getElements().elementAt(2).isSelect);

		// Rows scrolled away and back come in views that other rows had; row 0 stays selected.
		String[] rows = new String[60];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		// Nothing selects a row here, so the check below relies on the EXCLUSIVE List having
		// element 0 selected from the start.
		List list = new List("List", Choice.EXCLUSIVE, rows, null);
		show(main, list);
		ListView view = (ListView) content(main);
		view.scrollListBy(3000);
		host.idle(100);
		view.scrollListBy(-3000);
		host.idle(100);
		assertTrue(list.getElements().elementAt(0).isSelect);
		host.finish();
	}

	@Test
	public void optionsMenuListsTheCommandsAndAChoiceReachesTheListener() throws Exception {
		Main main = host.start();
		StringBuilder got = new StringBuilder();
		Command ok = new Command("OK", Command.OK, 1);
		Command back = new Command("Back", Command.BACK, 1);
		Form form = new Form("Form", null);
		form.addCommand(ok);
		form.addCommand(back);
		form.setCommandListener((c, d) -> got.append(c.getLabel() + (d == form)));
		Display.getInstance().setCurrent(form);
		host.idle(100);

		// RoboMenu collects whatever onPrepareOptionsMenu adds, in the order of the form's
		// commands.
		Menu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("OK", menu.getItem(0).getTitle());
		assertEquals("Back", menu.getItem(1).getTitle());
		// Item 1 is Back; the listener receives that Command and the form itself, so it writes
		// "Backtrue".
		main.onOptionsItemSelected(menu.getItem(1));
		assertEquals("Backtrue", got.toString());

		// The menu is built again from the commands the displayable has now.
		form.removeCommand(ok);
		// The same menu object is passed again, and its size drops to 1, so the old items are
		// cleared before the current commands are added.
		main.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("Back", menu.getItem(0).getTitle());
		host.finish();
	}
}
