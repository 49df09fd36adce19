/*
 * Bridges the game's native code and Java for demo-mode control and for commands native code must
 * run. init decides from an asset whether the build is a demo; for a demo, startDemo copies an
 * embedded APK to private storage, loads a class from it with DexClassLoader and hands it the
 * context. In every case launchGame then waits until start sets toStart and tells native code the
 * mode. act queues a Command and blocks until another thread calling processCommands executes it
 * and notifies; dialog button callbacks are registered by id and run when native code reports
 * "dialog.result". All state is static, so every instance shares it.
 */
package com.jalrorel.game;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ApplicationDemo {
	public static final int	ACT_DEMO_UNLOCK			= 1;
	public static final int	ACT_SHOW_PROGRESS_DIALOG= 2;
	public static final int	ACT_SHOW_MESSAGE_BOX	= 3;
	public static final int	ACT_COMMANDS_COUNT		= 4;

	public static final int	CLOSE_WND_COMMAND		= 0x1000;

	/**
	 * Set only by setIsDemo: true when the marker asset opens, false on any exception.
	 */
	private static boolean 	build_is_demo;
	private static Context 	context;
	private static Class 	demoClass;
	private static Object	inst;

	/**
	 * Volatile so a write from start, stop or onStart is seen by a thread spinning in launchGame
	 * or calling finishDemo.
	 */
	private static volatile boolean toFinish	= false;
	private static volatile boolean toStart		= false;
	
	/**
	 * Serializes act, so at most one act request is queued and awaited at a time.
	 */
	private static Object mutexObject = new Object();

	private static List<Command> commands = null;

	/**
	 * Maps a dialog id to a table of buttonId to Runnable; created lazily by addButtonCallback.
	 */
	private static Hashtable dialogCallbacks; 

	public ApplicationDemo(Context context) {
		// Writes the static field, so the most recently constructed instance's context is the one
		// every static method uses.
		this.context = context;
	}

	public void init() {
		Log.e("HCGame", "START APP!!!!!!!!!!!!!!");
		setIsDemo();
	}

	public void start() {
		toStart = true;
	}

	public void stop() {
		toFinish = true;
		finishDemo();
	}

	public void onStart() {
		toFinish = false;
	}

	public void onStop() {
	}

	public static native void setDemo();

	public static native void setNotDemo();

	public static native void setFinish();
	
	public static native int executeCommand(int commandID, String params);

	/**
	 * Only "dialog.result" is handled: the params give id and buttonId, the matching Runnable
	 * runs, then the whole entry for that id is removed, dropping the dialog's other buttons too.
	 * Any other command returns false.
	 */
	public static boolean processCommandFromNative(String command, String params) {
		boolean processed = false;
		Log.v("HCGame", "processCommandFromNative commandId=" + command + " commandParams=" + params);
		Hashtable paramsTable = parseParams(params);
		if (command.equals("dialog.result")) {
			String id = (String)paramsTable.get("id");
			String buttonId = (String)paramsTable.get("buttonId");
			Runnable runnable = (Runnable)((Hashtable)dialogCallbacks.get(id)).get(buttonId);
			Log.v("HCGame", "processCommandFromNative 1");
			runnable.run();
			Log.v("HCGame", "processCommandFromNative 2");
			dialogCallbacks.remove(id);
			Log.v("HCGame", "processCommandFromNative 3");
			processed = true;
		}
		return processed;
	}
	
	/**
	 * Whitespace around commas and equals signs is trimmed, so "id = d1 , buttonId=ok" gives
	 * {id=d1, buttonId=ok} and "flag" gives {flag=""}. For "a=b=c" only "b" is kept, and a
	 * repeated key keeps its last value.
	 */
	public static Hashtable parseParams(String params) {
		Hashtable table = new Hashtable();
		String[] paramsArr = params.split("\\s*,\\s*");
		for (int i = 0; i < paramsArr.length; i++) {
			String[] sides = paramsArr[i].split("\\s*=\\s*");
			table.put(sides[0], sides.length > 1 ? sides[1] : "");
		}
		return table;
	}

	public static void addButtonCallback(String id, String buttonId, Runnable runnable) {
		if (dialogCallbacks == null) {
			dialogCallbacks = new Hashtable();
		}
		
		Hashtable table = (Hashtable)dialogCallbacks.get(id);
		if (table == null) {
			table = new Hashtable();
			dialogCallbacks.put(id, table);
		}
		// Registering the same id and buttonId again replaces the earlier Runnable.
		table.put(buttonId, runnable);
	}

	public static void addCommand(Command command) {
		if (commands == null) {
			commands = new Vector();
		}
		synchronized (commands) {
			commands.add(command);
		}
	}
	public static void removeCommand(Command command) {
		synchronized (commands) {
			commands.remove(command);
		}
	}

	/**
	 * Executes every queued command on each call; commands are not removed here, act removes its
	 * own after it wakes.
	 */
	public static void processCommands() {
		if (commands != null) {
			synchronized (commands) {
				ListIterator<Command> iterator = commands.listIterator();
				while (iterator.hasNext()) {
					Command command = iterator.next();
					// Holding the command's monitor for execute and notifyAll means the thread
					// waiting in act wakes only after execute has finished.
					synchronized (command) {
						command.execute();
						command.notifyAll();
					}
				}
			}
		}
	}


	public static void setIsDemo() {
		try {
			InputStream in = context.getAssets().open("noflip.png");
			build_is_demo = in != null;
			in.close();
		} catch (Exception e) {
			build_is_demo = false;
		}
		Log.v("setIsDemo()", "\tDEMO!!!\t\t\t" + (build_is_demo ? "build_is_demo=true" : "build_is_demo=false"));
	}

	/**
	 * Only in demo builds; the name is handed to the loaded instance through equals. For
	 * "is_demo", native code is switched to non-demo unless that call throws SecurityException;
	 * for other names every exception is swallowed.
	 */
	public static void forDemo(String name) {
		if (build_is_demo) {
			if (name.equals("is_demo")) {
				try {
					inst.equals("is_demo");
					setNotDemo();
				} catch (SecurityException se) {
				}
			} else {

				try {
					inst.equals(name);
				} catch (Exception e) {
				}
			}
		}
	}

	public void toDemoClass(Object obj) {
		if (inst != null) {
			inst.equals(obj);
		} else
			Log.v("toDemoClass()", obj.toString() + " DEMO!!!\tinst==null");
	}

	/**
	 * Signals native code only after stop has set toFinish; onStart clears it again.
	 */
	public void finishDemo() {
		if (toFinish) {
			setFinish();
		}
	}

	public static void startDemo() {
		Log.v("startDemo()", "\tDEMO!!!\t\t\tstartDemo Beg");
		if (build_is_demo) {
			try {

				int BUFF = 4096;
				File outFile;
				byte[] data;
				int count = 0;
				File dir = context.getDir("demo_files", Context.MODE_PRIVATE);
				InputStream in;

				outFile = new File(dir, "RorDemo.apk");

				// A copy left in the private directory by an earlier run is reused rather than
				// rewritten.
				if (!outFile.exists()) {
					data = new byte[BUFF];
					in = context.getAssets().open("dapk");
					FileOutputStream out = new FileOutputStream(outFile);
					// Copies in 4096-byte chunks until read returns 0 or -1.
					while ((count = in.read(data)) > 0) {
						out.write(data, 0, count);
					}
					in.close();
					out.flush();
					out.close();
					out.flush();
				}
				String  dexPath         = outFile.getAbsolutePath();
				String  dexOutputPath   = dir.getAbsolutePath();
				// The app's own loader is the parent, so classes in the loaded APK can resolve the
				// app's classes.
				ClassLoader parent      = 
					context.getClass().getClassLoader();
				ClassLoader classloader = new DexClassLoader(dexPath, dexOutputPath, null, parent);

				demoClass = classloader.loadClass("com.jalrorel.demo.AndroidDemoStarter");

				inst = demoClass.newInstance();
				inst.equals(context);
			} catch (Exception e) {
				Log.v("startDemo()", "\tDEMO!!!\t\t\tcatch");
				e.printStackTrace();
				System.exit(1);
			}
			launchGame();
		} else {
			// A non-demo build sets toStart itself, so launchGame returns at once.
			toStart = true;
			launchGame();
		}
		Log.v("startDemo()", "\tDEMO!!!\t\t\tstartDemo End");
	}

	/**
	 * Polls every 200 ms, ignoring interrupts, so the calling thread blocks until start is called;
	 * then it tells native code which mode to use.
	 */
	static private void launchGame() {
		while (!toStart) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ie) {				
			}
		}
		if (build_is_demo) {
			setDemo();
		} else {
			setNotDemo();
		}
	}

	/**
	 * Only what in 1 to 3 builds a command (ACT_COMMANDS_COUNT is excluded); any other value
	 * returns null at once. The command's lock is taken before addCommand, so processCommands
	 * cannot execute and notify before wait releases it. Must not be called on the thread that
	 * runs processCommands, or it would wait forever.
	 */
	public Object act(int what, Hashtable data) {
		Object retValue = null;
		synchronized (mutexObject) {
			Log.v("HCGame", "act 0");
			if (what >= ACT_DEMO_UNLOCK && what < ACT_COMMANDS_COUNT) {
				Log.v("HCGame", "act 1");
				Command command = ActCommand.createCommand(what, data);
				synchronized (command) {
					addCommand(command);
					while (!command.isExecuted()) {
						try {
							command.wait();
						} catch (InterruptedException e) {
						}
					}
				}
				Log.v("HCGame", "act 2");
				removeCommand(command);
				retValue = command.getRetValue();
			}
		}
		return retValue;
	}
}
