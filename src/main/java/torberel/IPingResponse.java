/*
 * Callback that is passed a PingReply for each ping response.
 */
package torberel;

public interface IPingResponse {
	public void pingResponse(PingReply pr);
}
