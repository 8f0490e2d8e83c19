// Stand-in for the outside utility library's target URI parser: a target URI's path is the file's path
// inside its workspace project.
package org.jenerateit.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UriParser {

	private final URI uri;

	public UriParser(URI uri) {
		this.uri = uri;
	}

	/** The project-relative path, as a relative URI (for example src/A.java for target://g1.v2/src/A.java). */
	public URI getTargetPath() throws URISyntaxException {
		return new URI(null, null, this.uri.getPath().substring(1), null);
	}
}
