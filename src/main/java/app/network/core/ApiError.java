/*
 * Holds a code and a message for a failed API call. The one-argument constructor sets code 0, and
 * toString prints an empty message for a null one.
 */
package app.network.core;

public class ApiError
{
	public int code;
	public String message;

	public ApiError (int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public ApiError(String message)
	{
		this.code = 0;
		this.message = message;
	}

	@Override
	public String toString() {
		return "Error: code: " + code
				+ " | message: " + (message != null ? message : "");
	}
}
