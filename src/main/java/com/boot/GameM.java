/*
 * Static entry points that hand out the AppListener from gI(), set its event listener, set the
 * dialog text listener on DialogHost, and start WorldScreen by getting its instance and sending a
 * save request.
 */
package com.boot;

import com.listener.AppEventListener;
import com.listener.IDialogTextListener;

import dnd.AppListener;

import unnamed.DialogHost;
import unnamed.WorldScreen;

public class GameM extends AppListener {

	public static AppListener getAppListener() { return gI(); }
	public static void installEventListener(AppEventListener appEventListener) {
		gI().setAppEventListener(appEventListener);
	}
	public static void setDialogTextListener(IDialogTextListener dialogTextListener) {
		DialogHost.textListener = dialogTextListener;
	}
	public static void initLibraries() {
		WorldScreen.getInstance();
		WorldScreen.sendSaveRequest();
	}


}
