/*
 * Receives the outcome of one API call: the body as M on success, or an ApiError on failure.
 */
package app.network.core;

public interface ApiCallback<M>
{
	void onSuccess (M response);

	void onFailure (ApiError error);
}
