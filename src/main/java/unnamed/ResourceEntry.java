/*
 * Describes one downloadable resource file; isGameArchive recognises game archives by a fixed name
 * fragment.
 */
package unnamed;

import java.util.Map;

public class ResourceEntry {

	public Map attributes;

	public boolean loaded;
	public int version;
	public int size;
	public String fileName;
	public String group;

	public short checkId;

	public final boolean isGameArchive() {
		return fileName.contains("arr_data_game");
	}
}
