// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
// A save copies the file into a folder of its own under avoscloud-files in the temporary folder.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class AVFile {
	static final Path STORE = new File(System.getProperty("java.io.tmpdir"), "avoscloud-files").toPath();

	private final String name;
	private final File localFile;
	private String url;

	private AVFile(String name, File localFile)
	{
		this.name = name;
		this.localFile = localFile;
	}

	public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException
	{
		File file = new File(absoluteLocalPath);
		if (!file.isFile())
			throw new FileNotFoundException(absoluteLocalPath);
		return new AVFile(name, file);
	}

	public void saveInBackground(SaveCallback callback)
	{
		try {
			Path copy = Files.createTempDirectory(Files.createDirectories(STORE), "file").resolve(name);
			Files.copy(localFile.toPath(), copy);
			url = copy.toUri().toString();
			callback.done(null);
		} catch (IOException e) {
			callback.done(new AVException(e.toString()));
		}
	}

	public String getUrl()
	{
		return url;
	}
}
