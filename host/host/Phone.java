/*
 * The host's part of running the app under Robolectric, as a phone would: it starts the
 * activities the app asks for and keeps their stack and lifecycle, closes finished ones, lets the
 * main looper and the clock run, finds views through every window (activity, dialogs, popups) and
 * hands them taps, keys and touches. It holds no game logic. Used by the start command (Host) and
 * by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class Phone {

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static class AppExit extends SecurityException {
		public final int status;

		AppExit(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2;

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		int state = RESUMED;

		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<Intent> external = new ArrayList<Intent>();
	private final boolean tolerant;
	private Integer exitStatus;

	/**
	 * @param tolerant whether an exception thrown by the app is printed and play goes on (the
	 *                 start command) instead of being thrown to the caller (tests)
	 */
	public Phone(boolean tolerant) {
		this.tolerant = tolerant;
		final Thread appThread = Thread.currentThread();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Only the app's own main thread is kept from ending the JVM.
				if (Thread.currentThread() == appThread) {
					throw new AppExit(status);
				}
			}
		});
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity start(Class<? extends Activity> cls) {
		return start(new Intent(app(), cls));
	}

	public Activity start(Intent intent) {
		launch(intent);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Intents the app sent out of itself (installer, other apps). */
	public List<Intent> external() {
		return external;
	}

	/** The status the app passed to System.exit, or null. */
	public Integer exitStatus() {
		return exitStatus;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app().getPackageName())) {
			external.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			external.add(intent);
			return;
		}
		Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null && previous.state == RESUMED) {
			previous.controller.pause();
			previous.state = PAUSED;
		}
		Entry entry = new Entry(Robolectric.buildActivity(cls, intent));
		stack.add(entry);
		entry.controller.setup();
		if (previous != null && previous.state == PAUSED) {
			previous.controller.stop();
			previous.state = STOPPED;
		}
	}

	/** Closes the finished activities; the one left on top is resumed. */
	private boolean reap() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.activity().isFinishing()) {
				continue;
			}
			if (entry.state == RESUMED) {
				entry.controller.pause();
			}
			if (entry.state != STOPPED) {
				entry.controller.stop();
			}
			entry.controller.destroy();
			stack.remove(i);
			changed = true;
		}
		if (changed && !stack.isEmpty()) {
			Entry top = stack.get(stack.size() - 1);
			if (top.state == STOPPED) {
				top.controller.restart();
			}
			if (top.state != RESUMED) {
				top.controller.resume();
				top.state = RESUMED;
			}
		}
		return changed;
	}

	private void run(Runnable step) {
		try {
			step.run();
		} catch (AppExit e) {
			exitStatus = e.status;
		} catch (RuntimeException e) {
			if (!tolerant) {
				throw e;
			}
			System.out.println("app error: " + e);
			e.printStackTrace(System.out);
		}
	}

	/** Runs what is due on the main looper and carries out the app's start and finish calls. */
	public void settle() {
		for (int round = 0; round < 100; round++) {
			run(() -> ShadowLooper.idleMainLooper());
			// Robolectric hands the started intents back newest first; they open in the order sent.
			List<Intent> started = new ArrayList<Intent>();
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				started.add(0, next);
			}
			for (Intent intent : started) {
				run(() -> launch(intent));
			}
			boolean changed = !started.isEmpty();
			final boolean[] reaped = new boolean[1];
			run(() -> reaped[0] = reap());
			if (!changed && !reaped[0]) {
				run(this::frame);
				return;
			}
		}
	}

	/**
	 * Draws the shown windows, as a phone's screen redraws what was invalidated after each input
	 * event and each tick of the clock.
	 */
	private void frame() {
		for (View window : windows()) {
			if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
				window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/**
	 * Lets time pass: the clock moves in steps and the app's threads get real time to answer. With
	 * realTime false each step gets only a moment, so timers run fast.
	 */
	public void pass(double seconds, boolean realTime) {
		long steps = Math.round(seconds * 10);
		for (long i = 0; i < steps; i++) {
			sleep(realTime ? 100 : 3);
			step(100);
		}
	}

	/**
	 * Waits up to maxSeconds of real time until the condition holds; whether it did. The app's
	 * clock meanwhile runs ten times as fast, so its timers need not be waited out.
	 */
	public boolean waitUntil(BooleanSupplier condition, double maxSeconds) {
		long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
		while (true) {
			settle();
			if (holds(condition)) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(10);
			step(100);
		}
	}

	/** A condition on a view that is not there yet does not hold. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (IllegalArgumentException notYet) {
			return false;
		}
	}

	private void step(long millis) {
		run(() -> ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS));
		settle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The top activity's windows (its own, its dialogs' and its popups'), the topmost last. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<View> result = new ArrayList<View>();
		Activity top = top();
		View decor = top == null ? null : top.getWindow().peekDecorView();
		if (decor == null || decor.getWindowToken() == null) {
			return result;
		}
		IBinder appToken = ((WindowManager.LayoutParams) decor.getLayoutParams()).token;
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field field = global.getDeclaredField("mViews");
			field.setAccessible(true);
			for (View root : new ArrayList<View>((List<View>) field.get(instance))) {
				IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
				boolean mine = root == decor || token == decor.getWindowToken() || (token != null && token == appToken);
				if (mine && root.getParent() != null && root.getVisibility() == View.VISIBLE) {
					result.add(root);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private int id(String name) {
		int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no view id " + name);
		}
		return id;
	}

	/** The view with that id, looking through the windows from the top; a shown one first. */
	public View find(String idName) {
		int id = id(idName);
		List<View> windows = windows();
		View hidden = null;
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
			hidden = hidden != null ? hidden : view;
		}
		if (hidden == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		return hidden;
	}

	public void tap(String idName) {
		step(20);
		View view = find(idName);
		if (!view.isShown()) {
			throw new IllegalArgumentException(idName + " is not shown");
		}
		run(() -> view.performClick());
		settle();
	}

	/**
	 * Taps item n of the list, grid or gallery (or child n of another view group): on its own
	 * clickable part if it has one.
	 */
	public void tapItem(String idName, int n) {
		// what is tapped is what the last frame laid out
		step(20);
		final ViewGroup group = (ViewGroup) find(idName);
		if (!(group instanceof AdapterView)) {
			View clickable = clickable(group.getChildAt(n));
			run(() -> clickable.performClick());
			settle();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) group;
		View child = list.getChildAt(n - list.getFirstVisiblePosition());
		if (child == null) {
			// scrolled to it first, as a finger would
			list.setSelection(n);
			step(20);
			child = list.getChildAt(n - list.getFirstVisiblePosition());
		}
		clickItem(list, child, n);
	}

	/** An item's own clickable part takes the tap; else the list hears of the item click. */
	private void clickItem(AdapterView<?> list, View item, int position) {
		View clickable = clickable(item);
		run(() -> {
			if (clickable != null) {
				clickable.performClick();
			} else {
				list.performItemClick(item, position, list.getAdapter().getItemId(position));
			}
		});
		settle();
	}

	/**
	 * Taps the shown text: the list item or the clickable view holding it (e.g. a candidate
	 * character of the answer grid).
	 */
	public void tapText(String text) {
		step(20);
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			List<TextView> found = new ArrayList<TextView>();
			withText(windows.get(i), text, found);
			for (TextView view : found) {
				View child = view;
				for (android.view.ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
					if (parent instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) parent;
						clickItem(list, child, list.getPositionForView(child));
						return;
					}
					child = (View) parent;
				}
				for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
					if (v.hasOnClickListeners()) {
						View target = v;
						run(() -> target.performClick());
						settle();
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no tappable text " + text);
	}

	private static void withText(View view, String text, List<TextView> found) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				withText(group.getChildAt(i), text, found);
			}
		}
	}

	private static View clickable(View view) {
		if (view.hasOnClickListeners()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = clickable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The back key, to the topmost window. */
	public void back() {
		List<View> windows = windows();
		if (windows.isEmpty()) {
			return;
		}
		View window = windows.get(windows.size() - 1);
		run(() -> {
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			if (window == top().getWindow().getDecorView()) {
				top().dispatchKeyEvent(down);
				top().dispatchKeyEvent(up);
			} else {
				window.dispatchKeyEvent(down);
				window.dispatchKeyEvent(up);
			}
		});
		settle();
	}

	/** A finger moved from (x1, y1) to (x2, y2) on the topmost window, in its pixels. */
	public void swipe(float x1, float y1, float x2, float y2) {
		List<View> windows = windows();
		View window = windows.get(windows.size() - 1);
		long downTime = SystemClock.uptimeMillis();
		run(() -> {
			window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x1, y1, 0));
			frame();
			for (int i = 1; i <= 10; i++) {
				window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 10, MotionEvent.ACTION_MOVE,
						x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
				frame();
			}
			window.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		});
		settle();
	}

	/** Draws the topmost window into a PNG file. */
	public File shot(String path) throws java.io.IOException {
		List<View> windows = windows();
		View window = windows.get(windows.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File(path);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The texts shown in the top activity's windows, in drawing order. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View window : windows()) {
			collect(window, texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the screen shows: the activity, its texts and the latest toast. */
	public String describe() {
		Activity top = top();
		StringBuilder sb = new StringBuilder();
		sb.append("activity: ").append(top == null ? "(none)" : top.getClass().getName()).append('\n');
		sb.append("texts: ").append(texts()).append('\n');
		sb.append("toast: ").append(latestToast() == null ? "" : latestToast());
		for (Intent intent : external) {
			sb.append('\n').append("sent out: ").append(intent);
		}
		if (exitStatus != null) {
			sb.append('\n').append("app exited: ").append(exitStatus);
		}
		return sb.toString();
	}
}
