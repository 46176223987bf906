final class ActionRunnerB extends Thread {
	private final CardGameCanvas controller;

	ActionRunnerB(final CardGameCanvas controller) {
		this.controller = controller;
	}

	public final void run() {
		// Executes on the new thread after start(), not on the caller's thread.
		this.controller.loadSetupImages();
	}
}
