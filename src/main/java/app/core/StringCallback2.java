package app.core;

public interface StringCallback2 {

	/**
	 * A single string; null is not excluded here.
	 */
	public void onString(String string);
	
}
