/**
 * Runs the controller's loadTableImages on its own thread once started.
 */
final class TableImagesLoader extends Thread {
	private final CardGameCanvas controller;

	TableImagesLoader(final CardGameCanvas controller) {
		this.controller = controller;
	}

	public final void run() {
		this.controller.loadTableImages();
	}
}
