/*
 * The start command's host: runs the app from its launcher, WelcomeActivity, under Robolectric
 * (graphics NATIVE), and takes a phone user's commands on standard input, one a line:
 *   tap ID              tap the shown view with that id name (any window)
 *   item ID N           tap item N of that list, grid or gallery (or child N of another group)
 *   text WORD           tap the shown text WORD (a list item or the clickable view holding it)
 *   back                the back key
 *   swipe X1 Y1 X2 Y2   a finger moved across the top window (pixels)
 *   wait N              let N seconds pass (the app's threads and looper run meanwhile)
 *   shot FILE.png       draw the top window into a PNG file
 *   launch              start the app again from its launcher, data kept (the launcher icon)
 *   quit
 * After each command it prints the current activity, the texts on screen and the latest toast.
 */
package host;

import com.zenlanor.chengyu.activity.WelcomeActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	@Test
	public void run() throws Exception {
		Phone phone = new Phone(true);
		phone.start(WelcomeActivity.class);
		System.out.println(phone.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (phone.exitStatus() == null && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] word = line.split("\\s+");
			if (word[0].equals("quit")) {
				break;
			}
			try {
				execute(phone, word);
			} catch (RuntimeException e) {
				System.out.println("error: " + e.getMessage());
			}
			System.out.println(phone.describe());
		}
	}

	private static void execute(Phone phone, String[] word) throws java.io.IOException {
		switch (word[0]) {
		case "tap":
			phone.tap(word[1]);
			break;
		case "item":
			phone.tapItem(word[1], Integer.parseInt(word[2]));
			break;
		case "text":
			phone.tapText(word[1]);
			break;
		case "back":
			phone.back();
			break;
		case "swipe":
			phone.swipe(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]),
					Float.parseFloat(word[4]));
			break;
		case "wait":
			phone.pass(Double.parseDouble(word[1]), true);
			break;
		case "launch":
			phone.start(WelcomeActivity.class);
			break;
		case "shot":
			System.out.println("shot: " + phone.shot(word[1]).getAbsolutePath());
			break;
		default:
			System.out.println("commands: tap ID | item ID N | text WORD | back | swipe X1 Y1 X2 Y2 | wait N | shot FILE.png | launch | quit");
		}
	}

	public static void main(String[] args) {
		boolean ok = JUnitCore.runClasses(Host.class).wasSuccessful();
		System.setSecurityManager(null);
		System.exit(ok ? 0 : 1);
	}
}
