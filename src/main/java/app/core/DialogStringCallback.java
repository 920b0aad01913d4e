package app.core;

public interface DialogStringCallback {

	/**
	 * A single string; null is not excluded here.
	 */
	public void onString(String string);
	
}
