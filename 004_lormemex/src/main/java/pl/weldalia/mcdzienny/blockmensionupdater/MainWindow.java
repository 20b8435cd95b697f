/*
 * A standalone updater window. main builds and shows it on the event thread and then calls
 * checkForUpdate, which runs the Updater on a SwingWorker thread. The worker either reports that
 * there is nothing to update, or asks in a modal dialog and then updates the files or records a
 * skipped manifest. Every outcome reaches the label through setInfo, which hands the change to the
 * event thread. Anything thrown in the worker surfaces in done and is logged.
 */
package pl.weldalia.mcdzienny.blockmensionupdater;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import pl.weldalia.mcdzienny.lormemex.PreferencesManager;
import pl.weldalia.mcdzienny.lormemex.Updater;

/**
 * The standalone updater's window: it checks the update manifest, asks, and updates the files.
 */
public class MainWindow extends JFrame {

	/**
	 * These static preferences are where a skipped manifest's SHA-1 is recorded.
	 */
	public static final PreferencesManager PREFS = new PreferencesManager();
	private static final String CLAZZ_NAME = MainWindow.class.getName();
	private static Logger logger = Logger.getLogger(MainWindow.class.getPackage().getName());

	private final JLabel jLabelInfo = new JLabel("Checking for updates...");

	public MainWindow() {
		setTitle("Blockmension Updater");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		jLabelInfo.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
		add(jLabelInfo);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * The worker thread calls this, so the label change is queued to the event thread. pack then
	 * resizes the frame to fit the new text.
	 */
	private void setInfo(final String text) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				jLabelInfo.setText(text);
				pack();
			}
		});
	}

	/**
	 * Runs the check off the event thread. Cancel with the box ticked skips this manifest from
	 * then on; Update now updates the files and starts the launcher again.
	 */
	private void checkForUpdate() {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				Updater updater = new Updater(MainWindow.this);
				Updater.UpdateInfo info = updater.checkForUpdate();
				// A null result from the check means nothing needs updating.
				if (info == null) {
					setInfo("There is nothing to update.");
					return null;
				}
				Object[] options = {"Update now", "Cancel"};
				JCheckBox checkboxSkipUpdate = new JCheckBox("Skip this update (it's not recommended).");
				Object[] content = {"A new version is available. Would you like to update?", " ", checkboxSkipUpdate};
				// This blocks the worker thread until the user answers. It returns 0 for Update
				// now, 1 for Cancel, and -1 when the dialog is closed.
				int option = JOptionPane.showOptionDialog(MainWindow.this, content, "Update", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
				if (option == 0) {
					setInfo("Updating...");
					updater.update(info.updateItems);
				} else {
					// A closed dialog (-1) also lands in this branch but never records a skip,
					// even with the box ticked. Only Cancel with the box ticked stores the
					// manifest's SHA-1.
					if (option == 1 && checkboxSkipUpdate.isSelected()) {
						PREFS.setSkipUpdate(info.manifestSha1);
					}
					setInfo("The update was cancelled.");
				}
				return null;
			}

			@Override
			protected void done() {
				// get rethrows anything thrown in doInBackground, such as a failure inside update,
				// so it is logged rather than lost.
				try {
					get();
				} catch (Exception ex) {
					logger.logp(Level.SEVERE, CLAZZ_NAME, "checkForUpdate", "The update failed.", ex);
				}
			}
		}.execute();
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainWindow window = new MainWindow();
				window.setVisible(true);
				// The check starts only after the window is shown, so "Checking for updates..." is
				// visible while it runs.
				window.checkForUpdate();
			}
		});
	}

}
