package jp.zenvanex.omotenashi.id;

/**
 * Where the install ID and the conversion status are kept.
 */
public interface InstallIdManger {

	/** The install ID, or null when none. */
	String read();

	void write(String installId);

	/** Marks the install as measured. */
	void writeStatus();

	boolean getStatus();

	void delete();
}
