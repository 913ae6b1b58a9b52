// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud;

public interface SaveCallback {
	void done(AVException e);
}
