package pl.weldalia.mcdzienny.lormemex;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;

import standin.WebServer;

/** Shared by the parts' tests: the web stand-in's data, windows driven as a user would, exits caught. */
public class TestSupport {

	public static final Path WEB = Paths.get("web").toAbsolutePath();
	public static final List<Integer> EXITS = new CopyOnWriteArrayList<>();

	/** Serves a fresh data folder: the given accounts and servers lines, no update files. */
	public static void serve(String accounts, String servers, String version) throws Exception {
		FileUtils.deleteDirectory(WEB.toFile());
		Files.createDirectories(WEB.resolve("update"));
		Files.writeString(WEB.resolve("accounts.txt"), accounts);
		Files.writeString(WEB.resolve("servers.txt"), servers);
		Files.writeString(WEB.resolve("version.txt"), version);
		WebServer.serve(WEB);
	}

	public static void write(Path file, byte[] content) throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.write(file, content);
	}

	/** A jar whose manifest has the given VersionCode. */
	public static byte[] jar(int versionCode) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("VersionCode", Integer.toString(versionCode));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new JarOutputStream(bytes, manifest).close();
		return bytes.toByteArray();
	}

	/** System.exit is recorded in EXITS and refused, so that the test JVM goes on. */
	public static void catchExits() {
		EXITS.clear();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// a frame that exits on close asks too, when it is set up
				if (StackWalker.getInstance().walk(s -> s.noneMatch(f -> f.getMethodName().equals("exit")))) {
					return;
				}
				EXITS.add(status);
				throw new SecurityException("exit " + status);
			}
		});
	}

	public static void allowExits() {
		System.setSecurityManager(null);
	}

	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("Timed out waiting for " + what);
	}

	private static String text(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText()
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
	}

	private static <T> T search(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(text(c)))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = search((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing component of the type, with the text unless that is null. */
	public static <T> T find(Class<T> type, String text) throws InterruptedException {
		Object[] found = new Object[1];
		await(type.getSimpleName() + " " + text, () -> {
			for (Window w : Window.getWindows()) {
				found[0] = found[0] != null ? found[0] : type.isInstance(w) && w.isShowing() ? w : search(w, type, text);
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Clicks the component as the left mouse button does: a button's action, then the click event. */
	public static void click(Component c) throws Exception {
		EventQueue.invokeAndWait(() -> {
			if (c instanceof AbstractButton) {
				((AbstractButton) c).doClick(0);
			}
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** Clicks the button once its window has settled: a dialog resets its answer when it is shown. */
	public static void click(String buttonText) throws Exception {
		AbstractButton button = find(AbstractButton.class, buttonText);
		Thread.sleep(300);
		click(button);
	}

	/** The private field of a window, as the test drives it. */
	public static <T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		T value = (T) f.get(owner);
		return value;
	}

	public static void type(JTextComponent field, String text) throws Exception {
		EventQueue.invokeAndWait(() -> field.setText(text));
	}

	/** Puts the game client stand-in in the working folder, and forgets what it was started with. */
	public static void installClient() throws IOException {
		Files.copy(Paths.get("../../../out/client.jar"), Paths.get("client.jar"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(CLIENT_LINE);
	}

	public static final Path CLIENT_LINE = Paths.get("client-started.txt");

	/** Waits for the line that the game client stand-in wrote. */
	public static String clientLine() throws Exception {
		await("the client", () -> Files.exists(CLIENT_LINE) && CLIENT_LINE.toFile().length() > 0);
		return Files.readString(CLIENT_LINE).trim();
	}

	/** Creates the window on the event thread and shows it, as a program's main does. */
	public static <T extends Window> T show(java.util.function.Supplier<T> create) throws Exception {
		Object[] window = new Object[1];
		EventQueue.invokeAndWait(() -> {
			window[0] = create.get();
			((Window) window[0]).setVisible(true);
		});
		@SuppressWarnings("unchecked")
		T shown = (T) window[0];
		return shown;
	}

	/** Closes the window as its close button does; the exit that follows is caught, the window disposed. */
	public static void close(Window w) throws Exception {
		EventQueue.invokeAndWait(() -> {
			try {
				w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
			} catch (SecurityException ex) {
				// the exit on close
			}
			w.dispose();
		});
	}

	/** Closes every window, as its close button would. */
	public static void closeAll() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
