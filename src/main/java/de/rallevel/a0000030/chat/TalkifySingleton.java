package de.rallevel.a0000030.chat;

/**
 * Holds the app's one chat controller, handed over by the activity that creates it.
 */
public class TalkifySingleton {
	private static TalkifyController _controller = null;

	public static TalkifyController controller() {
		return _controller;
	}

	public static void setController(TalkifyController controller) {
		_controller = controller;
	}
}
