/*
 * Callbacks for timeout, error and response events, each given an operation code and client id.
 */
package alrario;

public interface DftpServerListener {

	abstract public void onTimeout(int op, String clientID);
	abstract public void onError(int op, String clientID);
	abstract public void onResponse(int op, String clientID);

}
