// Stand-in for the phone: under Robolectric it starts the stub feed server on loopback, points the
// app at it with http.proxyHost and http.proxyPort, launches the app's launcher activity, lets its
// background work finish, follows each started activity, and then acts on the user's commands from
// standard input. After each step it prints what the screen shows and writes a PNG of it to target/.
// start.sh runs it through JUnitCore; its name keeps it out of the test run.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import newsfeed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	private static final String HELP = "commands: tap K N (row N of category list K) | click ID | menu ID | dialog N | back | quit";

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Context app = RuntimeEnvironment.getApplication();
	private int screens;
	private CharSequence toast;
	private final AtomicInteger tasks = new AtomicInteger();
	private final BlockingQueue<String> input = new LinkedBlockingQueue<>();

	@Test
	public void run() throws Exception {
		HttpServer feed = FeedServer.start(0, new File(System.getProperty("feed.data", "stubs/feed")));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		Thread keys = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; )
					input.put(line.trim());
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			input.add("quit");
		});
		keys.setDaemon(true);
		keys.start();
		try {
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			settle();
			for (String line; !stack.isEmpty() && !(line = prompt()).equals("quit"); ) {
				try {
					act(line.split("\\s+"));
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				settle();
			}
		} finally {
			feed.stop(0);
		}
	}

	private String prompt() throws InterruptedException {
		System.out.println(HELP);
		System.out.print("> ");
		return input.take();
	}

	private void act(String[] cmd) {
		Activity a = stack.peek().get();
		Dialog dialog = dialog();
		switch (cmd[0]) {
		case "tap":
			ListView list = a.findViewById(id("listView" + cmd[1]));
			shadowOf(list).performItemClick(Integer.parseInt(cmd[2]) - 1);
			break;
		case "click":
			View view = dialog != null ? dialog.findViewById(id(cmd[1])) : null;
			(view != null ? view : a.findViewById(id(cmd[1]))).performClick();
			break;
		case "menu":
			a.onMenuItemSelected(0, shadowOf(a).getOptionsMenu().findItem(id(cmd[1])));
			break;
		case "dialog":
			a.showDialog(Integer.parseInt(cmd[1]));
			break;
		case "back":
			if (dialog != null)
				dialog.onBackPressed();
			else
				a.onBackPressed();
			break;
		default:
			System.out.println("? " + String.join(" ", cmd));
		}
	}

	private int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	private void open(Intent intent) throws Exception {
		if (!stack.isEmpty())
			stack.peek().pause().stop();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	/**
	 * Runs the main looper until no background task is left, following started and finished
	 * activities. Like a phone's back key, a back typed while a task works is taken at once.
	 */
	private void settle() throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		boolean busy;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			busy = follow() || tasks.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			if (busy)
				Thread.sleep(20);
		} while (busy && System.currentTimeMillis() < deadline && !(tasks.get() > 0 && "back".equals(input.peek())));
		show();
	}

	private boolean follow() throws Exception {
		if (stack.isEmpty())
			return false;
		boolean changed = false;
		Intent next = shadowOf(stack.peek().get()).getNextStartedActivity();
		if (next != null) {
			changed = true;
			// An intent naming no component of this app, such as the share chooser, is only
			// printed, whereas a phone would start the other app's activity.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
				open(next);
			else
				System.out.println("started outside the app: " + next + " " + next.getExtras() + " "
						+ (next.hasExtra(Intent.EXTRA_INTENT) ? ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getExtras() : ""));
		}
		ActivityController<? extends Activity> top = stack.peek();
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing()) {
				stack.remove(c);
				c.close();
				changed = true;
			}
		}
		if (top != stack.peek() && !stack.isEmpty())
			stack.peek().restart().resume();
		return changed;
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void show() throws Exception {
		if (stack.isEmpty()) {
			System.out.println("== the app has closed");
			return;
		}
		Activity a = stack.peek().get();
		System.out.println("== " + a.getClass().getSimpleName());
		View decor = a.getWindow().getDecorView();
		dump(decor, "  ");
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++)
			System.out.println("  menu " + app.getResources().getResourceEntryName(menu.getItem(i).getItemId()) + ": " + menu.getItem(i).getTitle());
		if (ShadowToast.getTextOfLatestToast() != toast)
			System.out.println("  toast: " + (toast = ShadowToast.getTextOfLatestToast()));
		Bitmap screen = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View box = dialog.getWindow().getDecorView();
			System.out.println("  dialog " + dialog.getClass().getSimpleName() + ":");
			dump(box, "    ");
			// The dialog is painted centered on the screen picture without the dimming a phone
			// puts behind a dialog window.
			canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		File png = new File("target/screen-" + (++screens) + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (picture: " + png + ")");
	}

	private void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String name = v.getClass().getSimpleName() + (v.getId() > 0 ? "#" + app.getResources().getResourceEntryName(v.getId()) : "");
		if (v instanceof WebView) {
			System.out.println(indent + "[" + name + "] " + (shadowOf((WebView) v).getLastLoadDataWithBaseURL() == null ? "(nothing loaded)" : shadowOf((WebView) v).getLastLoadDataWithBaseURL().data));
		} else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			System.out.println(indent + "[" + name + "] " + list.getCount() + " rows");
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "  row " + (i + 1) + ":");
				dump(list.getAdapter().getView(i, null, list), indent + "    ");
			}
		} else if (v instanceof TextView) {
			System.out.println(indent + "[" + name + "] " + ((TextView) v).getText());
		} else if (v instanceof ImageView || v instanceof ProgressBar) {
			System.out.println(indent + "[" + name + "]" + (v instanceof ImageView && (((ImageView) v).getDrawable() == null || ((ImageView) v).getDrawable().getIntrinsicWidth() <= 0) ? " (empty)" : ""));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
